/*
 * Detects a zone exit as a transition: TRUE only when the zone's previous state was Inside and its
 * current state is Outside or JustWentOutside, and in that case the zone's current state is set to
 * JustWentOutside. Invalid region data gives FALSE and an Unknown current state gives UNKNOWN. The
 * zone comes from the constructor or from a ParserIndex lookup by zone id.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCAZone;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitZoneTrigger extends BaseTrigger {
	private static final long ZONE_EXIT_DELAY_MILIS = 10000;
	
	public ExitZoneTrigger(Zone region) {
		this.region = region;
	}
	
	@Override
	public Status evaluateWithTime(Date currentTime) {
		if (!region.isRegionDataValid()) {
			return Trigger.Status.FALSE;
		}
		
		MOCARegionState previousRegionState = ((Zone)region).getPreviousState();
		MOCARegionState currentRegionState = region.getState();

		if(currentRegionState == MOCARegionState.Unknown){
			return Trigger.Status.UNKNOWN;
		}
		
		// if previous state was inside and transitions to outside,
		// we store JustWentOutside
		
		boolean result = false;

		// Example: previous Inside and current Outside gives TRUE. Previous Outside with current
		// Outside gives FALSE, and so does previous Inside with current Inside.
		if (previousRegionState == MOCARegionState.Inside) {
			
			if (currentRegionState == MOCARegionState.Outside 
				|| currentRegionState == MOCARegionState.JustWentOutside)  {
				result = true;
				
				((Zone)region).setCurrentState(MOCARegionState.JustWentOutside);
			}
		}
		
		return result ? Trigger.Status.TRUE : Trigger.Status.FALSE;
	}
	
	@Override
	public String getCaption() {
		return String.format("when a user leaves %s zone", this.region.getName());
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(region);
	}
	
	public MOCAZone getZone() {
		return (MOCAZone)region;
	}
	
	public ExitZoneTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		this.region = (Zone) parserIndex.get(triggerModel.getString(MOCA_TRIGGER_ZONE_ID_KEY));
		if (this.region == null) {
			throw new JSONException("Missing zone");
		}
	}
}
