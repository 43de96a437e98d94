/*
 * Fires when a beacon's current proximity is at or within a required level. The beacon and level
 * come either from the constructor or from JSON, with the beacon's id resolved through the parser
 * index. Each evaluation reads the beacon's live data validity, state and proximity, and returns
 * UNKNOWN while the state is unknown.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterBeaconRangeTrigger extends BaseTrigger {

    private final Beacon region;

    private final MOCAProximity _proximity;

    public EnterBeaconRangeTrigger(Beacon region, MOCAProximity proximity) {
        if (region == null) {
            throw new IllegalArgumentException("beacon must not be null");
        }
        // Unknown is refused as the target level, so every trigger built this way compares against
        // a concrete level.
        if (proximity.equals(MOCAProximity.Unknown)) {
            throw new IllegalArgumentException("Proximitycannot be \"Unknown\"");
        }

        this.region = region;
        _proximity = proximity;
    }

    @Override
    public Status evaluateWithTime(Date timestamp) {
        // Data validity is checked before state, so invalid data gives FALSE even when the state
        // is also unknown.
        if (!region.isRegionDataValid()) {
            return Status.FALSE;
        }
        MOCAProximity proximity = region.getProximity();
        MOCARegionState state = region.getState();
        if (state == MOCARegionState.Unknown) {
            return Status.UNKNOWN;
        }
        // The comparison uses the enum's numeric values: the trigger is TRUE whenever the current
        // value is less than or equal to the target's.
        if (proximity.getValue() <= _proximity.getValue()) {
            return Status.TRUE;
        }
        return Status.FALSE;
    }

    @Override
    public String getCaption() {
        return String.format("when a user approaches '%s' beacon (%s)", region.getName(), _proximity.name());
    }

    public MOCAProximity getProximity() {
        return _proximity;
    }

    @Override
    public TriggerSource getSource() {
         return new TriggerSource(region);
    }

    public EnterBeaconRangeTrigger(JSONObject json, ParserIndex index) throws JSONException {
        super(json);
        // The beacon must already be in the index; an absent beaconId key or an unindexed id
        // throws JSONException.
        region = (Beacon) index.get(json.getString(MOCA_TRIGGER_BEACON_ID_KEY));
        if (region == null) {
            throw new JSONException("Missing beacon");
        }
        _proximity = MOCAProximity.fromString(json.optString(MOCA_TRIGGER_PROXIMITY_KEY, null));
    }
}
