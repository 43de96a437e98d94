/*
 * An AppCompat spinner that shows its disabled state by removing its own background and the
 * selected item's background and asking for bold text. Re-enabling restores them. The spinner's
 * background is saved at construction. The item background is saved at construction if a selected
 * view exists, otherwise on the first setEnabled that finds one. setAdapter applies the current
 * enabled state again so that a new selected view gets the styling. setSelection ignores positions
 * outside the adapter's range.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class SpinnerByD extends AppCompatSpinner {

    public Drawable background;
    public Drawable itemBackground;

    public SpinnerByD(Context context) {
        this(context, null);
    }

    public SpinnerByD(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public SpinnerByD(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private SpinnerByD(final Context context, final AttributeSet attrs, final int defStyleAttr, final int mode) {
        super(context, attrs, defStyleAttr, mode);

        background = getBackground();
        // There may be no selected view yet at construction; itemBackground is then captured later
        // in setEnabled.
        if(getSelectedView() != null) {
            itemBackground = getSelectedView().getBackground();
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        super.setAdapter(spinnerAdapter);
        // Reapplies the current state so that a newly shown selected view matches enabled or
        // disabled.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        setBackground(enabled ? background : null);
        View view = getSelectedView();
        if(view != null) {
            // The first background seen while the field is null is kept and later reused for every
            // selected view.
            if(itemBackground == null) {
                itemBackground = view.getBackground();
            }

            view.setBackground(enabled ? itemBackground : null);
            if(view instanceof TextView) {
                Typeface currentTypeface = ((TextView) view).getTypeface();
                // Enabled recreates the typeface in NORMAL style, while disabled requests BOLD on
                // the current typeface.
                if(enabled) {
                    ((TextView) view).setTypeface(Typeface.create(currentTypeface, Typeface.NORMAL), Typeface.NORMAL);
                } else {
                    ((TextView) view).setTypeface(currentTypeface, Typeface.BOLD);
                }
            }
        }
    }

    @Override
    public void setSelection (int position) {
        // Out-of-range positions are dropped: with 3 items, -1 and 3 are ignored, and with an
        // empty adapter every position is ignored.
        if (position >= 0 && position < getCount()) {
            super.setSelection(position);
        }
    }
}
