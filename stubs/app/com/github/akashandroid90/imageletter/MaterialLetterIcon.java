/*
 * Stand-in for com.github.akashandroid90.imageletter.MaterialLetterIcon (the imageletter library;
 * not served on Maven Central): an ImageView that shows its image when one is set, and otherwise a
 * filled circle in the shape colour with the text in its middle.
 */
package com.github.akashandroid90.imageletter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialLetterIcon extends ImageView {

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public MaterialLetterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShapeColor(int color) {
        shapePaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        // The letter replaces an image set earlier, for example in a recycled list row.
        setImageDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, shapePaint);
        textPaint.setTextSize(radius);
        canvas.drawText(text, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
