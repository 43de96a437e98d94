/*
 * Opens a URL from an action, either in the library's overlay web view or through an external
 * ACTION_VIEW intent. fire decides the route: "externally" mode always opens the URL straight
 * away. Otherwise a tap on the notification opens the URL, and any other reason first shows the
 * attached local notification when there is one, so the URL opens later when the user taps it.
 * Each successful launch is tracked as "open_url".
 */
package com.dortaro.moca.campaigns.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MOCANotification;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.action.types.MOCAOpenUrlMode;
import com.dortaro.moca.campaigns.action.types.MOCAOverlayFormat;
import com.dortaro.moca.campaigns.action.utils.ActionUtils;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.ui.MOCAContentOverlayActivity;
import com.dortaro.moca.ui.util.MOCAUiUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlAction extends BaseAction {

    /**
     * Comes from "openUrlMode" and decides whether fire opens the URL outside the app.
     */
    private final MOCAOpenUrlMode mode;
    private final String url;
    private final MOCAOverlayFormat overlayFormat;
    private final MOCA.LibContext libContext;
    /**
     * May be null. When it is set, fire reasons other than a notification tap post this
     * notification instead of opening the URL.
     */
    public LocalNotificationAction localNotificationAction;

    public OpenUrlAction(final JSONObject actionJSON,
                         final LocalNotificationAction localNotificationAction,
                         final String experienceId,
                         final MOCA.LibContext libContext) throws JSONException, MalformedURLException {
        super(experienceId, libContext);
        this.libContext = libContext;
        final JSONObject content = actionJSON.getJSONObject(ActionConstants.MOCA_ACTION_CONTENT_KEY);
        // The URL is the "default" entry of the "content" object. Either key being missing throws
        // JSONException.
        this.url = content.getString(ActionConstants.MOCA_ACTION_CONTENT_DEFAULT_KEY);
        this.mode = MOCAOpenUrlMode.fromString(actionJSON.optString(ActionConstants.MOCA_ACTION_OPEN_URL_MODE, "inApp"));
        this.overlayFormat = ActionUtils.overlayFormatFromActionDictionary(actionJSON);

        this.localNotificationAction = localNotificationAction;
    }

    private boolean fireUrlAction(final FireReason fireReason, final BusEvent projection) {
        if (url == null) {
            MLog.e("Action with ExperienceId / NotificationId" + getActionId() + ", is attempting to execute a Url Action without a (valid) url.");
            return false;
        }

        final EventTracker eventTracker = libContext.getEventTracker();
        if (eventTracker == null) {
            MLog.e("Unable to fire action. Event Tracker is null!");
            return false;
        }

        final boolean isHTTP = url.startsWith("http") || url.startsWith("https");
        if (!isHTTP) {
            return launchCustomSchemeOrExternalUrl(fireReason, projection, eventTracker);
        } else {
            return launchRegularUrl(url, eventTracker, projection, fireReason);
        }
    }

    /**
     * Launches Intents by specifying the URI scheme. Or, alternatively just regular URLs.
     */
    private boolean launchCustomSchemeOrExternalUrl(final FireReason fireReason, final BusEvent projection, final EventTracker eventTracker) {

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is started from the Application context, which is not an Activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            libContext.getApplication().startActivity(intent);

            eventTracker.trackActionDisplayed(this, "open_url", url, projection, fireReason, isAutomatedCampaign());
            return true;
        } catch (ActivityNotFoundException anf) {
            MLog.e("Android OS didn't find any Application that could handle the URL: " + url + "\n If your own app should handle the URL please ensure you declare the scheme and the host correctly in your in the AndroidManifest.xml file.");
            return false;
        } catch (Exception e) {
            MLog.ex("Invalid action URI: " + url, e);
            return false;
        }
    }

    private boolean launchRegularUrl(final String url, final EventTracker eventTracker, final BusEvent projection, final FireReason fireReason) {

        // Tracking happens only if the overlay activity was actually launched.
        if (!showWebViewWithUrl(libContext.getApplication(), getActionId(), url.toString())) {
            return false;
        }

        eventTracker.trackActionDisplayed(OpenUrlAction.this, "open_url", url, projection, fireReason, isAutomatedCampaign());
        return true;
    }

    private boolean showWebViewWithUrl(final Context context, final String notificationId, final String actionUrl) {

        if (context == null) {
            MLog.e("Failed to show web view for URL " + actionUrl + ". Context cannot be null");
            return false;
        }

        // The overlay intent is keyed by the action id, and the URL goes in as an extra for the
        // web view to load.
        final Intent intent = MOCAContentOverlayActivity.createWebViewIntent(context, notificationId);
        intent.putExtra("com.dortaro.moca.ui.ACTION_URL", actionUrl);
        intent.putExtra(MOCAContentOverlayActivity.OVERLAY_FORMAT, mode.toString());

        // Whether and how the activity starts depends on the app's state, as decided by
        // MOCAUiUtils. Its result becomes the launch result.
        return MOCAUiUtils.determineAppStateAndLaunchActivity(libContext, intent);
    }

    /**
     * @see Action#fire(com.dortaro.moca.campaigns.action.types.FireReason, com.dortaro.moca.eventbus.BusEvent).
     */
    @Override
    public boolean fire(final FireReason fireReason, final BusEvent projection) {

        // External mode skips the notification step for every fire reason and opens the URL at
        // once.
        if (mode.equals(MOCAOpenUrlMode.MOCAOpenUrlModeExternally)) {
            return launchCustomSchemeOrExternalUrl(fireReason, projection, libContext.getEventTracker());
        }

        final boolean hasLocalNotification = localNotificationAction != null;
        // For example, a non-tap reason with an attached notification posts that notification. A
        // later tap fires again with MOCAFiredByNotificationClicked and opens the URL.
        switch (fireReason) {
            case MOCAFiredByNotificationClicked:
                return fireUrlAction(fireReason, projection);
            default:
                if (hasLocalNotification) {
                    return localNotificationAction.fire(fireReason, projection);
                } else {
                    return fireUrlAction(fireReason, projection);
                }
        }
    }

    @Override
    public Object getContent() {
        return this.url.toString();
    }

    @Override
    public MOCANotification getLocalNotification() {
        // Delegates to the attached notification action, resolved for the current language, or
        // returns null when none is attached.
        return localNotificationAction == null ? null : localNotificationAction.getLocalNotification();
    }

    @Override
    public String getCaption() {
        return "open url";
    }
}
