/*
 * Stand-in for takusemba Spotlight 1.x: a shape drawn around a target's point.
 */
package lib.spotlight.core.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {

    void draw(Canvas canvas, PointF point, float value, Paint paint);
}
