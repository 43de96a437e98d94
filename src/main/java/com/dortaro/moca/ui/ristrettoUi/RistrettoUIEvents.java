/*
 * Holds a button's event callbacks. onClick calls the click handler when one is set and does
 * nothing otherwise; a later setOnClickEvent replaces the earlier handler.
 */
package com.dortaro.moca.ui.ristrettoUi;

import androidx.arch.core.util.Function;

import com.dortaro.moca.ui.ristrettoUi.ui.View;

public class RistrettoUIEvents {
    private Function<View, Void> onClickEvent;
    private RistrettoContext ristrettoContext;

    public RistrettoUIEvents(RistrettoContext ristrettoContext) {
        this.ristrettoContext = ristrettoContext;
    }

    public void onClick(View originView) {
        if(onClickEvent == null) {
            return;
        }

        onClickEvent.apply(originView);
    }

    public void setOnClickEvent(Function<View, Void> onClickEvent) {
        this.onClickEvent = onClickEvent;
    }
}
