package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.MOCAInstance;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Evaluates to true when Application is in its first three runs
 */

public class AppInstallTrigger extends AutomationTrigger {

    public AppInstallTrigger(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public Status evaluateWithTime(Date timestamp) {
        if (!MOCA.initialized()) {
            return Status.FALSE;
        }

        MOCAInstance mocaInstance = MOCA.getLibContext().getInstance();
        if (mocaInstance == null) {
            return Status.FALSE;
        }

        long sessionNumber = mocaInstance.getSessionNumber();

        // Session numbers up to 3 give TRUE. For example, session 3 gives TRUE and session 4 gives
        // FALSE.
        return (sessionNumber <= 3L) ? Status.TRUE : Status.FALSE;
    }

    /**
     * This trigger is not a dwell trigger
     * @return false
     */
    @Override
    public boolean isDwell() {
        return false;
    }
}
