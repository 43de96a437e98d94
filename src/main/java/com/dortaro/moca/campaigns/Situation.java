package com.dortaro.moca.campaigns;

/**
 * Represents a situation that may trigger a campaign.
 */
public enum Situation {
    /**
     * Renaming a constant changes the string given by name() and accepted by valueOf().
     */
    Proximity,
    NotificationClicked,
    RemotePushReceived
}
