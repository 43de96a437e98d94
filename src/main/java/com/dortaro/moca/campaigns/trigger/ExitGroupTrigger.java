/*
 * Fires while the user is outside a region group: the group's current state maps Unknown to
 * UNKNOWN, Outside to TRUE and every other state to FALSE. The group is passed in or looked up by
 * id in a ParserIndex, and a missing id becomes a JSONException that names it.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCARegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitGroupTrigger  extends BaseTrigger {

	private final RegionGroup regionGroup;
	
	public ExitGroupTrigger(RegionGroup regionGroup) {
		this.regionGroup = regionGroup;
	}

	@Override
	public Status evaluateWithTime(Date currentTime) {
		
		MOCARegionState currentState = regionGroup.getCurrentState();

        if(currentState == MOCARegionState.Unknown) {
            return Status.UNKNOWN;
        }

        return currentState == MOCARegionState.Outside ? Status.TRUE: Status.FALSE;
	}

	@Override
	public String getCaption() {
		return String.format("when a user exists %s group", this.regionGroup.getName());
	}
	
	@Override
	public Collection<String> getResourceKeys() {
		// Builds a fresh list with one resource key per region in the group, in the group's
		// iteration order. An empty group gives an empty list, and duplicate keys are kept.
		Collection<String> resourceKeys = new ArrayList<String>();
		for (MOCARegion region : this.regionGroup.getRegions()) {
			resourceKeys.add(region.getResourceKey());
		}
		return resourceKeys;
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(regionGroup);
	}
	
	public ExitGroupTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		final String groupId = triggerModel.getString(MOCA_TRIGGER_GROUP_KEY);
		this.regionGroup = (RegionGroup) parserIndex.get(groupId);
		if (this.regionGroup == null) {
			throw new JSONException("Missing group " + groupId);
		}
	}

}
