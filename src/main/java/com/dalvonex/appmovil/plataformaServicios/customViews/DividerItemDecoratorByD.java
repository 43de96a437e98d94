/*
 * Draws the divider drawable as a horizontal band under each visible RecyclerView child, and can
 * leave out the band under the last child. Each band spans the list's width inside its left and
 * right padding. It starts at the child's bottom edge plus its bottom margin and is as tall as the
 * drawable's intrinsic height.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

public class DividerItemDecoratorByD extends DividerItemDecoration {

    private Drawable mDivider;
    private boolean showInLastItem = true;

    public DividerItemDecoratorByD(Context mContext, int orientation) {
        super(mContext, orientation);
    }

    public boolean isShowInLastItem() {
        return showInLastItem;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // With five children, showInLastItem true draws under indices 0 to 4, while false stops at
        // 3, so the last visible child has no divider.
        for (int i = 0; i <= childCount - (showInLastItem ? 1 : 2); i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * mDivider is only assigned here, so a drawable must be set before the first onDraw. Passing
     * it to super as well keeps the base class's item spacing sized by the same drawable.
     */
    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        this.mDivider = drawable;
    }

    public void setShowInLastItem(boolean showInLastItem) {
        this.showInLastItem = showInLastItem;
    }
}
