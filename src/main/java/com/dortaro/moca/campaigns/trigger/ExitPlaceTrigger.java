/*
 * Detects the move out of a place by comparing its previous and current states, and marks the
 * place as JustWentOutside when the exit is seen. Evaluation returns FALSE for invalid data and
 * UNKNOWN for an Unknown current state. It returns TRUE only when the previous state was Inside
 * and the current one is Outside or JustWentOutside.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.Place;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitPlaceTrigger extends BaseTrigger {
	public ExitPlaceTrigger(Place region) {
		this.region = region;
	}
	
	@Override
	public Status evaluateWithTime(Date currentTime) {
		if (!region.isRegionDataValid()) {
			return Trigger.Status.FALSE;
		}
		
		MOCARegionState previousRegionState = ((Place)region).getPreviousState();
		MOCARegionState currentRegionState = region.getState();

		if(currentRegionState == MOCARegionState.Unknown){
			return Trigger.Status.UNKNOWN;
		}
		
		// if previous state was inside and transitions to outside,
		// we store JustWentOutside
		
		Status result = Status.FALSE;

		if (previousRegionState == MOCARegionState.Inside) {
			
			if (currentRegionState == MOCARegionState.Outside 
				|| currentRegionState == MOCARegionState.JustWentOutside)  {
				// Evaluation changes the shared Place itself: on TRUE its current state is
				// overwritten, so any other code reading that place then sees JustWentOutside.
				result = Status.TRUE;
				
				((Place)region).setCurrentState(MOCARegionState.JustWentOutside);
			}
		}
		return result;
	}
	
	@Override
	public String getCaption() {
		return String.format("when a user exists %s place", this.region.getName());
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(region);
	}
	
	public ExitPlaceTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		this.region = (Place) parserIndex.get(triggerModel.getString(MOCA_TRIGGER_PLACE_ID_KEY));
		if (this.region == null) {
			throw new JSONException("Missing place");
		}
	}
}
