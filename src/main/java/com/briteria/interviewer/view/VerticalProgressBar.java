/*
 * Draws a light grey track and fills it from the bottom in the accent colour to the share of
 * height set by setProgress.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.briteria.interviewer.R;

/**
 * A bar filled from the bottom up to the progress (0..100, e.g. the microphone volume).
 */
public class VerticalProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint();
    private final Paint barPaint = new Paint();
    private int progress;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        // Clamping keeps the fill inside the view: 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full track is painted first and the bar over it.
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), trackPaint);
        // The fill's top edge counts down from the bottom: progress 25 on a 200 px view gives top
        // = 200 × 0.75 = 150, so the lower 50 px are filled.
        float top = getHeight() * (1f - progress / (float) MAX);
        canvas.drawRect(0f, top, getWidth(), getHeight(), barPaint);
    }
}
