/*
 * Shows inline HTML from the action JSON in the library's overlay web view, as full screen or
 * pop-up. fire shows the HTML directly for a notification tap or a received remote push. For other
 * reasons it shows the attached local notification first when there is one. Successful displays
 * are tracked with a verb that depends on the overlay format.
 */
package com.dortaro.moca.campaigns.action;

import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MOCANotification;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.action.types.MOCAOverlayFormat;
import com.dortaro.moca.campaigns.action.utils.ActionUtils;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.ui.MOCAContentOverlayActivity;
import com.dortaro.moca.ui.util.MOCAUiUtils;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowHtmlAction extends BaseAction {

    /**
     * Taken from the "default" entry of "content". Missing keys throw in the constructor.
     */
    private final String htmlContent;
    private final MOCAOverlayFormat overlayFormat;
    private final MOCA.LibContext libContext;

    private final LocalNotificationAction localNotificationAction;

    public ShowHtmlAction(final JSONObject actionJSON, final LocalNotificationAction localNotificationAction, final String experienceId, final MOCA.LibContext libContext) throws JSONException {
        super(experienceId, libContext);
        this.libContext = libContext;
        final JSONObject content = actionJSON.getJSONObject(ActionConstants.MOCA_ACTION_CONTENT_KEY);
        this.htmlContent = content.getString(ActionConstants.MOCA_ACTION_CONTENT_DEFAULT_KEY);
        // Read from the action JSON by ActionUtils. It selects both the overlay's layout extra and
        // the tracking verb.
        this.overlayFormat = ActionUtils.overlayFormatFromActionDictionary(actionJSON);

        this.localNotificationAction = localNotificationAction;
    }

    @Override
    public MOCANotification getLocalNotification() {
        return localNotificationAction == null ? null : localNotificationAction.getLocalNotification();
    }

    @Override
    public String getCaption() {
        return "show html";
    }

    @Override
    public Object getContent() {
        return this.htmlContent;
    }

    private String getVerb() {
        // POP_UP tracks as "show_html_pop_up". FULLSCREEN and any other format track as
        // "show_html".
        switch (overlayFormat) {
            case POP_UP:
                return "show_html_pop_up";
            case FULLSCREEN:
            default:
                return "show_html";
        }
    }

    private boolean showHTMLAction(final FireReason fireReason, final BusEvent projection) {

        // An empty string is rejected like null, so a blank overlay is never launched.
        if (htmlContent == null || htmlContent.isEmpty()) {
            MLog.e("Cannot show content. HTML data is null or empty!");
            return false;
        }

        final EventTracker eventTracker = libContext.getEventTracker();
        if (eventTracker == null) {
            MLog.e("Unable to fire action. Event Tracker is null!");
            return false;
        }

        final Intent intent = MOCAContentOverlayActivity.createWebViewIntent(libContext.getApplication(), getActionId());
        // The HTML itself is passed in the intent, unlike OpenUrlAction, which passes a URL.
        intent.putExtra("com.dortaro.moca.ui.ACTION_EMBEDDED_HTML", htmlContent);
        intent.putExtra(MOCAContentOverlayActivity.OVERLAY_FORMAT, overlayFormat.toString());

        // When the launch is refused, fire returns false and no display event is recorded.
        if (!MOCAUiUtils.determineAppStateAndLaunchActivity(libContext, intent)) {
            return false;
        }

        eventTracker.trackActionDisplayed(ShowHtmlAction.this, getVerb(), null, projection, fireReason, isAutomatedCampaign());
        return true;
    }

    /**
     * @see Action#fire(com.dortaro.moca.campaigns.action.types.FireReason, com.dortaro.moca.eventbus.BusEvent).
     */
    @Override
    public boolean fire(final FireReason fireReason, final BusEvent projection) {

        final boolean hasLocalNotification = localNotificationAction != null;
        // Unlike OpenUrlAction, a received remote push also shows the HTML at once instead of
        // going through the local notification.
        switch (fireReason) {
            case MOCAFiredByNotificationClicked:
            case MOCAFiredByRemotePushReceived:
                return showHTMLAction(fireReason, projection);
            default:
                // For other reasons, for example a campaign trigger with an attached notification,
                // the notification is posted. The HTML shows only on a later tap.
                if (hasLocalNotification) {
                    return localNotificationAction.fire(fireReason, projection);
                } else {
                    return showHTMLAction(fireReason, projection);
                }
        }
    }
}
