package com.dortaro.moca.ui.ristrettoUi.style.field;

/**
 * Corner radius of a view, in dp.
 */
public class BorderRadius extends IntVal {
    public BorderRadius(String text) {
        super(text);
    }
}
