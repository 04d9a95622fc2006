package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The answer button with its countdown. startCountdown begins the answer (onRecordBegin), reports
 * the elapsed seconds once a second (onTick, starting at 0) and ends the answer (onRecordEnd) when
 * the time is up or when the enabled button is pressed. stop() ends the count without calling the
 * listener.
 */
public class Record extends View {

    public interface RecordListener {
        void onTick(int sec);

        void onRecordBegin(View view);

        void onRecordEnd(View view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onSecond();
        }
    };

    private RecordListener listener;
    private int totalSec;
    private int elapsedSec;
    private boolean running;

    public Record(Context context) {
        this(context, null);
    }

    public Record(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Record(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick reaches here even on a disabled view, so the state is checked.
                if (isEnabled()) {
                    finish();
                }
            }
        });
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void startCountdown(short seconds) {
        handler.removeCallbacks(tick);
        totalSec = seconds;
        elapsedSec = 0;
        running = true;
        if (listener != null) {
            listener.onRecordBegin(this);
        }
        if (listener != null) {
            listener.onTick(elapsedSec);
        }
        handler.postDelayed(tick, 1000L);
        invalidate();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        invalidate();
    }

    private void onSecond() {
        if (!running) {
            return;
        }
        elapsedSec++;
        if (listener != null) {
            listener.onTick(elapsedSec);
        }
        if (elapsedSec >= totalSec) {
            finish();
        } else {
            handler.postDelayed(tick, 1000L);
            invalidate();
        }
    }

    private void finish() {
        if (!running) {
            return;
        }
        stop();
        if (listener != null) {
            listener.onRecordEnd(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // Inner dot: red while the button can end the answer, grey otherwise.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isEnabled() ? Color.RED : Color.GRAY);
        canvas.drawCircle(cx, cy, size / 2f - stroke * 2f, paint);

        // Outer ring: the part of the answer time that is left.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        float r = size / 2f - stroke / 2f;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        float left = (running && totalSec > 0) ? 1f - (float) elapsedSec / totalSec : 1f;
        canvas.drawArc(arcBounds, -90f, 360f * left, false, paint);
    }
}
