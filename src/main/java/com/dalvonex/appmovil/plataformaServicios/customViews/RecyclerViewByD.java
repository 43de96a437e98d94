/*
 * A RecyclerView whose height can be capped by the maxHeight attribute, read in pixels at
 * construction. When a cap is set, onMeasure replaces the parent's height spec with an AT_MOST
 * spec of that size.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;

public class RecyclerViewByD extends RecyclerView {

    private int maxHeight;
    private final Context context;

    public RecyclerViewByD(Context context) {
        this(context, null);
    }

    public RecyclerViewByD(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewByD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewByD);
        // An absent attribute gives 0, which means no cap.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.RecyclerViewByD_maxHeight, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {

        if (maxHeight != 0) {
            // AT_MOST lets the list be as tall as its content up to the cap. With a 300px cap,
            // content wanting 500px gets 300px and content wanting 120px gets 120px. The parent's
            // own height spec is not consulted on this path.
            int maxSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

            if (maxSpec > maxHeight) {
                super.onMeasure(widthSpec, maxHeight);
            }else{
                super.onMeasure(widthSpec, maxSpec);
            }

        }else{
            // Without a cap, the parent's spec passes through unchanged.
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
