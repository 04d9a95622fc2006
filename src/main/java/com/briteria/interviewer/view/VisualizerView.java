/*
 * Keeps the last 60 amplitudes in a ring buffer and draws each as a line centred vertically,
 * newest rightmost, scaled to the largest amplitude added so far.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the most recent amplitudes as vertical bars, newest on the right, scaled to the loudest
 * amplitude seen so far.
 */
public class VisualizerView extends View {

    private static final int BARS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] amplitudes = new int[BARS];
    private int count;
    private int next;
    /**
     * Starting at 1 keeps the division in onDraw from dividing by zero before any sound.
     */
    private int loudest = 1;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void addAmplitude(int amplitude) {
        amplitudes[next] = Math.max(amplitude, 0);
        next = (next + 1) % BARS;
        if (count < BARS) {
            count++;
        }
        loudest = Math.max(loudest, amplitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = (float) getWidth() / BARS;
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(Math.max(1f, barWidth * 0.6f));
        for (int i = 0; i < count; i++) {
            // next - count is the oldest slot; adding BARS keeps the index non-negative, e.g.
            // count 3 and next 3 read slots 0, 1, 2.
            int amplitude = amplitudes[(next - count + i + BARS) % BARS];
            float half = middle * amplitude / loudest;
            // Bar i's centre sits (count - i - 0.5) widths from the right, so the newest is half a
            // width in from the edge.
            float x = getWidth() - (count - i - 0.5f) * barWidth;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
