/*
 * Holds optional visual properties parsed from JSON name/value pairs and resolves each one through
 * a chain of reference styles. addProp parses text into typed values, and each getter returns the
 * style's own value when it is set, or else asks the reference, which can defer to its own
 * reference in turn; null comes back only when no style in the chain sets the property. Reading
 * the public fields directly skips that fallback.
 */
package com.dortaro.moca.ui.ristrettoUi.style;

import com.dortaro.moca.ui.ristrettoUi.style.field.BorderRadius;
import com.dortaro.moca.ui.ristrettoUi.style.field.Color;
import com.dortaro.moca.ui.ristrettoUi.style.field.IntVal;
import com.dortaro.moca.ui.ristrettoUi.style.field.RelOrConstVal;
import com.dortaro.moca.utils.logger.MLog;

/**
 * The look of a view. A value left unset is taken from the reference style.
 */
public class Style {
    /**
     * The fallback for unset values; null ends the chain.
     */
    private final Style reference;

    public Color background;
    public BorderRadius borderRadius;
    public RelOrConstVal height;
    public RelOrConstVal width;
    public Color strokeColor;
    public IntVal strokeWidth;
    public Color fontColor;

    public Style(Style reference) {
        this.reference = reference;
    }

    /** Sets a value by its JSON name; an unknown name or a malformed value is logged and ignored. */
    public void addProp(String name, String value) {
        // Any RuntimeException from parsing, or from a null name or value, is logged and the
        // earlier value of that property stays; e.g. strokeWidth "2.7" is stored as 2, while "abc"
        // only logs.
        try {
            switch (name) {
                case "background": background = new Color(value); break;
                case "borderRadius": borderRadius = new BorderRadius(value); break;
                case "height": height = new RelOrConstVal(value); break;
                case "width": width = new RelOrConstVal(value); break;
                case "strokeColor": strokeColor = new Color(value); break;
                case "strokeWidth": strokeWidth = new IntVal(value); break;
                case "fontColor": fontColor = new Color(value); break;
                default: MLog.w("Unsupported style property " + name);
            }
        } catch (RuntimeException e) {
            MLog.w("Invalid value '" + value + "' for style property " + name);
        }
    }

    /**
     * Each getter follows this pattern: a non-null own value wins, and with no reference the own
     * value, possibly null, is returned.
     */
    public Color getBackground() { return background != null || reference == null ? background : reference.getBackground(); }

    public BorderRadius getBorderRadius() { return borderRadius != null || reference == null ? borderRadius : reference.getBorderRadius(); }

    public RelOrConstVal getHeight() { return height != null || reference == null ? height : reference.getHeight(); }

    public RelOrConstVal getWidth() { return width != null || reference == null ? width : reference.getWidth(); }

    public Color getStrokeColor() { return strokeColor != null || reference == null ? strokeColor : reference.getStrokeColor(); }

    public IntVal getStrokeWidth() { return strokeWidth != null || reference == null ? strokeWidth : reference.getStrokeWidth(); }

    public Color getFontColor() { return fontColor != null || reference == null ? fontColor : reference.getFontColor(); }
}
