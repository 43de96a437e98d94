/*
 * Turns a trigger JSON model into a concrete Trigger. triggerFromJson reads the "@type" field,
 * matches it case-insensitively against the known type names and passes the model and the
 * ParserIndex to the matching constructor, which resolves the referenced place, zone, beacon or
 * group. Event triggers go through a second dispatch on the event verb, which builds automation
 * triggers without the index. An unrecognised type or verb raises JSONException, and so does a
 * missing "@type" key, through getString.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.core.AutomationEvent;
import com.dortaro.moca.stateobservers.ScreenTimeTracker;

import org.json.JSONException;
import org.json.JSONObject;

public final class TriggerFactory {

	private final static String MOCA_TRIGGER_TYPE_KEY = "@type";
	
	private final static String MOCA_TRIGGER_TYPE_ENTER_PLACE = "EnterPlaceTrigger";
	private final static String MOCA_TRIGGER_TYPE_EXIT_PLACE = "ExitPlaceTrigger";
	
	private final static String MOCA_TRIGGER_TYPE_ENTER_ZONE = "EnterZoneTrigger";
	private final static String MOCA_TRIGGER_TYPE_EXIT_ZONE = "ExitZoneTrigger";
	
	private final static String MOCA_TRIGGER_TYPE_BEACON_PROXIMITY = "BeaconProximityTrigger";
	private final static String MOCA_TRIGGER_TYPE_ENTER_BEACON = "EnterBeaconTrigger";
	private final static String MOCA_TRIGGER_TYPE_EXIT_BEACON = "ExitBeaconTrigger";
	
	private final static String MOCA_TRIGGER_TYPE_ENTER_GROUP = "EnterGroupTrigger";
	private final static String MOCA_TRIGGER_TYPE_EXIT_GROUP = "ExitGroupTrigger";
	
	private final static String MOCA_TRIGGER_TYPE_EVENT = "EventTrigger";
	private final static String MOCA_TRIGGER_TYPE_CUSTOM = "CustomTrigger";
	private final static String MOCA_TRIGGER_TYPE_COMPOSITE = "CompositeTrigger";

	
	
	private static Trigger automationTriggerForJson(JSONObject campaignTrigger) throws JSONException {
		// The verb is compared case-sensitively with the names of AutomationEvent entries, unlike
		// the type match below. A missing verb makes getString throw JSONException.
		String param = campaignTrigger.getString(BaseTrigger.MOCA_TRIGGER_EVENT_VERB_KEY);
		
		if (param.equals(AutomationEvent.APP_INSTALL_EVENT.getName())) {	
			return new AppInstallTrigger(campaignTrigger);
    	} 
		else if (param.equals(AutomationEvent.SEGMENT_IS_TRUE.getName())) {	
			return new SegmentTrueTrigger(campaignTrigger);
		} 
		else if (param.equals(AutomationEvent.MOCA_TRIGGER_TYPE_VIEW_SCREEN.getName())) {	
			
			// View-screen triggers need the library's screen tracker, which comes from the global
			// library context cast to MOCA.LibContext.
			ScreenTimeTracker screenTimeTracker = ((MOCA.LibContext) MOCA.getLibContext()).getScreenTracker();
			
			return new ViewScreenTrigger(campaignTrigger, screenTimeTracker);
		}
		else {
			throw new JSONException("Unsupported AutomationTrigger " + param);
		}
	}
	
	public static Trigger triggerFromJson(JSONObject triggerModel, ParserIndex parserIndex) throws JSONException {
		final String triggerType = triggerModel.getString(MOCA_TRIGGER_TYPE_KEY);
		// Because equalsIgnoreCase is used, "enterplacetrigger" and "EnterPlaceTrigger" select the
		// same branch.
		if (MOCA_TRIGGER_TYPE_ENTER_PLACE.equalsIgnoreCase(triggerType)) {
			return new EnterPlaceTrigger(triggerModel, parserIndex);
		}
		else if (MOCA_TRIGGER_TYPE_EXIT_PLACE.equalsIgnoreCase(triggerType)) {
			return new ExitPlaceTrigger(triggerModel, parserIndex);  
		}		
		else if (MOCA_TRIGGER_TYPE_ENTER_ZONE.equalsIgnoreCase(triggerType)) {
			return new EnterZoneTrigger(triggerModel, parserIndex);
		}
		else if (MOCA_TRIGGER_TYPE_EXIT_ZONE.equalsIgnoreCase(triggerType)) {
			return new ExitZoneTrigger(triggerModel, parserIndex);  
		}		
		else if (MOCA_TRIGGER_TYPE_ENTER_BEACON.equalsIgnoreCase(triggerType)) {
			return new EnterBeaconTrigger(triggerModel, parserIndex);  
		}
		else if (MOCA_TRIGGER_TYPE_EXIT_BEACON.equalsIgnoreCase(triggerType)) {
			return new ExitBeaconTrigger(triggerModel, parserIndex);  
		}
		else if (MOCA_TRIGGER_TYPE_BEACON_PROXIMITY.equalsIgnoreCase(triggerType)) {
			return new EnterBeaconRangeTrigger(triggerModel, parserIndex);
		}
		else if (MOCA_TRIGGER_TYPE_ENTER_GROUP.equalsIgnoreCase(triggerType)) {
			return new EnterRegionGroupTrigger(triggerModel, parserIndex);  
		}
		else if (MOCA_TRIGGER_TYPE_EXIT_GROUP.equalsIgnoreCase(triggerType)) {
			return new ExitGroupTrigger(triggerModel, parserIndex);  
		}
		else if (MOCA_TRIGGER_TYPE_EVENT.equalsIgnoreCase(triggerType)) {
			// Event triggers are built without the ParserIndex; their concrete class depends on
			// the event verb.
			return automationTriggerForJson(triggerModel);
		}		
		else if (MOCA_TRIGGER_TYPE_COMPOSITE.equalsIgnoreCase(triggerType)) {
			return new CompositeTrigger(triggerModel, parserIndex);  
		}
		else {
			// The message carries the unmatched type, which makes a bad model easier to trace.
			throw new JSONException("Unsupported trigger type " + triggerType);
		}
	}

}
