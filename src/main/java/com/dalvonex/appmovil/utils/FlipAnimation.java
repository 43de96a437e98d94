/*
 * Animates a flip between two views by rotating them about the vertical axis. In the first half
 * the outgoing view turns until it is edge-on. At the midpoint it is hidden and the incoming view
 * shown, and the second half brings that view back flat. initialize must run before
 * applyTransformation, because it creates the Camera and the pivot centre. reverse swaps the two
 * views and turns the rotation the other way.
 */
package com.dalvonex.appmovil.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    /**
     * reverse clears this flag. While it is true, the rotation sign is negated so the turn runs in
     * the opposite direction.
     */
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        // fillAfter is false, so the rotation is dropped when the animation ends. The visibility
        // swap done during the animation stays.
        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // width / 2 is integer division, so odd sizes round down: a width of 101 gives 50.0.
        centerX = (width / 2);
        centerY = (height / 2);
        camera = new Camera();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Math.PI cancels out, so degrees is interpolatedTime × 180; for example 0.25 gives 45.
        final float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
        float rotation = degrees;

        // From the midpoint the angle is shifted by -180, so the incoming view starts edge-on (0.5
        // gives -90) and ends flat (1.0 gives 0). The visibility swap is repeated on every frame
        // of this half.
        if (interpolatedTime >= 0.5f) {
            rotation = degrees - 180;

            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            rotation = (-rotation);
        }

        Matrix matrix = t.getMatrix();

        camera.save();
        // The Z push grows with the angle, reaching 180 units at 90 degrees, so the view recedes
        // while it is edge-on.
        camera.translate(0.0f, 0.0f, Math.abs(rotation) * 2);
        camera.getMatrix(matrix);
        camera.rotateY(rotation);
        camera.getMatrix(matrix);
        camera.restore();

        // Pre- and post-translating by the centre moves the pivot from the top-left corner to the
        // middle of the view.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
