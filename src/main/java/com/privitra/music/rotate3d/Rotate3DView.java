/*
 * Flips between two child views with a two-stage animation on the whole frame. The first
 * TurnAnimation turns the showing face edge-on, and its end listener hides that face, shows the
 * other and starts the second stage. Both faces must be added through the setters, and the pivot,
 * depth and duration set, before a rotate call.
 */
package com.privitra.music.rotate3d;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Holds a front and a back face and turns from one to the other in 3D: the first half turns
 * 0 to 90 degrees moving away by depthZ, the faces swap, and the second half turns -90 to 0
 * coming near again.
 */
public class Rotate3DView extends FrameLayout {

    public enum RotatePivot {
        /**
         * The only value; with no pivot set, the stages still move in depth but never turn.
         */
        yPivot
    }

    private View frontView;
    private View backView;

    private RotatePivot pivot;
    private int depthZ;
    private int animationDuration;

    public Rotate3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontView(View view) {
        frontView = view;
        addView(view);
    }

    public void setBackView(View view) {
        backView = view;
        // Starts GONE, so only the front face is laid out, drawn and touched.
        view.setVisibility(View.GONE);
        addView(view);
    }

    public void setPivot(RotatePivot pivot) {
        this.pivot = pivot;
    }

    public void setDepthZ(int depthZ) {
        this.depthZ = depthZ;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void rotateFrontViewToBackView() {
        rotate(frontView, backView);
    }

    public void rotateBackViewToFrontView() {
        rotate(backView, frontView);
    }

    private void rotate(final View from, final View to) {
        // Animates this frame rather than a child, so whichever face is visible takes the same
        // transform; the swap happens at 90 degrees, when the frame is edge-on.
        Animation away = new TurnAnimation(0, 90, 0, depthZ);
        away.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                from.setVisibility(View.GONE);
                to.setVisibility(View.VISIBLE);
                // Starting at -90 keeps the turn going the same way while the new face comes back
                // from depthZ to 0.
                startAnimation(new TurnAnimation(-90, 0, depthZ, 0));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(away);
    }

    private class TurnAnimation extends Animation {

        /**
         * One Camera per animation, reused on every frame.
         */
        private final Camera camera = new Camera();

        private final float fromDegrees;
        private final float toDegrees;
        private final float fromDepth;
        private final float toDepth;

        TurnAnimation(float fromDegrees, float toDegrees, float fromDepth, float toDepth) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.fromDepth = fromDepth;
            this.toDepth = toDepth;
            // Integer halving: a duration of 501 gives two 250 ms stages.
            setDuration(animationDuration / 2);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            Matrix matrix = t.getMatrix();
            // save/restore keeps each frame's translate and rotate from piling onto the previous
            // frame's.
            camera.save();
            // Depth and angle interpolate linearly with the animation's time; with depthZ 400,
            // halfway through the first stage the frame is 200 away and turned 45 degrees.
            camera.translate(0, 0, fromDepth + (toDepth - fromDepth) * interpolatedTime);
            if (pivot == RotatePivot.yPivot) {
                camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Camera turns about the origin, so the view centre is moved to the origin first and
            // back afterwards, making the turn happen about the centre.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
