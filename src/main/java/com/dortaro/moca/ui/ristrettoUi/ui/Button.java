/*
 * Renders a platform button whose caption is the label's text and whose click hands this component
 * to the events object.
 */
package com.dortaro.moca.ui.ristrettoUi.ui;

import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.RistrettoContext;
import com.dortaro.moca.ui.ristrettoUi.RistrettoUIEvents;
import com.dortaro.moca.ui.ristrettoUi.style.Style;

/**
 * A button with a text label; a tap goes to its events.
 */
public class Button extends View {
    private final TextView label;
    private final RistrettoUIEvents events;

    public Button(RistrettoContext context, String id, TextView label, Style style, RistrettoUIEvents events) {
        super(context, id, style);
        this.label = label;
        this.events = events;
    }

    @Override
    public void render(RistrettoContext context, LinearLayout parentLayout) {
        android.widget.Button view = new android.widget.Button(parentLayout.getContext());
        // Only the label's text is used; its style and its own render are not applied, and a null
        // label leaves the caption empty.
        if (label != null) {
            view.setText(label.getText());
        }
        view.setOnClickListener(v -> events.onClick(this));
        addStyled(view, parentLayout);
    }
}
