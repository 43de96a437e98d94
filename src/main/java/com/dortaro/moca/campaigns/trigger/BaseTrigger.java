package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.TriggerListener;

import java.util.Date;

import org.json.JSONObject;

/**
 * This Class contain useful method and constants that can be used by other Trigger.
 * Concrete trigger can directly inherit by this class that offer a default implementation of most
 * of the method needed by the Trigger contract.
 */
public abstract class BaseTrigger extends Trigger {

    public static final String MOCA_TRIGGER_GROUP_KEY = "groupId";

    public static final String MOCA_TRIGGER_PROXIMITY_KEY = "proximity";

    public static final String MOCA_TRIGGER_PLACE_ID_KEY = "placeId";

    public static final String MOCA_TRIGGER_BEACON_ID_KEY = "beaconId";

    public static final String MOCA_TRIGGER_EVENT_PARAM_KEY = "param";

    public static final String MOCA_TRIGGER_ACCURACY_KEY = "accuracy";

    public static final String MOCA_TRIGGER_DELAY_MS = "delayMs";

    public static final String MOCA_TRIGGER_ZONE_ID_KEY = "zoneId";

    public static final String MOCA_TRIGGER_COMPOSITE_LIST_KEY = "list";

    public static final String MOCA_TRIGGER_MIN_BEACONS_IN_RANGE = "minBeaconsInRange";

    public static final String MOCA_TRIGGER_CUSTOM_ATTR_KEY = "customAttribute";

    public static final String MOCA_TRIGGER_EVENT_VERB_KEY = "verb";

    public TriggerListener _listener;
    /**
     * Defaults to 0 when built without JSON.
     */
    public long _delayMs = 0;

    public BaseTrigger(JSONObject json) {
        // optInt yields 0 when "delayMs" is absent or not numeric, and the value is limited to the
        // int range.
        _delayMs = json.optInt(MOCA_TRIGGER_DELAY_MS);
    }

    public BaseTrigger(){}

    @Override
    public Status evaluateWithTime(Date timestamp) {
        // Triggers that do not override this never fire.
        return Status.FALSE;
    }

    @Override
    public long getDelayMs() {
        return _delayMs;
    }

    @Override
    public TriggerListener getTriggerListener() {
        return _listener;
    }

    @Override
    public void setTriggerListener(TriggerListener listener) {
        _listener = listener;
    }

    @Override
    public TriggerSource getSource() {
        // A new, empty source on every call.
        return new TriggerSource();
    }
}
