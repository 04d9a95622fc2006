/*
 * Shows a question number as white centred text on a circle filled with the app's primary colour.
 */
package com.briteria.interviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.briteria.interviewer.R;

/**
 * The question number in a filled circle (setText gives the number).
 */
public class TopicCircle extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TopicCircle(Context context) {
        this(context, null);
    }

    public TopicCircle(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TopicCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side, so on a 120 by 80 view it has radius 40 and sits at
        // the centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The text view draws after the circle, so the number lands on top of it rather than under
        // it.
        super.onDraw(canvas);
    }
}
