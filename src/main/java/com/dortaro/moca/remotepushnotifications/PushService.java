/*
 * An IntentService that routes each push-related intent, one at a time on the service's worker
 * thread, to the library's RemotePushNotificationsService according to the intent action. Intents
 * are ignored while MOCA is not initialized. Any exception thrown while handling is logged and
 * swallowed, so one bad intent does not stop the service.
 */
package com.dortaro.moca.remotepushnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

/**
 * Service that dispatches push related intents to the
 * remote push notifications service.
 */
public class PushService extends IntentService implements PushConstants {

    public PushService() {
        super("PushService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        try {
            if (!MOCA.initialized()) {
                MLog.w("MOCA is not initialized. Ignore push intent.");
            } else if (intent != null) {
                handleIntent(intent);
            }
        } catch (Exception ex) {
            MLog.e("PushService handle intent failed", ex);
        }
    }

    public void handleIntent(final Intent intent) throws Exception {
        MLog.v("Push service will handle intent: %s", intent);
        final RemotePushNotificationsService pushManager
                = MOCA.getLibContext().getRemotePushNotificationsService();

        final Bundle extras = intent.getExtras();
        // A null action must be rejected before the switch, since switching on a null String
        // throws a NullPointerException.
        if (intent.getAction() == null) {
            MLog.e("MOCA Push Service called with an Intent with null action: " + intent.toString());
            return;
        }
        if (pushManager == null) {
            MLog.e("Cannot handle intent. Push manager is unavailable");
            return;
        }
        // Received GCM data goes to message handling; the library's own click and dismiss actions
        // carry their extras; a registration intent only refreshes the token. Other actions are
        // logged and ignored.
        switch (intent.getAction()) {
            case "com.google.android.c2dm.intent.RECEIVE":
                pushManager.handleGcmMessage(extras);
                break;
            case "com.moca.push.ACTION_PUSH_RECEIVE":
                pushManager.handleMessageClicked(extras);
                break;
            case "com.moca.push.ACTION_PUSH_DISMISSED":
                pushManager.handleMessageDismissed(extras);
                break;
            case "com.google.android.c2dm.intent.REGISTRATION":
                pushManager.saveOrRefreshPushToken();
                break;
            default:
                MLog.w("Unsupported push action " + intent.getAction() + ". Ignore and continue.");
                break;
        }
    }

}
