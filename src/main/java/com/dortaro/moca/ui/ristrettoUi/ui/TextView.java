/*
 * Renders its text as a platform TextView and applies the style's font colour, looked up through
 * the reference chain, before the shared sizing and background styling; Button also reads the
 * text.
 */
package com.dortaro.moca.ui.ristrettoUi.ui;

import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.RistrettoContext;
import com.dortaro.moca.ui.ristrettoUi.style.Style;

/**
 * A text.
 */
public class TextView extends View {
    private final String text;

    public TextView(RistrettoContext context, String id, String text, Style style) {
        super(context, id, style);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void render(RistrettoContext context, LinearLayout parentLayout) {
        android.widget.TextView view = new android.widget.TextView(parentLayout.getContext());
        view.setText(text);
        // A null style or an unset colour keeps the platform's default text colour.
        if (style != null && style.getFontColor() != null) {
            view.setTextColor(style.getFontColor().getValue());
        }
        addStyled(view, parentLayout);
    }
}
