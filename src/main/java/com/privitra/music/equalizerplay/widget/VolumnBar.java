/*
 * Draws a dial in layers, each stretched to the view: an unlit track, then the lit track clipped
 * to a pie slice from the start angle over progress times the max sweep, then the button image,
 * then an optional indicator turned to the current angle. A touch becomes an angle around the
 * centre, measured from the start angle and mapped to progress. That progress is reported to the
 * listener on every down and move. The angles and the four non-optional bitmaps must be set before
 * the view draws or is touched.
 */
package com.privitra.music.equalizerplay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob. Angles count as Canvas arcs do: 0 at 3 o'clock, clockwise. Progress 0..1 runs
 * from the start angle over the max sweep angle.
 */
public class VolumnBar extends View {

    public interface OnVolumnBarRotatedListener {
        void onVolumnUpdate(float progress);
    }

    private Bitmap invalidateProgress;
    private Bitmap validateProgress;
    private Bitmap normalButton;
    private Bitmap pressedButton;
    private Bitmap indicator;

    private int startAngle;
    /**
     * How far, in degrees, the lit arc may reach past startAngle when progress is 1.
     */
    private int maxSweepAngle;

    private float progress;
    private boolean isEnable = true;
    private boolean isPressed;

    private OnVolumnBarRotatedListener listener;

    public VolumnBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInvalidateProgressRes(int resId) {
        invalidateProgress = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setValidateProgressRes(int resId) {
        validateProgress = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setNormalButtonRes(int resId) {
        normalButton = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setPressedButtonRes(int resId) {
        pressedButton = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setIndicatorRes(int resId) {
        indicator = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setMaxSweepAngle(int maxSweepAngle) {
        this.maxSweepAngle = maxSweepAngle;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
        isPressed = false;
        invalidate();
    }

    public void setOnVolumnBarRotatedListener(OnVolumnBarRotatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // For example, progress 0.5 of a 270 degree sweep lights 135 degrees.
        float sweep = progress * maxSweepAngle;
        canvas.drawBitmap(invalidateProgress, null, bounds, null);

        // save/restore confines the clip to the lit layer, so the button and indicator draw
        // unclipped.
        canvas.save();
        Path arc = new Path();
        // Starting at the centre and closing the path turns the arc into a pie wedge, so the lit
        // bitmap shows only inside the swept angle.
        arc.moveTo(bounds.centerX(), bounds.centerY());
        arc.arcTo(bounds, startAngle, sweep);
        arc.close();
        canvas.clipPath(arc);
        canvas.drawBitmap(validateProgress, null, bounds, null);
        canvas.restore();

        canvas.drawBitmap(isPressed ? pressedButton : normalButton, null, bounds, null);
        if (indicator != null) {
            // The indicator image marks angle 0, so it is turned to the current angle.
            canvas.save();
            canvas.rotate(startAngle + sweep, bounds.centerX(), bounds.centerY());
            canvas.drawBitmap(indicator, null, bounds, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            // A disabled knob declines the gesture, so its touches pass through.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isPressed = true;
                // atan2 on screen coordinates gives -180..180 with y pointing down, so straight up
                // is -90 and straight down is 90, matching Canvas arc angles.
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                        event.getX() - getWidth() / 2f));
                // Adding 720 keeps the operand positive before %, since Java's % keeps the sign;
                // with start 135, a touch straight up gives (-90 - 135 + 720) % 360 = 135.
                float fromStart = (float) ((angle - startAngle + 720) % 360);
                // For example, with start 135 and sweep 270 the gap is fromStart 270..360; a touch
                // at about 85 degrees gives 310, which is 40 past the end and 50 short of the
                // start, so it snaps to 1.
                if (fromStart <= maxSweepAngle) {
                    // With a 270 degree sweep, 135 degrees from the start gives progress 0.5.
                    progress = fromStart / maxSweepAngle;
                } else {
                    // In the gap the knob goes to the nearer end.
                    progress = fromStart - maxSweepAngle < 360 - fromStart ? 1f : 0f;
                }
                invalidate();
                if (listener != null) {
                    listener.onVolumnUpdate(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPressed = false;
                invalidate();
                break;
        }
        return true;
    }
}
