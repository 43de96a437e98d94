/*
 * Fires while the user is inside a place. The place is given directly or resolved from its placeId
 * through the parser index. Evaluation returns FALSE for invalid region data, UNKNOWN for an
 * unknown state, and TRUE only for Inside.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPlaceTrigger extends BaseTrigger {

    public EnterPlaceTrigger(Place region) {
        this.region = region;
    }

    @Override
    public Status evaluateWithTime(Date timestamp) {
        if (!region.isRegionDataValid()) {
            return Status.FALSE;
        }
        MOCARegionState state = region.getState();
        if (state == MOCARegionState.Unknown) {
            return Status.UNKNOWN;
        }
        // Any known state other than Inside gives FALSE.
        if (state == MOCARegionState.Inside) {
            return Status.TRUE;
        }
        return Status.FALSE;
    }

    @Override
    public String getCaption() {
        return String.format("when a user enters %s place", region.getName());
    }

    /**
     * The cast relies on region holding the Place set by a constructor.
     */
    public MOCAPlace getPlace() {
        return (MOCAPlace) region;
    }

    @Override
    public TriggerSource getSource() {
        return new TriggerSource(region);
    }

    public EnterPlaceTrigger(JSONObject json, ParserIndex index) throws JSONException {
        super(json);
        // getString throws JSONException when placeId is absent; an id missing from the index
        // gives null, and the check below throws.
        region = (Place) index.get(json.getString(MOCA_TRIGGER_PLACE_ID_KEY));
        if (region == null) {
            throw new JSONException("Missing place");
        }
    }
}
