package com.dalvonex.appmovil.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.InvoicesActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.UUID;

/**
 * Shows a notification for each incoming push message, but only while the session says the device
 * is registered for GCM. Otherwise the message is dropped.
 */
public class MyGcmListenerService extends GcmListenerService {
    
    private static final String TAG = "MyGcmListenerService";
    private static final String GROUP_KEY_BILLS = "group_key_bills";
    
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Comprobamos si estamos registrados
        boolean registered = SessionData.getInstance(this).getRegisteredGcmUser();

        // Si ya tenemos usuario, sacamos las notificiaciones
        if(registered) {
            String title = data.getString("titulo");
            // A message without "titulo" gets the fixed title. "mensaje" is passed on as it is,
            // even when it is absent.
            if(title == null)
                title = "TollGo";
            
            String message = data.getString("mensaje");
            
            sendNotification(title, message);
        }
    }
    
    /**
     * Muestra una notificación con el texto indicado
     */
    private void sendNotification(String title, String message) {
        // A random id for each notification means a new message adds an entry instead of replacing
        // the previous one.
        int iNotId = UUID.randomUUID().hashCode();

        // Intent que lanzará al pulsar la notificación
        Intent intent = new Intent(this, InvoicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification uses its own id as request code, so each gets its own PendingIntent.
        // FLAG_ONE_SHOT lets it be sent once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, iNotId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Recurso grande
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.notif_large_icon);

        // Preparamos el builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);

        // Establecemos el texto con un estilo distinto
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        builder.setStyle(bigTextStyle);
        builder.setGroup(GROUP_KEY_BILLS);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Every notification joins the same group as a child; none is marked as the group's summary.
        builder.setGroupSummary(false);
        builder.setSmallIcon(R.mipmap.notif_small_icon);
        builder.setLargeIcon(icon);
        builder.setContentIntent(pendingIntent);

        // Sacamos la notificación
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the notification service is unavailable, the message is dropped without any error.
        if(notificationManager!=null)
            notificationManager.notify(iNotId, builder.build());
    }
}
