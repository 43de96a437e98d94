package com.dortaro.moca.ui.ristrettoUi.style.field;

/**
 * A colour style value: "#rrggbb" or "#aarrggbb".
 */
public class Color {
    private final int value;

    public Color(String text) {
        this.value = android.graphics.Color.parseColor(text.trim());
    }

    public int getValue() {
        return value;
    }
}
