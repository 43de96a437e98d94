/*
 * Fires when the user is inside a beacon region or the beacon reports any known proximity. The
 * beacon is given directly or looked up by its id in the parser index. Each evaluation checks data
 * validity first and then returns UNKNOWN for an unknown state.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterBeaconTrigger extends BaseTrigger {

    public EnterBeaconTrigger(Beacon region) {
        if (region == null) {
            throw new IllegalArgumentException("beacon must not be null");
        }
        this.region = region;
    }

    @Override
    public Status evaluateWithTime(Date timestamp) {
        if (!region.isRegionDataValid()) {
            return Status.FALSE;
        }
        MOCARegionState state = region.getState();
        MOCAProximity proximity = ((Beacon) region).getProximity();
        if (state == MOCARegionState.Unknown) {
            return Status.UNKNOWN;
        }
        // Either condition is enough, so a beacon with a known proximity counts as entered even
        // when its state is not Inside.
        if (state == MOCARegionState.Inside || proximity != MOCAProximity.Unknown) {
            return Status.TRUE;
        }
        return Status.FALSE;
    }

    @Override
    public String getCaption() {
        return String.format("when a user approaches '%s' beacon", region.getName());
    }

    @Override
    public TriggerSource getSource() {
        return new TriggerSource(region);
    }

    public EnterBeaconTrigger(JSONObject json, ParserIndex index) throws JSONException {
        super(json);
        // The beacon must be indexed before this trigger is parsed; an absent beaconId key or an
        // unindexed id throws JSONException.
        region = (Beacon) index.get(json.getString(MOCA_TRIGGER_BEACON_ID_KEY));
        if (region == null) {
            throw new JSONException("Missing beacon");
        }
    }
}
