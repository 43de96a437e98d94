package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composite trigger is composed by several other triggers and evaluates to true when all basic
 * triggers evaluates to true.
 */

public class CompositeTrigger extends BaseTrigger {

    private List<Trigger> _triggers = new LinkedList<Trigger>();

    public CompositeTrigger() {
    }

    public void addTrigger(Trigger trigger) {
        _triggers.add(trigger);
    }

    /**
     * Composite trigger evaluates to TRUE when all basic triggers evaluate to TRUE
     * and a listener is set
     */
    @Override
    public Status evaluateWithTime(Date timestamp) {
        // Without a listener the result is FALSE even when all children are TRUE.
        if (_listener != null) {
            for (Trigger trigger : _triggers) {
                // The first child that is not TRUE, including UNKNOWN, stops evaluation with
                // FALSE.
                if (trigger.evaluateWithTime(timestamp) != Status.TRUE) {
                    return Status.FALSE;
                }
            }
            // A composite with no children, possible through the no-arg constructor and
            // addTrigger(), is TRUE once a listener is set.
            return Status.TRUE;
        }
        return Status.FALSE;
    }

    @Override
    public String getCaption() {
        return "composite trigger";
    }

    public CompositeTrigger(JSONObject json, ParserIndex index) throws JSONException {
        super(json);

        // getJSONArray throws when "list" is missing. An empty list is rejected as well.
        JSONArray array = json.getJSONArray(MOCA_TRIGGER_COMPOSITE_LIST_KEY);
        if (array.length() == 0) {
            throw new JSONException("Missing trigger array");
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject triggerJSON = array.getJSONObject(i);
            // Children are parsed with the same index, so the regions they reference must already
            // be added.
            Trigger trigger = TriggerFactory.triggerFromJson(triggerJSON, index);
            _triggers.add(trigger);
        }
    }
}
