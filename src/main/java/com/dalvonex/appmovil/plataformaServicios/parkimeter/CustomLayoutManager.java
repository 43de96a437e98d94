/*
 * Lays items out in a horizontal row and pads both ends so the first and last items can sit at the
 * parent's center.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    private int mParentWidth;
    private int mItemWidth;

    public CustomLayoutManager(Context context, int parentWidth, int itemWidth) {
        super(context);
        mParentWidth = parentWidth;
        mItemWidth = itemWidth;

        setOrientation(HORIZONTAL);
    }

    @Override
    public int getPaddingLeft() {
        // A parent of 1080 px and an item of 150 px give 540 - 75 = 465 px; the integer division
        // rounds odd parent widths down before the subtraction.
        return Math.round(mParentWidth / 2 - mItemWidth / 2f);
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }
}
