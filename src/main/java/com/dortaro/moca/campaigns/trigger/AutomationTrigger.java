/*
 * Base for triggers identified by an event verb, taken from JSON or passed in; subclasses supply
 * evaluation, and the verb is both the caption text and the only resource key.
 */
package com.dortaro.moca.campaigns.trigger;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trigger for Automation components. Automation triggers are referenced in Journeys
 */
public abstract class AutomationTrigger extends BaseTrigger {

    private final String verb;

    /**
     * Only the no-argument base constructor runs here, so the delay keeps its default of zero.
     */
    public AutomationTrigger(String verb) {
        this.verb = verb;
    }

    @Override
    public abstract Status evaluateWithTime(Date timestamp);

    @Override
    public String getCaption() {
        return String.format("event trigger with verb %s", verb);
    }

    @Override
    public TriggerSource getSource() {
        // Returns null instead of the base class's empty source.
        return null;
    }

    @Override
    public Collection<String> getResourceKeys() {
        return Collections.singleton(verb);
    }

    public AutomationTrigger(JSONObject json) throws JSONException {
        super(json);
        // getString throws JSONException when the verb key is absent, so parsing fails rather than
        // storing a null verb.
        verb = json.getString(MOCA_TRIGGER_EVENT_VERB_KEY);
    }
}
