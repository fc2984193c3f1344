/*
 * Keeps the last byte array passed to updateVisualizer and, on each draw, joins consecutive
 * samples with line segments that span the full width.
 */
package com.privitra.music.equalizerplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform capture (8-bit unsigned samples, 128 is silence) as one line across
 * the view, centred vertically.
 */
public class VisualizerView extends View {

    private byte[] waveform;

    private final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4FC3F7);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
    }

    public void updateVisualizer(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveform == null || waveform.length < 2) {
            return;
        }
        // drawLines takes four floats per segment, so n samples give n - 1 segments of (x0, y0,
        // x1, y1).
        float[] points = new float[(waveform.length - 1) * 4];
        for (int i = 0; i < waveform.length - 1; i++) {
            points[i * 4] = x(i);
            points[i * 4 + 1] = y(waveform[i]);
            points[i * 4 + 2] = x(i + 1);
            points[i * 4 + 3] = y(waveform[i + 1]);
        }
        canvas.drawLines(points, paint);
    }

    private float x(int index) {
        // The first sample sits at x 0 and the last at the right edge.
        return getWidth() * index / (float) (waveform.length - 1);
    }

    private float y(byte sample) {
        // Masks the signed byte back to 0..255, so 128 lands on the centre line; in a 256 px view,
        // 255 maps to y 1 and 0 maps to y 256.
        return getHeight() / 2f - ((sample & 0xFF) - 128) * getHeight() / 256f;
    }
}
