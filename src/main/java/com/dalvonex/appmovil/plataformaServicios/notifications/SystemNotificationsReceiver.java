package com.dalvonex.appmovil.plataformaServicios.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the alarms that NotificationsSender schedules and posts the notification whose content
 * travels under EXTRAS.
 */
public class SystemNotificationsReceiver extends BroadcastReceiver {

    public static final String EXTRAS = "notificationExtras";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle content = intent.getBundleExtra(EXTRAS);
        if (content != null) {
            NotificationsHandler.buildNotification(context, NotificationsHandler.PARKINGMETER_FINISH_ID, content);
        }
    }
}
