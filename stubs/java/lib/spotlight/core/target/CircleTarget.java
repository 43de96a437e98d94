/*
 * Stand-in for takusemba Spotlight 1.x: a target with a shape at a point of the window, an overlay
 * view and the timing of its animation. The callbacks are run when the target shows and ends.
 */
package lib.spotlight.core.target;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import lib.spotlight.core.shape.Shape;

public class CircleTarget implements Target {

    private final Shape shape;
    private final PointF point;
    private final View overlay;
    public final long duration;
    public final TimeInterpolator interpolator;
    public final Runnable onStarted;
    public final Runnable onEnded;

    public CircleTarget(Shape shape, PointF point, View overlay, long duration, TimeInterpolator interpolator,
                        Runnable onStarted, Runnable onEnded) {
        this.shape = shape;
        this.point = point;
        this.overlay = overlay;
        this.duration = duration;
        this.interpolator = interpolator;
        this.onStarted = onStarted;
        this.onEnded = onEnded;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public PointF getPoint() {
        return point;
    }

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder {
        public Shape shape;
        public PointF point;
        public View overlay;
        public long duration;
        public TimeInterpolator interpolator;

        public Builder(Activity activity) {
        }
    }
}
