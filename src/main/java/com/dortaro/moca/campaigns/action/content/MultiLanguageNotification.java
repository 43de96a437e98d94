/*
 * Holds notification texts keyed by language code and picks the text for a requested language,
 * falling back to the "default" entry. An instance comes either from an action dictionary, whose
 * layout depends on the action type, or from a remote push message. A push message's texts are all
 * stored under "default", and the message stays attached so the built MOCANotification reports
 * itself as remote. notificationForLanguage resolves body, title, subtitle and media separately,
 * each with its own fallback.
 */
package com.dortaro.moca.campaigns.action.content;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.ActionConstants;
import com.dortaro.moca.remotepushnotifications.PushMessage;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLanguageNotification {

    public static final String NOTIFICATION_BODY_TITLE = "title";
    public static final String NOTIFICATION_BODY_SUBTITLE = "subtitle";
    public static final String NOTIFICATION_BODY_MEDIA = "media";

    //== Config =============================================================

    /** Notification title */
    private Map<String, String> title = new HashMap<>();
    /** Notification subtitle */
    private Map<String, String> subtitle = new HashMap<>();

    /** Notification body text */
    private final Map<String, String> body;

    /** Notification media link */
    private Map<String, String> media = new HashMap<>();

    /** Action ID */
    private final String actionId;

    private PushMessage remotePushMessage;

    /**
     * Initialize the notification.
     *
     * @param body              action dictionary holding the notification texts
     * @param actionId          id of the action
     */
    public MultiLanguageNotification(final JSONObject body, final String actionId) throws JSONException {
        this.actionId   = actionId;
        // Local push actions keep only a body, read from the content object. Every other type
        // reads the body from the alert object and may add title, subtitle and media maps, which
        // are read with optJSONObject and so may be absent from the dictionary.
        final String type = body.getString(ActionConstants.MOCA_ACTION_TYPE_KEY);
        if (ActionConstants.MOCA_ACTION_TYPE_SEND_LOCAL_PUSH.equals(type)) {
            this.body = JsonUtils.toStringStringMap(body.getJSONObject(ActionConstants.MOCA_ACTION_CONTENT_KEY));
        } else {
            this.body = JsonUtils.toStringStringMap(body.getJSONObject(ActionConstants.MOCA_BG_ALERT_KEY));
            this.title = JsonUtils.toStringStringMap(body.optJSONObject(NOTIFICATION_BODY_TITLE));
            this.subtitle = JsonUtils.toStringStringMap(body.optJSONObject(NOTIFICATION_BODY_SUBTITLE));
            this.media = JsonUtils.toStringStringMap(body.optJSONObject(NOTIFICATION_BODY_MEDIA));
        }
    }

    private String getValueForLanguage(final Map<String, String> map, final String language) {
        // Example: with the map {"default": "Hi", "it": "Ciao"}, language "it" gives "Ciao" and
        // "fr" gives "Hi". A null or empty language looks up "default" directly, and a map with
        // neither key gives null.
        final String actualLanguage = (language == null || language.isEmpty()) ? "default" : language;
        final String res;
        if (map == null) {
            res = null;
        } else {
            final String value = map.get(actualLanguage);
            res = (value == null) ? map.get("default") : value;
        }
        return res;
    }

    public static MultiLanguageNotification notificationFromJson(final JSONObject dictionary,
                                                    final String experienceId,
                                                    final MOCA.LibContext libContext) {
        // Both failures are logged and turned into null, so callers need a null check rather than
        // a catch for JSONException.
        if (experienceId == null) {
            MLog.e("Unable to create notification without valid experienceId");
            return null;
        }

        try {
            return new MultiLanguageNotification(dictionary, experienceId);
        } catch (JSONException e) {
            MLog.e("No notification or invalid notification for Experience " + experienceId);
            return null;
        }
    }

    public static MultiLanguageNotification notificationFromRemote(final PushMessage pushMessage) {
        return new MultiLanguageNotification(pushMessage);
    }

    public MOCANotification notificationForLanguage(final String language) {
        final String body = getValueForLanguage(this.body, language);
        // With no body in the requested language or in "default" there is nothing to show, so no
        // notification is built; a missing title, subtitle or media only leaves that field null.
        if (body == null) {
            return null;
        }

        final MOCANotification res =  new MOCANotification(actionId, body,
                getValueForLanguage(title, language),
                getValueForLanguage(subtitle, language),
                getValueForLanguage(media, language)
        );
        // This is null for dictionary-built instances, so only notifications built from a push
        // message report isRemotePushNotification as true.
        res.addRemotePushMessage(remotePushMessage);
        return res;
    }

    public MultiLanguageNotification(PushMessage pushMessage) {

        this.body = new HashMap<>();
        // Each text goes under "default", so every language request resolves to the push message's
        // own texts.
        this.body.put("default", pushMessage.getAlert());
        this.actionId = pushMessage.getMOCANotificationId();

        this.title.put("default", pushMessage.getTitle());
        this.subtitle.put("default", pushMessage.getSubtitle());
        this.media.put("default", pushMessage.getMediaUrl());

        this.remotePushMessage = pushMessage;
    }
}
