package com.cylaro.musicplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cylaro.util.AppUtils;

/**
 * Round button in the accent colour. It shows pause (two bars) after play() and play (a triangle)
 * after pause(), which is also its first state.
 */
public class PlayPauseView extends View {
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path triangle = new Path();
    private boolean playing;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(AppUtils.getAccentColor(context));
        iconPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void pause() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (playing) {
            // Two bars, each 0.2 r wide and 0.8 r high, 0.2 r apart.
            canvas.drawRect(cx - r * 0.3f, cy - r * 0.4f, cx - r * 0.1f, cy + r * 0.4f, iconPaint);
            canvas.drawRect(cx + r * 0.1f, cy - r * 0.4f, cx + r * 0.3f, cy + r * 0.4f, iconPaint);
        } else {
            // The triangle points right and sits a little right of centre, where it looks centred.
            triangle.rewind();
            triangle.moveTo(cx - r * 0.25f, cy - r * 0.4f);
            triangle.lineTo(cx + r * 0.45f, cy);
            triangle.lineTo(cx - r * 0.25f, cy + r * 0.4f);
            triangle.close();
            canvas.drawPath(triangle, iconPaint);
        }
    }
}
