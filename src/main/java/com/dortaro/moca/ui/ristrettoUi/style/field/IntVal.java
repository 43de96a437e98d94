package com.dortaro.moca.ui.ristrettoUi.style.field;

/**
 * A whole-number style value, in dp.
 */
public class IntVal {
    private final int value;

    public IntVal(String text) {
        this.value = (int) Double.parseDouble(text.trim());
    }

    public int getValue() {
        return value;
    }
}
