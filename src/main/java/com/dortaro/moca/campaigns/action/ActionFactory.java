/*
 * Turns action JSON, from a campaign or from a remote push message, into the matching Action
 * subclass. Both public entry points first try to build a LocalNotificationAction from the same
 * source, then pass it to one dispatcher that switches on the "@type" value. Most action types
 * wrap that notification action, so they can show the notification before running their own
 * content. Legacy types produce null, and unknown types throw JSONException.
 */
package com.dortaro.moca.campaigns.action;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MultiLanguageNotification;
import com.dortaro.moca.remotepushnotifications.PushMessage;
import com.dortaro.moca.utils.logger.MLog;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

    /**
     * @throws MalformedURLException
     * @throws JSONException
     */
    public static Action actionFromCampaignData(final JSONObject actionJson, final String notificationId, final MOCA.LibContext libContext)
            throws JSONException, MalformedURLException {
        // The notification action is built before the type is known and may be null. It is handed
        // to the dispatcher in every case, and only the types that use it keep it.
        return createActionForType(actionJson, notificationId, notificationActionFrom(actionJson, notificationId, libContext), libContext);
    }

    /**
     * @throws MalformedURLException
     * @throws JSONException
     */
    public static Action actionFromRemotePushNotification(final PushMessage pushMessage, final MOCA.LibContext libContext) throws MalformedURLException, JSONException {
        final JSONObject actionJson = pushMessage.getActionJson();
        final String notificationId = pushMessage.getMOCANotificationId();

        // The error is only logged. Building continues, and the null id becomes the action's
        // parentId.
        if (notificationId == null) {
            MLog.e("Unable to parse remote push notification action. NotificationId is null");
        }

        return createActionForType(actionJson, notificationId, notificationActionFrom(pushMessage, libContext), libContext);
    }

    //region Private

    /**
     * @throws JSONException
     * @throws MalformedURLException
     */
    private static Action createActionForType(final JSONObject actionNode, final String notificationId, final LocalNotificationAction nativeCardAction, final MOCA.LibContext libContext)
            throws MalformedURLException, JSONException {
        // getString throws JSONException when "@type" is absent, so a payload without a type never
        // reaches the checks below.
        final String actionType  = actionNode.getString(ActionConstants.MOCA_ACTION_TYPE_KEY);

        // The set lookup is case-sensitive, while the checks below ignore case. A legacy name in
        // different casing, such as "showimageaction", misses this check and ends at the exception
        // at the bottom.
        if (getUnsupportedLegacyTypes().contains(actionType)) {
            MLog.e("Action type " + actionType + " is now obsolete and is no longer supported");
            return null;
        }

        // A plain local message has no content of its own, so the prebuilt notification action is
        // returned as is. It is null when no notification could be parsed.
        if (ActionConstants.MOCA_ACTION_TYPE_SEND_LOCAL_PUSH.equalsIgnoreCase(actionType)) {
            return nativeCardAction;
        }

        if (ActionConstants.MOCA_ACTION_TYPE_OPEN_URL.equalsIgnoreCase(actionType)) {
            return new OpenUrlAction(actionNode, nativeCardAction, notificationId, libContext);
        }

        if (ActionConstants.MOCA_ACTION_TYPE_SHOW_HTML.equalsIgnoreCase(actionType)) {
            return new ShowHtmlAction(actionNode, nativeCardAction, notificationId, libContext);
        }

        if (ActionConstants.MOCA_ACTION_TYPE_CUSTOM.equalsIgnoreCase(actionType)) {
            return new CustomAction(actionNode, nativeCardAction, notificationId, libContext);
        }

        // TagAction is the only supported type built without the notification action.
        if (ActionConstants.MOCA_ACTION_TYPE_TAG.equalsIgnoreCase(actionType)) {
            return new TagAction(actionNode, notificationId, libContext);
        }

        // Any type not matched above, for example "FooAction", ends here.
        throw new JSONException("Unsupported action type " + actionType);
    }

    //endregion

    //region Legacy Action Types

    private static Set<String> getUnsupportedLegacyTypes() {
        // A new set is built on each call.
        String[] list = {
                ActionConstants.MOCA_ACTION_TYPE_PLAY_VIDEO,
                ActionConstants.MOCA_ACTION_TYPE_PLAY_SOUND,
                ActionConstants.MOCA_ACTION_TYPE_SHOW_IMAGE,
                ActionConstants.MOCA_ACTION_TYPE_COMPOSITE,
                ActionConstants.MOCA_ACTION_TYPE_SHOW_CARD
        };
        return new HashSet<>(Arrays.asList(list));
    }

    //endregion

    private static LocalNotificationAction notificationActionFrom(final PushMessage pushMessage, final MOCA.LibContext libContext) {
        // Null means the push has no usable notification content. Callers then get actions with no
        // notification step.
        MultiLanguageNotification notif = MultiLanguageNotification.notificationFromRemote(pushMessage);
        if (notif == null) {
            return null;
        }

        return new LocalNotificationAction(notif, pushMessage.getMOCANotificationId(), libContext);
    }

    /**
     * Same as the push overload, but the notification text is read from the campaign action JSON.
     */
    private static LocalNotificationAction notificationActionFrom(final JSONObject actionJson, final String notificationId, final MOCA.LibContext libContext) {
        MultiLanguageNotification notif = MultiLanguageNotification.notificationFromJson(actionJson, notificationId, libContext);
        if (notif == null) {
            return null;
        }

        return new LocalNotificationAction(notif, notificationId, libContext);
    }
}
