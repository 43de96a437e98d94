/*
 * Decides whether the user counts as inside a zone by combining the zone's region state, its
 * provider and how many of its beacons are in range. Invalid region data gives FALSE and an
 * Unknown state gives UNKNOWN. Otherwise only an inside state gives TRUE, and zones of the default
 * provider also need the configured minimum of beacons in range. The JSON constructor resolves the
 * zone through the ParserIndex and reads that minimum, which defaults to 1.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterZoneTrigger extends BaseTrigger {
	private static final long ZONE_ENTER_DELAY_MILIS = 0;

    /**
     * Kept at 1 or more by the JSON constructor; the Zone constructor leaves it at 0, so a zone
     * built that way is not held back by the beacon count when the count is not negative.
     */
    private int _minBeaconsInRange;

	public EnterZoneTrigger(Zone region) {
		this.region = region;
	}
	
	@Override
	public Status evaluateWithTime(Date currentTime) {

		if (!region.isRegionDataValid()) {
			return Trigger.Status.FALSE;
		}

		MOCARegionState currentRegionState = region.getState();

		if(currentRegionState == MOCARegionState.Unknown){
			return Trigger.Status.UNKNOWN;
		}
		
		boolean inside = currentRegionState == MOCARegionState.Inside;
		
		Zone zone = (Zone)this.region;

		int beaconsInRange = zone.getBeaconsInRange();

        MLog.v("ZONE " + this.region.getName() + ": " + ((inside)?"INSIDE":"OUTSIDE"));
        String provider = zone.getProvider();

        // A null provider is treated as MOCA, so such zones get the beacon-count rule below.
        provider = provider == null?"MOCA": provider;

        if(inside && provider.equals("MOCA") && beaconsInRange < _minBeaconsInRange  ) {
            MLog.v("Currently seen " + beaconsInRange + ". At least " + _minBeaconsInRange + " beacons are required to be in range in order to trigger the experience.");
            return Status.FALSE;
        }

        // NAO zones trigger on the region state alone
        if(provider.equals("NAO")){
            return inside ? Status.TRUE : Status.FALSE;
        }

		// Reached by every provider other than NAO. With a minimum of 2, being inside with 3
		// beacons gives TRUE, while being inside with 1 beacon or any outside state gives FALSE.
		boolean enterEvent = (inside && beaconsInRange >= _minBeaconsInRange);

        if(enterEvent){
            return Status.TRUE;
        }else{
            return Status.FALSE;
        }
	}

	@Override
	public String getCaption() {
		return String.format("when a user enters %s zone", this.region.getName());
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(region);
	}
	
	public MOCAZone getZone() {
		return (MOCAZone)region;
	}
	
	public EnterZoneTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		this.region = (Zone) parserIndex.get(triggerModel.getString(MOCA_TRIGGER_ZONE_ID_KEY));
        _minBeaconsInRange = triggerModel.optInt(MOCA_TRIGGER_MIN_BEACONS_IN_RANGE,1);

        // Values below 1, such as 0 or -3, are logged and replaced by 1, and parsing goes on.
        if(_minBeaconsInRange < 1){
            MLog.e("Enter Zone Trigger. Invalid Trigger settings. Minimum beacons in range allowed is 1 found: " +_minBeaconsInRange + ". Changing to default (1) and continue.");
            _minBeaconsInRange = 1;
        }

		if (this.region == null) {
			throw new JSONException("Missing zone");
		}
	}

}
