/*
 * A draggable marker image that forwards touch, focus, draw and D-pad input to a single
 * MarkerListener. Touches report raw screen X on press and move. D-pad left and right report a
 * step that grows while a key is held, because keyRepeatCount rises with each key-down and resets
 * on key-up.
 */
package com.mivolia.musiccutter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {

    private int keyRepeatCount;
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view the target for the rest of the gesture,
        // so move and up events keep arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerMoved(this, event.getRawX());
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  android.graphics.Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount += 1;
        // Integer division comes before a truncated square root: counts 1, 6 and 16 give steps of
        // 1, 2 and 3, so holding a key speeds the marker up gradually.
        int increment = (int) Math.sqrt(1 + keyRepeatCount / 2);

        // Centre, left and right are consumed only when a listener is set. Other keys, or any key
        // with no listener, go to ImageView.
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onMarkerActivated(this);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMoveLeft(this, increment);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMoveRight(this, increment);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key resets the count, so the next press starts again at a step of 1.
        keyRepeatCount = 0;

        if (listener != null)
            listener.onKeyReleased();

        return super.onKeyUp(keyCode, event);
    }

    public interface MarkerListener {
        void onMarkerMoved(MarkerView markerView, float x);

        void onMarkerDraw();

        void onMarkerFocused(MarkerView markerView);

        void onMarkerPressed(MarkerView markerView, float x);

        void onMarkerReleased(MarkerView markerView);

        void onMarkerActivated(MarkerView markerView);

        void onMoveRight(MarkerView markerView, int count);

        void onMoveLeft(MarkerView markerView, int count);

        void onKeyReleased();
    }

}
