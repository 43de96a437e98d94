package com.dortaro.moca.remotepushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

/**
 * Process taps on notifications.
 */
public class MOCANotificationTapReceiver extends BroadcastReceiver {

    /**
     * Handle the received message on tap.
     *
     * @param context receiver context
     * @param intent  The received message
     */
    private void handleIncomingMessage(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Forward push click and dismiss actions to the push service.
        if (PushConstants.ACTION_PUSH_CLICKED.equals(action)
                || PushConstants.ACTION_PUSH_DISMISSED.equals(action)) {
            // Extras are copied to the service intent, but the data URI is not.
            Intent taskIntent = new Intent(context, PushService.class);
            taskIntent.setAction(action);
            taskIntent.putExtras(intent);
            context.startService(taskIntent);
        } else {
            MLog.w("MOCANotificationTapReceiver: Ignore unknown message " + action);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Every exception is logged here, so a failing tap never propagates out of the receiver.
        try {
            // Broadcasts that arrive before MOCA is initialized are dropped, not queued.
            if (!MOCA.initialized()) {
                return;
            }
            handleIncomingMessage(context, intent);
        } catch (Exception e) {
            MLog.e("MOCANotificationTapReceiver: OnReceive failed. Recover and continue.", e);
        }
    }

}
