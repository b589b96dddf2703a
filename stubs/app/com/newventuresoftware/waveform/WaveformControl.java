/*
 * Stand-in for com.newventuresoftware.waveform.WaveformControl (the waveform view of New Venture
 * Software's audio samples; not served on Maven Central): draws the last buffer of 16-bit samples
 * it was given as a line across its width, silence on the middle line.
 */
package com.newventuresoftware.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformControl extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile short[] samples;

    public WaveformControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        linePaint.setStrokeWidth(2);
    }

    /** Called from the recording thread, which reuses its buffer: keeps a copy and redraws. */
    public void setSamples(short[] samples) {
        this.samples = samples.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        short[] samples = this.samples;
        if (samples == null || samples.length < 2) return;
        float middle = getHeight() / 2f;
        float xStep = getWidth() / (float) (samples.length - 1);
        float[] lines = new float[(samples.length - 1) * 4];
        for (int i = 0; i < samples.length - 1; i++) {
            lines[i * 4] = i * xStep;
            lines[i * 4 + 1] = middle - samples[i] * middle / 32768f;
            lines[i * 4 + 2] = (i + 1) * xStep;
            lines[i * 4 + 3] = middle - samples[i + 1] * middle / 32768f;
        }
        canvas.drawLines(lines, linePaint);
    }
}
