package com.dortaro.moca.ui.ristrettoUi.ui;

import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.RistrettoContext;
import com.dortaro.moca.ui.ristrettoUi.RistrettoException;
import com.dortaro.moca.ui.ristrettoUi.style.Style;

/**
 * A component of a RistrettoUI screen: it renders itself as Android views into its parent layout.
 */
public abstract class View {
    protected final RistrettoContext context;
    protected final String id;
    protected final Style style;
    private int androidViewId;

    protected View(RistrettoContext context, String id, Style style) {
        this.context = context;
        this.id = id;
        this.style = style;
    }

    public RistrettoContext getContext() {
        return context;
    }

    /** A generated Android view id, the same on every call. */
    public int getAndroidViewId() {
        if (androidViewId == 0) {
            androidViewId = android.view.View.generateViewId();
        }
        return androidViewId;
    }

    public abstract void render(RistrettoContext context, LinearLayout parentLayout) throws RistrettoException;

    /**
     * Gives the Android view its id, size, background, border and corner radius, then adds it. A
     * percentage is of the parent's set size, or of the screen's where the parent has none.
     */
    protected void addStyled(android.view.View view, LinearLayout parentLayout) {
        view.setId(getAndroidViewId());
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (style != null) {
            android.view.ViewGroup.LayoutParams parent = parentLayout.getLayoutParams();
            if (style.getWidth() != null) params.width = style.getWidth().resolve(parent != null && parent.width >= 0 ? parent.width : metrics.widthPixels, metrics.density);
            if (style.getHeight() != null) params.height = style.getHeight().resolve(parent != null && parent.height >= 0 ? parent.height : metrics.heightPixels, metrics.density);
            GradientDrawable shape = new GradientDrawable();
            if (style.getBackground() != null) shape.setColor(style.getBackground().getValue());
            if (style.getBorderRadius() != null) shape.setCornerRadius(style.getBorderRadius().getValue() * metrics.density);
            if (style.getStrokeWidth() != null && style.getStrokeColor() != null) {
                shape.setStroke(Math.round(style.getStrokeWidth().getValue() * metrics.density), style.getStrokeColor().getValue());
            }
            view.setBackground(shape);
        }
        parentLayout.addView(view, params);
    }
}
