package com.dortaro.moca.campaigns;

import com.dortaro.moca.campaigns.action.content.MOCANotification;

/**
 * Represents an action that may be fired up by MOCA as a result of processing a trigger.
 */
public interface MOCAAction {

    String getActionId(); //The identifier of the action.

    String getCampaignId(); //The identifier of the campaign that defined the action.

    String getCaption(); //The caption of the action.

    /**
     * Typed as Object, so callers must check its runtime type before use.
     */
    Object getContent(); //The action content

    MOCANotification getLocalNotification();
}
