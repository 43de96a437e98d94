/*
 * An image view that clips its drawing to a rounded rectangle covering its current bounds. The
 * clip path is rebuilt on every draw.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageViewByD extends AppCompatImageView {

    /**
     * The starting value of 18 is overwritten in onDraw before it is ever used.
     */
    private float radius = 18.0f;

    private Path clipPath;
    private RectF rect;

    public RoundedImageViewByD(Context context) {
        super(context);
    }

    public RoundedImageViewByD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageViewByD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupAttributes() {
        // A new path and rectangle are made on each draw, so the clip follows the view's current
        // size.
        clipPath = new Path();
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        setupAttributes();

        if(getWidth()> getHeight()) {
            // The radius is half the larger side, with integer division: a 200x100 view gets a
            // radius of 100, and a 101x50 view gets 50.
            radius = (float) (getWidth()/2);
        }else{
            radius = (float) (getHeight()/2);
        }

        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip has to be set before super.onDraw so that the image is drawn only inside the
        // path.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
