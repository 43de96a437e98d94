package com.dalvonex.appmovil.plataformaServicios.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clase que permite programar y cancelar notificaciones al usuario.
 */
public class NotificationsSender {

    /**
     * Construye un intent dirigido a la clase indicada, con las banderas
     * FLAG_ACTIVITY_NEW_TASK y FLAG_ACTIVITY_CLEAR_TASK.
     *
     * @param context   Contexto de la actividad actual que hace la llamada.
     * @param className Recurso Class de la clase a la que se dirige el intent.
     *
     * @return Un intent configurado hacia la clase indicada.
     */
    public static Intent buildBroadcastIntent(Context context, Class className) {
        // Passes a null bundle, so the intent carries no extras.
        return buildBroadcastIntent(context, className, null);
    }

    /**
     * Cancels both the pending alarm and any notification already posted. Both ids are 0, but
     * request codes and notification ids are separate spaces.
     */
    public static void cancelFinishParkingMeterNotification(Context context) {
        cancelNotification(context, NotificationsHandler.PARKINGMETER_FINISH_REQUEST_CODE_ID);
        NotificationsHandler.cancelNotification(context, NotificationsHandler.PARKINGMETER_FINISH_ID);
    }

    /**
     * Cancela una notificación que se hubiera programado previamente.
     *
     * @param context     Contexto de la actividad actual que hace la llamada.
     * @param requestCode Número de petición que le fue asignado a la notificación al crearla.
     */
    public static void cancelNotification(Context context, int requestCode) {
        // This intent must match the one built in setupNotification (same component) so
        // getBroadcast finds it. Extras are not part of the match, so omitting EXTRAS still
        // matches.
        Intent broadcastIntent = buildBroadcastIntent(
                context.getApplicationContext(),
                SystemNotificationsReceiver.class
        );

        // FLAG_CANCEL_CURRENT cancels the registered PendingIntent, so the alarm holding it can no
        // longer deliver. The fresh one is then cancelled too.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                broadcastIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        pendingIntent.cancel();
    }

    /**
     * Programa la notificación de fin de estacionamiento utilizando el servicio AlarmManager.
     *
     * @param context      El contexto de la aplicación desde el cual se trae al servicio de alarmas.
     * @param statusServer El estado del parquímetro que contiene la fecha máxima de fin.
     */
    public static void setupFinishParkingMeterNotification(Context context, ParkingmeterBSM statusServer) {
        try {
            // 'Z' is quoted as a literal, so the formatter's time zone is set to UTC. A value ending in
            // T10:00:00.000Z is read as 10:00 UTC. The ".SSS" part is mandatory, or
            // parsing throws.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The alarm fires exactly at the parking meter's max end date.
            Date minimumDate = formatter.parse(statusServer.getMaxEndDate());

            Bundle bundle = new Bundle();
            bundle.putInt(NotificationsHandler.ICON, R.drawable.generic_notification_icon);
            bundle.putInt(NotificationsHandler.BACKGROUND, R.color.agua_marina);
            bundle.putString(NotificationsHandler.TITLE, "Estacionamiento finalizado");
            bundle.putString(NotificationsHandler.SUBTITULE, "Se ha superado el periodo m\u00e1ximo de estacionamiento");
            bundle.putString(
                    NotificationsHandler.DESCRIPTION,
                    "Se ha superado el periodo m\u00e1ximo permitido para este tipo de estacionamiento." +
                    " Haz click para ver m\u00e1s detalles."
            );
            // No TARGET_ACTIVITY_EXTRAS is set, so the handler receives a null extras bundle.
            bundle.putSerializable(NotificationsHandler.TARGET_ACTIVITY, MapsParkingMeterActivity.class);

            // Uses the finish request code so cancelFinishParkingMeterNotification can find this
            // alarm. Calling again replaces the previous alarm rather than adding one.
            setupNotification(
                    context,
                    bundle,
                    NotificationsHandler.PARKINGMETER_FINISH_REQUEST_CODE_ID,
                    minimumDate.getTime()
            );

        } catch (Exception e) {
            // Any failure (unparseable or null max end date, for example) is only logged. No alarm
            // is scheduled.
            String publicAppErrorMessage =
                    "No se ha podido configurar la notificaci\u00f3n de fin de estacionamiento. Error: "
                    + e.getMessage();
            Crashlytics.logException(new Throwable(publicAppErrorMessage));
        }
    }

    /**
     * Programa una notificación utilizando el servicio AlarmManager.
     *
     * @param context El contexto de la aplicación desde el cual se trae al servicio de alarmas.
     * @param content El Bundle con los extras correspondiente a la notificación a programar.
     * @param minutes El instante, en milisegundos, en el que se disparará la notificación.
     *
     */
    public static void setupNotification(Context context, Bundle content, long minutes) {
        // Despite its name, "minutes" is an epoch instant in milliseconds. This overload always
        // uses the parking-meter request code, so it replaces the finish alarm.
        setupNotification(context, content, NotificationsHandler.PARKINGMETER_FINISH_REQUEST_CODE_ID, minutes);
    }

    /**
     * Construye un intent dirigido a la clase indicada, con las banderas
     * FLAG_ACTIVITY_NEW_TASK y FLAG_ACTIVITY_CLEAR_TASK.
     *
     * @param context   Contexto de la actividad actual que hace la llamada.
     * @param className Recurso Class de la clase a la que se dirige el intent.
     * @param bundle    Objeto Bundle que contiene los extras que debe llevar el intent.
     *
     * @return Un intent configurado hacia la clase indicada.
     */
    public static Intent buildBroadcastIntent(Context context, Class className, Bundle bundle) {
        Intent intent = new Intent(context, className);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK discards
        // the task's existing activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        return intent;
    }

    /**
     * Programa una notificación utilizando el servicio AlarmManager.
     *
     * @param context     El contexto de la aplicación desde el cual se trae al servicio de alarmas.
     * @param content     El Bundle con los extras correspondiente a la notificación a programar.
     * @param requestCode El requestCode que se utilizará para la notificación programada.
     * @param miliseconds El instante, en milisegundos, en el que se disparará la notificación.
     */
    public static void setupNotification(Context context, Bundle content, int requestCode, long miliseconds) {
        // A null context returns silently and schedules nothing.
        if (context == null) return;

        Intent broadcastIntent = buildBroadcastIntent(
                context.getApplicationContext(),
                SystemNotificationsReceiver.class
        );

        //Actualiza los extras del broadcast para la notificación
        broadcastIntent.putExtra(SystemNotificationsReceiver.EXTRAS, content);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this request
        // code, so the alarm delivers the latest content.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device. An instant already in the past
            // fires right away.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, miliseconds, alarmIntent);
        }
    }
}
