package com.dortaro.moca.remotepushnotifications;

import com.dortaro.moca.utils.SystemInfo;

/**
 * Generic push related constants.
 */
public interface PushConstants {

    /**
     * A push notification has been received.
     */
    String ACTION_PUSH_RECEIVED = "com.moca.push.ACTION_PUSH_RECEIVED";
    /**
     * A push notification has been pressed.
     */
    String ACTION_PUSH_CLICKED = "com.moca.push.ACTION_PUSH_RECEIVE";
    /**
     * A push notification has been dismissed.
     */
    String ACTION_PUSH_DISMISSED = "com.moca.push.ACTION_PUSH_DISMISSED";

    /**
     * GCM Push receive action intent.
     */
    String ACTION_GCM_PUSH_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * GCM Push registration intent.
     */
    String ACTION_GCM_PUSH_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * These extras are written into intents held by posted notifications and read back when they
     * fire. Renaming a key breaks notifications already shown.
     */
    String EXTRA_PUSH_MESSAGE = "com.moca.push.EXTRA_PUSH_MESSAGE";
    String MOCA_ACTION_IS_REMOTE = "com.moca.push.IS_REMOTE_ACTION";
    String EXTRA_NOTIFICATION_ID = "com.moca.push.EXTRA_NOTIFICATION_ID";
    String LAST_CANONICAL_PUSH_IDS_KEY = "com.moca.push.LAST_CANONICAL_IDS";
    String EXTRA_NOTIFICATION_CONTENT_INTENT = "com.moca.push.EXTRA_NOTIFICATION_CONTENT_INTENT";
    String EXTRA_NOTIFICATION_DISMISS_INTENT = "com.moca.push.EXTRA_NOTIFICATION_DISMISS_INTENT";
    String EXTRA_NOTIFICATION_URL = "com.moca.push.EXTRA_NOTIFICATION_URL";

    String STATUS_ENABLED = "enabled";
    String STATUS_DISABLED = "disabled";

    /**
     * Computed once, when the interface is first loaded, from the app name at that time. It
     * differs from the channel id used by MOCANotificationManager.
     */
    final String MOCA_LOCAL_NOTIFICATION_CHANNEL_ID = "com.moca.notificationChannel" + SystemInfo.getAppName();

}
