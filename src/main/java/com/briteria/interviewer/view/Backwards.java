package com.briteria.interviewer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.TimeFormatter;

/**
 * The thinking countdown: start(seconds) shows the time left once a second and, when it reaches zero,
 * calls the listener once. stop() ends the count without calling it.
 */
public class Backwards extends AppCompatTextView {

    /** Called once when a started count reaches zero. */
    public interface Listener {
        void onFinished(Backwards backwards);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private Listener listener;
    private int remaining;

    public Backwards(Context context) {
        this(context, null);
    }

    public Backwards(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public Backwards(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts a new count of the given seconds, replacing a running one. */
    public void start(int seconds) {
        handler.removeCallbacks(tick);
        remaining = Math.max(seconds, 0);
        setText(TimeFormatter.INSTANCE.formatSeconds(remaining));
        handler.postDelayed(tick, remaining > 0 ? 1000L : 0L);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        if (remaining > 0) {
            remaining--;
        }
        setText(TimeFormatter.INSTANCE.formatSeconds(remaining));
        if (remaining > 0) {
            handler.postDelayed(tick, 1000L);
            return;
        }
        Listener current = listener;
        if (current != null) {
            current.onFinished(this);
        }
    }

    /** A count left running by a view taken off the screen would hand a question on from a gone screen. */
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
