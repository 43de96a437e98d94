/*
 * Renders a LinearLayout into its parent and styles it, then renders each child into it in list
 * order with the chosen orientation.
 */
package com.dortaro.moca.ui.ristrettoUi.ui;

import android.widget.LinearLayout;

import com.dortaro.moca.ui.ristrettoUi.RistrettoContext;
import com.dortaro.moca.ui.ristrettoUi.RistrettoException;
import com.dortaro.moca.ui.ristrettoUi.style.Style;

import java.util.List;

/**
 * A group of components stacked vertically or horizontally.
 */
public class Container extends View {

    public enum StackOrientation {
        VERTICAL, HORIZONTAL;

        /** "horizontal" (any case) is horizontal; anything else is vertical. */
        public static StackOrientation fromString(String value) {
            // A null or unknown value gives VERTICAL.
            return "horizontal".equalsIgnoreCase(value) ? HORIZONTAL : VERTICAL;
        }
    }

    private final List<View> items;
    private final StackOrientation stackOrientation;

    public Container(RistrettoContext context, String id, List<View> items, Style style, StackOrientation stackOrientation) {
        super(context, id, style);
        this.items = items;
        this.stackOrientation = stackOrientation;
    }

    @Override
    public void render(RistrettoContext context, LinearLayout parentLayout) throws RistrettoException {
        LinearLayout layout = new LinearLayout(parentLayout.getContext());
        // The layout is added with its layout params before the children render, since a child's
        // percentage size resolves against these params; e.g. width "300" at density 2 sets 600
        // px, so a child at "50%" gets 300 px.
        addStyled(layout, parentLayout);
        renderChildViews(context, layout);
    }

    protected void renderChildViews(RistrettoContext context, LinearLayout layout) throws RistrettoException {
        layout.setOrientation(stackOrientation == StackOrientation.HORIZONTAL
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // A child that throws stops the loop, and the children before it stay added.
        for (View item : items) {
            item.render(context, layout);
        }
    }
}
