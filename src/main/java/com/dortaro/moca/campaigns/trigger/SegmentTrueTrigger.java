/*
 * Builds an automation trigger from a campaign trigger JSON whose evaluation returns TRUE whatever
 * time is passed in.
 */
package com.dortaro.moca.campaigns.trigger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentTrueTrigger extends AutomationTrigger {

	public SegmentTrueTrigger(JSONObject campaignTrigger) throws JSONException {
		super(campaignTrigger);
	}

	@Override
	public Status evaluateWithTime(Date currentTime) {
		
		return Status.TRUE;
	}
}
