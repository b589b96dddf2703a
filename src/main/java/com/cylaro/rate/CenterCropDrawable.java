/*
 * Draws its bitmap scaled to cover the drawable bounds, cutting off whatever spills over.
 * onBoundsChange prepares a matrix and draw applies it.
 */
package com.cylaro.rate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class CenterCropDrawable extends BitmapDrawable {
    private Matrix matrix = new Matrix();

    public CenterCropDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    // Scales the bitmap to fill the bounds and centers it, cropping the overflow.
    @Override
    protected void onBoundsChange(Rect bounds) {
        float dx = 0, dy = 0, scale;
        // The matrix is recomputed for every change to non-empty bounds.
        if (bounds.height() > 0) {
            Bitmap bitmap = getBitmap();
            RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            float dw = imageRect.width();
            float dh = imageRect.height();
            float vw = bounds.width();
            float vh = bounds.height();

            // Comparing cross products avoids division. If the bitmap is wider in proportion,
            // height sets the scale and the overflow is split between left and right. Example: a
            // 200x100 bitmap in 100x100 bounds gives scale 1 and dx -50.
            if (dw * vh > vw * dh) {
                scale = vh / dh;
                dx = (vw - dw * scale) * 0.5f;
            } else {
                scale = vw / dw;
                dy = (vh - dh * scale) * 0.5f;
            }

            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Until bounds are set the matrix is the identity, so the bitmap draws at its own size.
        canvas.drawBitmap(getBitmap(), matrix, null);
    }
}
