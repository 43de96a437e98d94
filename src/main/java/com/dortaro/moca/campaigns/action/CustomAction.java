/*
 * Runs a host-defined action by passing the JSON's "customArgument" string to the
 * CustomActionHandler registered on the library context. The action counts as fired, and is
 * tracked, only when a handler exists, the event tracker exists and the handler returns true.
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

public class CustomAction extends BaseAction {

    /**
     * Required: the constructor throws JSONException when "customArgument" is missing.
     */
    private final String customAttribute;

    /**
     * Holds the same context the superclass already stores.
     */
    private final MOCA.LibContext libContext;

    private LocalNotificationAction notificationAction;

    public CustomAction(final JSONObject actionJSON, final LocalNotificationAction notificationAction, final String experienceId, final MOCA.LibContext libContext) throws JSONException {
        super(experienceId, libContext);
        this.customAttribute = actionJSON.getString(ActionConstants.MOCA_ACTION_CUSTOM_ATTR_KEY);
        this.notificationAction = notificationAction;
        this.libContext = libContext;
    }

    @Override
    public MOCANotification getLocalNotification() {
        // A custom action offers no notification preview.
        return null;
    }

    @Override
    public String getCaption() {
        return "custom action";
    }

    @Override
    public Object getContent() {
        return this.customAttribute;
    }

    @Override
    public boolean fire(final FireReason fireReason, final BusEvent projection) {

        final CustomActionHandler customActionHandler = libContext.getCustomActionHandler();
        // No registered handler: the action does not fire, and nothing is logged.
        if (customActionHandler == null) {
            return false;
        }

        final EventTracker eventTracker = libContext.getEventTracker();
        if (eventTracker == null) {
            MLog.e("Unable to fire action. Event Tracker is null!");
            return false;
        }

        // getExperience() may be null when the action came from a push notification rather than a
        // stored experience.
        final boolean success = customActionHandler.performCustomAction(getExperience(), customAttribute);
        if (!success) {
            return false;
        }

        // Recorded only after the handler reports success, so failed handler runs leave no display
        // event.
        eventTracker.trackActionDisplayed(CustomAction.this, "custom", customAttribute, projection, fireReason, isAutomatedCampaign());
        return true;
    }
}
