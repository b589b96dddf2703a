package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a sound's per-frame gains, the selection in the accent colour and the play position as a
 * line. At zoom level 0 the whole sound fits the width; each level doubles the pixels per frame.
 * Touches are reported as frames to a WaveformListener.
 */
public class WaveformView extends View {
    private static final float MAX_PIXELS_PER_FRAME = 4;

    private final Paint paint = new Paint();
    private int selectionColor;
    private int color;
    private WaveformListener listener;
    /**
     * Gain of each frame scaled to 0..1
     */
    private float[] heights;
    private double frameMillis;
    private int zoomLevel;
    /**
     * Waveform pixel at the view's left edge
     */
    private float offset;
    private int startFrame;
    private int endFrame;
    private int playFrame;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setColors(int selectionColor, int color) {
        this.selectionColor = selectionColor;
        this.color = color;
    }

    /**
     * Shows gains (one a frame, each frameMillis long), scaled between the lowest and the highest.
     */
    public void setGains(int[] gains, double frameMillis) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int gain : gains) {
            min = Math.min(min, gain);
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++)
            heights[i] = max > min ? (gains[i] - min) / (float) (max - min) : 0;
        this.frameMillis = frameMillis;
        invalidate();
    }

    public void setSelection(int startFrame, int endFrame, int playFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.playFrame = playFrame;
        invalidate();
    }

    public boolean canZoomIn() {
        return pixelsPerFrame() * 2 <= MAX_PIXELS_PER_FRAME;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        zoom(1);
    }

    public void zoomOut() {
        zoom(-1);
    }

    /**
     * Scrolls so that frame lies at least margin pixels inside the view's edges.
     */
    public void showFrame(int frame, int margin) {
        float x = frameToPixel(frame);
        if (x < margin) setOffset(offset + x - margin);
        else if (x > getWidth() - margin) setOffset(offset + x - getWidth() + margin);
    }

    public float frameToPixel(int frame) {
        return frame * pixelsPerFrame() - offset;
    }

    public int pixelToFrame(float x) {
        return Math.round((x + offset) / pixelsPerFrame());
    }

    public int frameToMs(int frame) {
        return (int) Math.round(frame * frameMillis);
    }

    public int msToFrame(int ms) {
        return (int) (ms / frameMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (heights == null) return;
        float middle = getHeight() / 2f;
        for (int x = 0; x < getWidth(); x++) {
            int frame = pixelToFrame(x);
            if (frame >= heights.length) break;
            boolean selected = frame >= startFrame && frame < endFrame;
            paint.setColor(selected ? selectionColor : color);
            // Unselected frames in the plain colour, faded
            if (!selected) paint.setAlpha(0x60);
            float height = Math.max(1, heights[frame] * middle);
            canvas.drawLine(x, middle - height, x, middle + height, paint);
        }
        paint.setColor(color);
        float play = frameToPixel(playFrame);
        canvas.drawLine(play, 0, play, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            listener.onWaveformPressed(pixelToFrame(event.getX()));
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
            listener.onWaveformMoved(pixelToFrame(event.getX()));
        return true;
    }

    private float pixelsPerFrame() {
        return getWidth() / (float) heights.length * (1 << zoomLevel);
    }

    /**
     * Zooms by step levels, keeping the frame at the middle of the view in place.
     */
    private void zoom(int step) {
        float middle = (getWidth() / 2f + offset) / pixelsPerFrame();
        zoomLevel += step;
        setOffset(middle * pixelsPerFrame() - getWidth() / 2f);
    }

    private void setOffset(float offset) {
        this.offset = Math.max(0, Math.min(offset, heights.length * pixelsPerFrame() - getWidth()));
        invalidate();
    }

    public interface WaveformListener {
        void onWaveformPressed(int frame);

        void onWaveformMoved(int frame);
    }
}
