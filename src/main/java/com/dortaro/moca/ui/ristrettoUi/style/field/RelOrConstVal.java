package com.dortaro.moca.ui.ristrettoUi.style.field;

/**
 * A size: a percentage of the parent ("50%") or a constant in dp ("120").
 */
public class RelOrConstVal {
    private final boolean relative;
    private final double value;

    public RelOrConstVal(String text) {
        String t = text.trim();
        this.relative = t.endsWith("%");
        this.value = Double.parseDouble(relative ? t.substring(0, t.length() - 1) : t);
    }

    /** Pixels for a parent of the given size (pixels) and screen density. */
    public int resolve(int parentPixels, float density) {
        return (int) Math.round(relative ? parentPixels * value / 100 : value * density);
    }
}
