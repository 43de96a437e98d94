/*
 * Stand-in for takusemba Spotlight 1.x: one spot of a tutorial, a shape at a point with an overlay.
 */
package lib.spotlight.core.target;

import android.graphics.PointF;
import android.view.View;

import lib.spotlight.core.shape.Shape;

public interface Target {

    Shape getShape();

    PointF getPoint();

    View getOverlay();
}
