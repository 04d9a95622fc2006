/*
 * Animates a green line down the view; each draw positions it from the uptime clock and schedules
 * the next frame, so no animator or timer is kept.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal line that sweeps down over the camera picture while setDrawLine(true) holds.
 */
public class ScanLineView extends View {

    private static final long SWEEP_MS = 2000L;
    private static final long FRAME_MS = 40L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawLine;

    public ScanLineView(Context context) {
        this(context, null);
    }

    public ScanLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4f);
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawLine) {
            return;
        }
        // The line's place is the time into the current 2000 ms cycle: at 500 ms in, on a 400 px
        // tall view, y = 100.
        float y = getHeight() * (float) (SystemClock.uptimeMillis() % SWEEP_MS) / SWEEP_MS;
        canvas.drawLine(0f, y, getWidth(), y, paint);
        // Asks for another draw in 40 ms; after setDrawLine(false) the early return stops the
        // loop.
        postInvalidateDelayed(FRAME_MS);
    }
}
