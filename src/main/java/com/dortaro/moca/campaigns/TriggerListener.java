package com.dortaro.moca.campaigns;

import com.dortaro.moca.campaigns.trigger.Trigger;

/**
 * Interface to implement in case you need to receive a notification on a trigger.
 */
public interface TriggerListener {
    /**
     * Called each time a trigger is fired by MOCA.
     * @param trigger the trigger that created the action.
     * @param inputSignal signal used to create the action.
     */
    void triggerDidFired(Trigger trigger, Object inputSignal);
}
