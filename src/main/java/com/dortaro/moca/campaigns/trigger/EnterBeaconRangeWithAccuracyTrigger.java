/*
 * Fires when a beacon reports a known proximity and an accuracy at or below a threshold, which the
 * caption shows as metres. Each evaluation reads the beacon's validity, state, proximity and
 * accuracy afresh, returning UNKNOWN while the state is unknown.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;

import java.util.Date;

/**
 * This trigger consider the enter of the beacon in proximity
 */
public class EnterBeaconRangeWithAccuracyTrigger extends BaseTrigger {

    /**
     * The constructor always overwrites this default with its argument.
     */
    private double _accuracyThreshold = 1.0;

    public EnterBeaconRangeWithAccuracyTrigger(Beacon region, double accuracyThreshold) {
        if (region == null) {
            throw new IllegalArgumentException("beacon must not be null");
        }
        this.region = region;
        this._accuracyThreshold = accuracyThreshold;
    }

    @Override
    public Status evaluateWithTime(Date timestamp) {
        if (!region.isRegionDataValid()) {
            return Status.FALSE;
        }
        MOCARegionState state = region.getState();
        // The cast holds because the constructor only accepts a Beacon.
        MOCABeacon beacon = (Beacon) region;
        MOCAProximity proximity = beacon.getProximity();
        if (state == MOCARegionState.Unknown) {
            return Status.UNKNOWN;
        }
        // Both conditions are needed: with threshold 1.0, an accuracy of 0.8 gives TRUE only if
        // the proximity is known, and an accuracy of 1.2 gives FALSE either way.
        if (proximity != MOCAProximity.Unknown && beacon.getAccuracy() <= this._accuracyThreshold) {
            return Status.TRUE;
        }
        return Status.FALSE;
    }

    @Override
    public String getCaption() {
        return String.format("when a user is closer than %.2f m to '%s' beacon", this._accuracyThreshold, region.getName());
    }

    @Override
    public TriggerSource getSource() {
         return new TriggerSource(region);
    }
}
