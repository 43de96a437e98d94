/*
 * Stand-in for takusemba Spotlight 1.x: when the fade-in of the spotlight view ends, the tutorial
 * starts.
 */
package lib.spotlight.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SpotlightAnimatorListener extends AnimatorListenerAdapter {

    private final Spotlight spotlight;

    public SpotlightAnimatorListener(Spotlight spotlight) {
        this.spotlight = spotlight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        spotlight.start();
    }
}
