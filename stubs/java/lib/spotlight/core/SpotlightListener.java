/*
 * Stand-in for takusemba Spotlight 1.x: told when a tutorial starts and when it ends.
 */
package lib.spotlight.core;

public interface SpotlightListener {

    void onStarted();

    void onEnded();
}
