/*
 * Defines what every campaign action provides: firing for a reason and a triggering bus event,
 * reporting whether it fired, and finding the experience it belongs to.
 */
package com.dortaro.moca.campaigns.action;

import com.dortaro.moca.campaigns.MOCAAction;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.eventbus.BusEvent;

public interface Action extends MOCAAction {

    /**
     * Callback registered on the library context; CustomAction passes its handler's return value
     * through as its own fire result, so false means nothing is tracked.
     */
    interface CustomActionHandler {
        boolean performCustomAction(Experience experience, String customValue);
    }

    /**
     * @return true if the action was fired.
     */
    boolean fire(FireReason reason, BusEvent event);

    Experience getExperience();

    @Override
    String getActionId();
}
