package com.dortaro.moca.ui;

/**
 * Marks the SDK's screens that are started with the action extras of a campaign or a push
 * (com.dortaro.moca.ui.ACTION_ID and the action's content).
 */
public interface Extras {
}
