/*
 * Reports TRUE once a beacon's measured accuracy distance is above a threshold, treating that as
 * the user having moved away from it. Invalid region data gives FALSE, and the directly built
 * trigger rejects a null beacon.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;

import java.util.Date;

public class ExitBeaconRangeWithAccuracyTrigger extends BaseTrigger {
	
	private double _accuracyThreshold = 1.0;
	
	public ExitBeaconRangeWithAccuracyTrigger(Beacon beacon, double accuracyThreshold) {
		
		if (beacon == null)
			throw new IllegalArgumentException("beacon must not be null");
		
		this.region = beacon;
		_accuracyThreshold = accuracyThreshold;
	}
	
	@Override
	public Status evaluateWithTime(Date currentTime) {

		if (!this.region.isRegionDataValid()) {
			return Trigger.Status.FALSE;
		}

		MOCABeacon beacon = (Beacon)this.region;
		
		MOCAProximity proximity = beacon.getProximity();
		double beaconAccuracy = beacon.getAccuracy();
		
		// An Unknown proximity or an accuracy of 0 or less gives FALSE, so a missing reading does
		// not count as leaving. With a threshold of 1.0, an accuracy of 2.5 gives TRUE and 0.8
		// gives FALSE.
		boolean beaconAccuracyOk = proximity != MOCAProximity.Unknown && beaconAccuracy > 0.0 && beacon.getAccuracy() > _accuracyThreshold;

		Status status;
		
		status = beaconAccuracyOk ? Status.TRUE : Status.FALSE;
		
		return status;
	}

	@Override
	public String getCaption() {
		return String.format("when a user leaves '%s' beacon %.2f m proximity", this.region.getName(), this._accuracyThreshold);
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(region);
	}
}
