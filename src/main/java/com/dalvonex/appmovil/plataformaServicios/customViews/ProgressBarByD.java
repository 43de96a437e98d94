/*
 * A ProgressBar that is always indeterminate and tints its indeterminate drawable with the color
 * from the indeterminateTint attribute. The constructor turns that color into a color filter.
 * onDraw puts the filter back on the drawable after each call to the superclass draw, so it is in
 * place for the frames that follow.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;

public class ProgressBarByD extends ProgressBar {

    private ColorStateList indeterminateTintList;
    private ColorFilter indeterminateColorFilter;
    private final Context context;

    public ProgressBarByD(Context context) {
        this(context, null);
    }

    public ProgressBarByD(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        parseAttributes(attrs);
        setIndeterminate(true);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarByD);
        indeterminateTintList = typedArray.getColorStateList(R.styleable.ProgressBarByD_indeterminateTint);
        if (indeterminateTintList != null) {
            // Only the state list's default color is used. SRC_ATOP paints it over the drawable's
            // visible pixels and keeps their alpha.
            indeterminateColorFilter = new PorterDuffColorFilter(indeterminateTintList.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
        }
        typedArray.recycle();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no tint attribute the filter stays null, and the drawable keeps its own colors.
        if (getIndeterminateDrawable() != null && indeterminateColorFilter != null) {
            getIndeterminateDrawable().setColorFilter(indeterminateColorFilter);
        }
    }
}
