package com.dortaro.moca.campaigns.action.content;

import com.dortaro.moca.remotepushnotifications.PushMessage;

/**
 * Single-language notification content, resolved from a MultiLanguageNotification. Title, subtitle
 * and media may be null when no text exists for the language or "default".
 */
public class MOCANotification {

    //== Config =============================================================

    /** Notification title */
    private String title;
    /** Notification subtitle */
    private String subtitle;

    /** Notification body text */
    private String body;

    /** Notification media link */
    private String media;

    /** Action ID */
    private String actionId;

    private PushMessage remotePushMessage;

    /**
     * Initialize the notification.
     *
     * @param actionId    id of the action
     * @param body        notification body
     * @param title       notification title
     * @param subtitle    notification subtitle
     * @param media       media content
     */
    public MOCANotification(final String actionId,
                     final String body,
                     final String title,
                     final String subtitle,
                     final String media) {

        this.title      = title;
        this.subtitle   = subtitle;
        this.body       = body;
        this.media      = media;
        this.actionId   = actionId;
    }

    /**
     * Passing null leaves the notification marked as local.
     */
    public void addRemotePushMessage(PushMessage pushMessage) {
        this.remotePushMessage = pushMessage;
    }

    public String getActionId() {
        return actionId;
    }

    public String getBody() {
        return body;
    }

    public String getMedia() {
        return media;
    }

    public PushMessage getRemotePushMessage() {
        return remotePushMessage;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only when a non-null push message was attached, which marks the notification as coming
     * from a remote push.
     */
    public boolean isRemotePushNotification() {
        return (remotePushMessage != null);
    }
}
