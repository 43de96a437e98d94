/*
 * Fires a campaign trigger while the user is inside a region group: evaluation reads the group's
 * current state and reports TRUE only for Inside, so an Unknown group state gives FALSE rather
 * than UNKNOWN. The group is passed in directly or looked up by id in a ParserIndex while a
 * trigger JSON model is parsed.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterRegionGroupTrigger extends BaseTrigger {

	private final RegionGroup regionGroup;
	
	public EnterRegionGroupTrigger(RegionGroup regionGroup) {
		this.regionGroup = regionGroup;
	}

	@Override
	public Status evaluateWithTime(Date currentTime) {
		MOCARegionState currentState = regionGroup.getCurrentState();
		return  currentState == MOCARegionState.Inside ? Trigger.Status.TRUE :  Trigger.Status.FALSE;
	}

	@Override
	public String getCaption() {
		return String.format("when a user enters %s group", this.regionGroup.getName());
	}

	public MOCARegionGroup getGroup() {
		return this.regionGroup;
	}
	
	@Override
	public Collection<String> getResourceKeys() {
		// Reports only the group's own resource key, whereas the exit-group trigger lists one key
		// per member region.
		return Collections.singleton(this.regionGroup.getResourceKey());
	}
	
	@Override
	public TriggerSource getSource() {
		return new TriggerSource(regionGroup);
	}
	
	public EnterRegionGroupTrigger(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		super(triggerModel);
		final String groupId = triggerModel.getString(MOCA_TRIGGER_GROUP_KEY);
		this.regionGroup = (RegionGroup) parserIndex.get(groupId);
		// A lookup that finds nothing returns null, which becomes a JSONException naming the
		// missing id.
		if (this.regionGroup == null) {
			throw new JSONException("Missing group " + groupId);
		}
	}

}
