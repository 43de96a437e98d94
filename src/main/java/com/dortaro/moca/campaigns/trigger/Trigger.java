/*
 * Abstract base for campaign triggers: each evaluates to a three-valued Status at a given time,
 * describes itself with a caption and a TriggerSource, and exposes a listener and a delay. The
 * public region field supplies the data that subclasses evaluate.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.TriggerListener;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public abstract class Trigger {
	
	public enum Status {
		TRUE, FALSE, UNKNOWN
	} 
	
	//object to use to provide data to the condition evaluation
	public Region region;
	
	public abstract Status evaluateWithTime(Date currentTime);

	public abstract void setTriggerListener(TriggerListener triggerListener);
	
	public abstract TriggerListener getTriggerListener();
	
	public abstract long getDelayMs();
	
	public abstract String getCaption();
	
	public abstract TriggerSource getSource();
	
	public Collection<String> getResourceKeys() {
		
		if (this.region == null) {
			
			MLog.wtf("Trigger region is null! This is a bug. If you see this message please file a bug report to support@vendor.example. ");
			return Collections.singleton("");
		}
		
		return Collections.singleton(this.region.getResourceKey());
	}
	
	public enum TriggerType {
    	OnEvent,	// immediate
    	Delayed,
    	OnDwell
	}
	
	public boolean isDwell() {
		return true;
	}
	
	/**
	 * Dwell is checked before delay. Because isDwell returns true here, a subclass must override
	 * it to reach Delayed (a delay above 0) or OnEvent.
	 */
	public TriggerType getTriggerType() {
		if (isDwell()) {
			return TriggerType.OnDwell;
		}
		else if (getDelayMs() > 0) {
			return TriggerType.Delayed;
		}
		else {
			return TriggerType.OnEvent;
		}
	}
	
}
