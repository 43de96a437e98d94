/*
 * Turns an action dictionary into a tag name and value. When fired, it adds that tag to the user
 * profile and then reports the addition to the event tracker. The tracker is checked first, so
 * when it is missing, neither the tag nor the tracking event is recorded and fire returns false.
 */
package com.dortaro.moca.campaigns.action;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MOCANotification;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TagAction extends BaseAction {

    //== Properties ===================================================================

    private String      tagName;
    private String      value;

    private MOCA.LibContext libContext;

    //== Init =========================================================================

    public TagAction(JSONObject dictionary,
                     String     id,
                     MOCA.LibContext libContext) throws JSONException {
        super(id, libContext);
        // Both keys are read with getString, so a dictionary missing either one makes the
        // constructor throw JSONException instead of building an action with a null tag.
        tagName = dictionary.getString(ActionConstants.MOCA_ACTION_TAG_NAME_KEY);
        value   = dictionary.getString(ActionConstants.MOCA_ACTION_TAG_VALUE_KEY);
        this.libContext = libContext;
    }

    //== Behaviour ====================================================================

    @Override
    public boolean fire(FireReason reason, BusEvent busEvent) {

        EventTracker eventTracker = this.libContext.getEventTracker();
        if (eventTracker == null) {
            MLog.e("Unable to fire action. Event Tracker is null!");
            return false;
        }

        // Runs before tracking, so the tracked event follows a profile update that has already
        // been applied; the action itself is handed to the tag store along with the name and
        // value.
        this.libContext.getProfile().getTags().add(this.tagName, this.value, this);

        eventTracker.trackActionWithTag(this, "add_tag", this.tagName, this.value, busEvent, reason);

        return true;
    }

    @Override
    public Object getContent() {
        // For example, tag "vip" with value "gold" gives "tag vip, value gold".
        return String.format("tag %s, value %s", this.tagName, this.value);
    }

    @Override
    public String getCaption() {
        return "add tag";
    }

    @Override
    public MOCANotification getLocalNotification() {
        return null;
    }
}
