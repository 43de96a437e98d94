/*
 * Image view that places its drawable through the image matrix, recomputed each time the frame is
 * set, keeping the drawable's bottom edge in view.
 */
package com.dalvonex.appmovil.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImgBack extends AppCompatImageView {

    public CustomImgBack(Context context) {
        super(context);
        setup();
    }


    private void setup() {
        // MATRIX scale type is needed for the matrix set in setFrame to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b); // nothing to do, we don't have a drawable to work with
        }
        Matrix m = getImageMatrix();
        int width = (r - l) - this.getPaddingLeft() - this.getPaddingRight();
        int height = (b - t) - this.getPaddingTop() - this.getPaddingBottom();
        int imageX = getDrawable().getIntrinsicWidth();
        int imageY = getDrawable().getIntrinsicHeight();
        float scale;
        // A 100x200 drawable in a 100x100 view takes the else branch with scale 1, and the source
        // spans rows 100 to 200, so the bottom half fills the view. A 200x100 drawable gets its
        // scale from the height, and the whole drawable is compressed by FILL to the view's width.
        if (imageX * height > imageY * width) {
            scale = (float) height / (float) imageY;
        } else {
            scale = (float) width / (float) imageX;
        }
        m.setRectToRect(
                new RectF(0, (float) imageY - ((float) height / scale), imageX, (float) imageY), // source rect
                new RectF(0, 0, width, height), // dest rect
                Matrix.ScaleToFit.FILL
        );
        setImageMatrix(m);
        return super.setFrame(l, t, r, b);
    }


    public CustomImgBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CustomImgBack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }
}
