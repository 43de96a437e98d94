/*
 * Supplies the baseline Style that each parsed element's own "style" object is layered over: white
 * background, zero corner radius, full width and height, a zero-width white stroke and black text.
 */
package com.dortaro.moca.ui.ristrettoUi;

import com.dortaro.moca.ui.ristrettoUi.style.Style;
import com.dortaro.moca.ui.ristrettoUi.style.field.BorderRadius;
import com.dortaro.moca.ui.ristrettoUi.style.field.Color;
import com.dortaro.moca.ui.ristrettoUi.style.field.IntVal;
import com.dortaro.moca.ui.ristrettoUi.style.field.RelOrConstVal;

public class DefaultStyle extends Style {
    public DefaultStyle() {
        super(null);

        this.background = new Color("#ffffff");
        this.borderRadius = new BorderRadius("0");

        this.height = new RelOrConstVal("100%");
        this.width = new RelOrConstVal("100%");

        this.strokeColor = new Color("#ffffff");
        this.strokeWidth = new IntVal("0");

        this.fontColor = new Color("#000000");
    }
}
