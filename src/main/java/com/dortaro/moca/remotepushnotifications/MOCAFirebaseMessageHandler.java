package com.dortaro.moca.remotepushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

/**
 * MOCA FCM handler
 */
public class MOCAFirebaseMessageHandler extends FirebaseMessagingService {

    /**
     * Triggered when a push message is received while the device is running.
     *
     * @param remoteMsg {@link RemoteMessage} with the remote message.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMsg) {
        // Messages with an empty data payload are ignored, including notification-only messages.
        if (remoteMsg.getData().size() > 0) {
            MLog.d("\uD83D\uDC8C FCM Remote Push Notification received. Data payload: " + remoteMsg.getData());
            RemotePushNotificationsService.handleIncomingFcmMessage(remoteMsg);
        }
    }

    /**
     * Triggered when a new token is generated.
     *
     * @param token the new token
     */
    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);

        // Tokens arriving before MOCA is initialized are dropped, not stored.
        if (!MOCA.initialized()) {
            return;
        }

        final boolean isRequestFirebasePushTokenEnabled =
                MOCA.getConfig().getBool("requestFirebasePushToken", true);
        // When requestFirebasePushToken is true, which is the default, the token is not forwarded
        // from here.
        if (isRequestFirebasePushTokenEnabled) {
            return;
        }

        MLog.d("Received a new FCM push token.");
        MOCA.setRemotePushToken(token, "FCM");
    }

}
