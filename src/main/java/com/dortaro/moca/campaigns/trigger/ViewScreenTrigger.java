/*
 * Fires while the app shows a named screen: the configured name must equal either the tracker's
 * pretty screen name or its programmatic screen name.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.stateobservers.ScreenTimeTracker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewScreenTrigger extends AutomationTrigger {

	private ScreenTimeTracker screenTracker;
	private final String screenName;
	private final TriggerType triggerType;

	public ViewScreenTrigger(JSONObject campaignTrigger, ScreenTimeTracker screenTracker) throws JSONException {
		
		super(campaignTrigger);
		
		this.screenName = campaignTrigger.getString(MOCA_TRIGGER_EVENT_PARAM_KEY);
		this.screenTracker = screenTracker;
		// The optional "triggerType" text must match a TriggerType constant exactly, for example
		// "Delayed"; any other text makes valueOf throw IllegalArgumentException. A missing key
		// means OnDwell.
		this.triggerType = TriggerType.valueOf(campaignTrigger.optString("triggerType", TriggerType.OnDwell.toString()));
	}

	@Override
	public Status evaluateWithTime(Date currentTime) {
		
		if (!this.screenName.equals(this.screenTracker.getCurrentScreenPrettyName()) 
				&& !this.screenName.equals(this.screenTracker.getCurrentScreenProgrammaticName())) {
			
			return Status.FALSE;
		}
		
		return Status.TRUE;
	}
	
	 @Override
    public boolean isDwell() {
    	return  triggerType.equals(TriggerType.OnDwell);
    }
	
}
