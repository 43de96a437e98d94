/*
 * Draws a circular spotlight shape in up to three layers: an optional pass with the caller's
 * paint, a filled circle, and a ring around it. When built from a view, it can also redraw that
 * view on top. The radius is either given directly or taken from the view's size plus a padding
 * dimension. The fill and ring colours come from colour resource ids, where 0 means fall back to
 * the caller's paint. Setters change the fields read by draw, so changes show on the next draw.
 */
package com.dalvonex.appmovil.plataformaServicios.showcaseViews.shapes;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.dalvonex.appmovil.R;

import lib.spotlight.core.shape.Shape;

public class CircleWithShadow implements Shape {
    private final Resources resources;
    /**
     * Colour resource id for the filled circle; 0 makes the fill use a copy of the caller's paint.
     */
    private int circleBackrgoundId;
    private float radius;
    private float shadowWidth;
    /**
     * Colour resource id for the ring; 0 makes the ring reuse the caller's paint as given.
     */
    private int shadowBackrgoundId;
    /**
     * When true, the caller's paint goes down first and the view is never redrawn on top.
     */
    private final boolean withHoleBackground;

    /**
     * Only set by the view constructors; stays null otherwise, which turns off the redraw step in
     * draw.
     */
    private View view;

    public CircleWithShadow(Resources resources, float radius) {
        this(resources, radius, 0);
    }

    public CircleWithShadow(Resources resources, float radius, int shadowWidthResId) {
        this(resources, radius, resources.getDimensionPixelSize(shadowWidthResId), 0, 0);
    }

    public CircleWithShadow(Resources resources, float radius, float shadowWidth) {
        this(resources, radius, shadowWidth, 0, 0);
    }

    public CircleWithShadow(Resources resources, float radius, float shadowWidth, int circleBackrgoundId, int shadowBackrgoundId) {
        this(resources, radius, shadowWidth, circleBackrgoundId, shadowBackrgoundId, true);
    }

    public CircleWithShadow(Resources resources, float radius, float shadowWidth, int circleBackrgoundId, int shadowBackrgoundId, boolean withHoleBackground) {
        this.resources = resources;
        this.radius = radius;
        this.shadowWidth = shadowWidth;
        this.circleBackrgoundId = circleBackrgoundId;
        this.shadowBackrgoundId = shadowBackrgoundId;
        this.withHoleBackground = withHoleBackground;
    }

    public CircleWithShadow(Resources resources, View view, float shadowWidth, int circleBackrgoundId, int shadowBackrgoundId) {
        this(resources, view, shadowWidth, circleBackrgoundId, shadowBackrgoundId, true);
    }

    public CircleWithShadow(Resources resources, View view, float shadowWidth, int circleBackrgoundId, int shadowBackrgoundId, boolean withHoleBackground) {
        this.resources = resources;
        this.shadowWidth = shadowWidth;
        this.circleBackrgoundId = circleBackrgoundId;
        this.shadowBackrgoundId = shadowBackrgoundId;
        this.withHoleBackground = withHoleBackground;

        this.view = view;

        if (view != null) {
            // Half the view's larger side plus the padding dimension, so the circle covers the
            // whole view with some margin. For a 200x120 view the radius is 100 plus the padding
            // in pixels.
            this.radius = (view.getWidth() > view.getHeight() ? view.getWidth() : view.getHeight()) / 2f + resources.getDimensionPixelSize(R.dimen.section_content_horizontal_padding);
        }
        else {
            // A null view gives a zero radius, so nothing visible is drawn unless setRadius is
            // called later.
            this.radius = 0f;
        }
    }

    /**
     * With a colour id, builds a fresh anti-aliased fill paint in that colour. Otherwise it copies
     * the caller's paint, so the caller's Paint object is left unchanged.
     */
    private Paint chooseCirclePaint(Paint basePaint) {
        if (this.circleBackrgoundId != 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(this.resources.getColor(this.circleBackrgoundId));
            paint.setAntiAlias(true);

            return paint;
        }
        else {
            return new Paint(basePaint);
        }
    }

    /**
     * With a colour id, builds a new stroke paint whose width is shadowWidth. Without one, it
     * returns the caller's paint object itself, not a copy.
     */
    private Paint chooseShadowCirclePaint(Paint basePaint) {
        if (this.shadowBackrgoundId != 0) {
            basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            basePaint.setStyle(Paint.Style.STROKE);
            basePaint.setColor(this.resources.getColor(this.shadowBackrgoundId));
            basePaint.setStrokeWidth(this.shadowWidth);
            basePaint.setAntiAlias(true);
        }

        return basePaint;
    }

    public int getCircleBackrgoundId() {
        return this.circleBackrgoundId;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float scaleMultiplier, Paint paint) {
        // Draws the circle area with the paint supplied by the caller before the coloured fill
        // goes over it.
        if (this.withHoleBackground) {
            canvas.drawCircle(point.x, point.y, this.radius * scaleMultiplier, paint);
        }

        canvas.drawCircle(point.x, point.y, this.radius * scaleMultiplier, chooseCirclePaint(paint));

        // A stroke is centred on its path, so adding half the width puts the ring's inner edge on
        // the circle's edge. With radius 50 and shadow 10 the path sits at 55 and the ring covers
        // 50 to 60, all times scaleMultiplier.
        canvas.drawCircle(point.x, point.y, (this.radius + (this.shadowWidth/2f)) * scaleMultiplier, chooseShadowCirclePaint(paint));

        // Redraws the view over the circle so it shows above the fill. This happens only in
        // no-hole mode and only when a view was given.
        if (this.view != null && !this.withHoleBackground) {
            // save and restore keep the translation from leaking into anything drawn later on this
            // canvas.
            canvas.save();

            int[] viewPosition = new int[2];
            this.view.getLocationInWindow(viewPosition);

            // view.draw paints at its own origin, so the canvas is first moved to the view's
            // position in the window.
            canvas.translate(viewPosition[0], viewPosition[1]);
            this.view.draw(canvas);

            canvas.restore();
        }
    }

    public float getRadius() {
        return this.radius;
    }

    public int getShadowBackrgoundId() {
        return this.shadowBackrgoundId;
    }

    public float getShadowWidth() {
        return this.shadowWidth;
    }

    public void setCircleBackrgoundId(int circleBackrgoundId) {
        this.circleBackrgoundId = circleBackrgoundId;
    }

    /**
     * Overrides any radius computed from the view.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setShadowBackrgoundId(int shadowBackrgoundId) {
        this.shadowBackrgoundId = shadowBackrgoundId;
    }

    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
    }
}
