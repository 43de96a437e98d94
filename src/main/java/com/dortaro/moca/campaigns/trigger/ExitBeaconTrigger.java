/*
 * Fires when the user is not inside a given beacon's region: invalid region data gives FALSE, an
 * Unknown state gives UNKNOWN, Inside gives FALSE and any other state gives TRUE. The beacon comes
 * either from the direct constructor, which rejects null, or from a ParserIndex lookup by the
 * model's beacon id.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.MOCARegionState;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitBeaconTrigger extends BaseTrigger {
	
	public ExitBeaconTrigger(Beacon beacon) {
		
		if (beacon == null)
			throw new IllegalArgumentException("beacon must not be null");
		
		this.region = beacon;
	}
	
	@Override
	public Status evaluateWithTime(Date currentTime) {
		
		if (!this.region.isRegionDataValid()) {
			return Trigger.Status.FALSE;
		}
		
		MOCARegionState currentRegionState = this.region.getState();

		if(currentRegionState == MOCARegionState.Unknown){
			return Trigger.Status.UNKNOWN;
		}

		// Any state other than Inside, such as Outside or JustWentOutside, counts as exited. No
		// earlier Inside state is required here, unlike the zone and place exit triggers.
		return currentRegionState == MOCARegionState.Inside ? Trigger.Status.FALSE: Trigger.Status.TRUE;
		

	}

	@Override
	public String getCaption() {
		return String.format("when a user leaves '%s' beacon", this.region.getName());
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(region);
	}
	
	public ExitBeaconTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		this.region = (Beacon) parserIndex.get(triggerModel.getString(MOCA_TRIGGER_BEACON_ID_KEY));
		if (this.region == null) {
			throw new JSONException("Missing beacon");
		}
	}
}
