/*
 * Draws a track bitmap stretched to the view's height and a thumb bitmap whose top sits at
 * progress times the free height. Touches become a clamped progress that is reported to a
 * listener. Any bitmap the current state draws must be set through its res setter before the first
 * draw, because onDraw uses them unchecked. Disabling swaps in the disabled thumb and lets touches
 * fall through.
 */
package com.privitra.music.equalizerplay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider. Progress runs from 0 at the top to 1 at the bottom.
 */
public class VerticalSeekBar extends View {

    public interface OnVSeekBarChangeListener {
        void onProgressChange(float process);
    }

    private Bitmap seekBarBg;
    private Bitmap thumb;
    private Bitmap thumbPressed;
    private Bitmap thumbDisabled;

    /**
     * 0 puts the thumb at the top and 1 at the bottom; setProgress stores any value unclamped, and
     * only touches clamp.
     */
    private float progress;
    private boolean isEnable = true;
    private boolean isPressed;

    private OnVSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarBgRes(int resId) {
        seekBarBg = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setThumbRes(int resId) {
        thumb = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setThumbPressedRes(int resId) {
        thumbPressed = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setThumbDisabledRes(int resId) {
        thumbDisabled = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setOnVSeekBarChangeListener(OnVSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
        // Clears the pressed state so that re-enabling shows the plain thumb.
        isPressed = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track keeps its bitmap width, centred horizontally, but is stretched to the full
        // height.
        int left = (getWidth() - seekBarBg.getWidth()) / 2;
        canvas.drawBitmap(seekBarBg, null,
                new Rect(left, 0, left + seekBarBg.getWidth(), getHeight()), null);
        Bitmap bitmap = !isEnable ? thumbDisabled : isPressed ? thumbPressed : thumb;
        // Thumb top = progress * (height - thumb height); for example, a 200 px view with a 40 px
        // thumb at progress 0.5 puts the top at 80 and the centre at 100.
        canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
                progress * (getHeight() - bitmap.getHeight()), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            // Returning false declines the gesture, so a disabled bar never receives the following
            // moves.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isPressed = true;
                // Maps the finger to the thumb centre: a touch at y 100 in that 200 px view gives
                // (100 - 20) / 160 = 0.5, and touches within half a thumb of either end clamp to 0
                // or 1.
                float value = (event.getY() - thumb.getHeight() / 2f) / (getHeight() - thumb.getHeight());
                progress = Math.max(0f, Math.min(1f, value));
                invalidate();
                if (listener != null) {
                    // The listener hears every down and move, even when the clamped progress did
                    // not change.
                    listener.onProgressChange(progress);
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
