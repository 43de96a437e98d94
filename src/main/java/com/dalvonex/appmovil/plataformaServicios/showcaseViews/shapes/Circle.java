/*
 * Wraps the spotlight library's circle so a caller can fix the paint it is drawn with.
 */
package com.dalvonex.appmovil.plataformaServicios.showcaseViews.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Circle extends lib.spotlight.core.shape.Circle {

    private final Paint paint;

    public Circle(float radius) {
        this(radius, null);
    }

    public Circle(float radius, Paint paint) {
        super(radius);
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float scaleMultiplier, Paint paint) {
        // A paint given at construction wins over the one passed in by the library; with none, the
        // library's paint is used.
        paint = this.paint != null ? this.paint : paint;

        super.draw(canvas, point, scaleMultiplier, paint);
    }

}
