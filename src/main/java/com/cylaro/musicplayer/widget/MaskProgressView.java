package com.cylaro.musicplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylaro.musicplayer.callbacks.IndexListener;
import com.cylaro.util.AppUtils;

import java.io.InputStream;

/**
 * A cover masked to a circle inside a ring whose accent arc shows the played part, clockwise from
 * the top. While started the arc follows the clock from the last position; pause() holds it.
 * Touching the ring moves the arc to the touch angle, and lifting the finger reports that time in
 * milliseconds to the listener's onItemSelected.
 */
public class MaskProgressView extends View {
    private Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix coverMatrix = new Matrix();
    private Bitmap cover;
    private IndexListener listener;
    private int maxMillis;
    private int stroke;
    // While playing the position is the time since startUptime; while paused it is pausedMillis.
    private boolean playing;
    private long startUptime;
    private int pausedMillis;

    public MaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = AppUtils.dpToPx(context, 6);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33888888);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(AppUtils.getAccentColor(context));
    }

    /**
     * Loads the image on the calling thread. Without an image a plain grey disc shows instead.
     */
    public void setCoverImage(Uri uri) {
        cover = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            cover = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            // No album art: the placeholder shows.
        }
        if (cover != null) {
            coverPaint.setShader(new BitmapShader(cover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            coverPaint.setShader(null);
            coverPaint.setColor(Color.LTGRAY);
        }
        invalidate();
    }

    public void setMaxMillis(int maxMillis) {
        this.maxMillis = maxMillis;
        invalidate();
    }

    public void setOnProgressDraggedListener(IndexListener listener) {
        this.listener = listener;
    }

    public void start() {
        startUptime = SystemClock.uptimeMillis() - pausedMillis;
        playing = true;
        invalidate();
    }

    public void pause() {
        pausedMillis = getMillis();
        playing = false;
        invalidate();
    }

    private int getMillis() {
        return playing ? (int) Math.min(maxMillis, SystemClock.uptimeMillis() - startUptime) : pausedMillis;
    }

    private void setMillis(int millis) {
        pausedMillis = millis;
        startUptime = SystemClock.uptimeMillis() - millis;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // Only a touch that starts on the ring, within 4 strokes of its edge, drags.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 2f - 4 * stroke) return false;
        // Angle clockwise from the top, 0 to 360 degrees.
        double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
        setMillis((int) (angle / 360 * maxMillis));
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onItemSelected(getMillis());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ringRadius = Math.min(cx, cy) - stroke / 2f;
        float coverRadius = ringRadius - stroke * 1.5f;
        if (cover != null) {
            // Centre-crops the cover to the circle's square.
            float scale = 2 * coverRadius / Math.min(cover.getWidth(), cover.getHeight());
            coverMatrix.setScale(scale, scale);
            coverMatrix.postTranslate(cx - cover.getWidth() * scale / 2, cy - cover.getHeight() * scale / 2);
            coverPaint.getShader().setLocalMatrix(coverMatrix);
        }
        canvas.drawCircle(cx, cy, coverRadius, coverPaint);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        if (maxMillis > 0) {
            canvas.drawArc(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius,
                    -90, 360f * getMillis() / maxMillis, false, arcPaint);
        }
        // About ten frames a second are enough for the arc while playing.
        if (playing) postInvalidateDelayed(100);
    }
}
