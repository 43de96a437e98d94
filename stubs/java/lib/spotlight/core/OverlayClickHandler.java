/*
 * Stand-in for takusemba Spotlight 1.x: a tap on the dim layer closes the current target.
 */
package lib.spotlight.core;

import android.view.View;

public class OverlayClickHandler implements View.OnClickListener {

    private final Spotlight spotlight;

    public OverlayClickHandler(Spotlight spotlight) {
        this.spotlight = spotlight;
    }

    @Override
    public void onClick(View v) {
        spotlight.next();
    }
}
