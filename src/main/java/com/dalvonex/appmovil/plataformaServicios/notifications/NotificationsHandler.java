package com.dalvonex.appmovil.plataformaServicios.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;

/**
 * Clase que maneja el canal propio de la aplicación y todos los identificadores que se suelen
 * utilizar en las notificaciones del sistema.
 */
public class NotificationsHandler {

    /**
     * Shared by the builder and the channel. From Android O on, a notification posted to a channel
     * that was never created is not shown, so initialize must run before buildNotification.
     */
    private static final String PARKINGMETER_CHANNEL_ID = "com.dalvonex.appmovil.ParkingmeterChannel";

    /**
     * Identificador para las notificaciones de fin de parquímetro que se muestran una vez que ha
     * expirado el plazo máximo.
     */
    public static final int PARKINGMETER_FINISH_ID = 0;

    /**
     * Código de intención pendiente asociado a las notificaciones que se programan para notificar
     * el fin del periodo máximo de un parquímetro.
     */
    public final static int PARKINGMETER_FINISH_REQUEST_CODE_ID = 0;

    /**
     * Clave para el atributo del icono de las notificaciones en los extras de la intención.
     * <p>
     * Su valor debe ser el recurso int del icono.
     */
    public static final String ICON = "notificationIcon";

    /**
     * Clave para el atributo del título de las notificaciones en los extras de la intención.
     * <p>
     * Su valor debe ser el título asociado a la notificación en cuestión.
     */
    public static final String TITLE = "notificationTitle";

    /**
     * Clave para el atributo del subtítulo de las notificaciones en los extras de la intención.
     * <p>
     * Su valor debe ser el subtítulo asociado a la notificación en cuestión.
     */
    public static final String SUBTITULE = "notificationSubtitle";

    /**
     * Clave para el atributo de la descripción de las notificaciones en los extras de la intención.
     * <p>
     * Su valor debe ser la descripción asociada a la notificación en cuestión.
     */
    public static final String DESCRIPTION = "notificationDescription";

    /**
     * Clave para el atributo del fondo de las notificaciones en los extras de la intención.
     * <p>
     * Su valor debe ser el recurso int asociado al color de fondo.
     */
    public static final String BACKGROUND = "notificationBackground";

    /**
     * Clave para el atributo de la actividad objetivo en las notificaciones que se muestran en
     * el panel del sistema en los extras de la intención.
     * <p>
     * Su valor debe ser la Class de la actividad que debe abrirse cuando el usuario ejecute la
     * notificación.
     */
    public static final String TARGET_ACTIVITY = "notificationTargetActivity";

    /**
     * Clave para el atributo de los extras de la actividad objetivo en las notificaciones que se
     * muestran en el panel del sistema en los extras de la intención.
     * <p>
     * Su valor debe ser un objeto Bundle con los datos que desea pasarse a la actividad de destino.
     */
    public static final String TARGET_ACTIVITY_EXTRAS = "notificationTargetActivityExtras";

    /**
     * Construye una notificación utilizando un NotificationCompat.Builder al cual se conectan los
     * datos del objeto Bundle y se indica la actividad objetivo para el PendingIntent utilizado.
     * <p>
     * Finalmente se construye la notificación y se muestra en el panel del sistema.
     *
     * @param context      El contexto usado para traer el sistema de recursos y el servicio
     *                     manejador de notificaciones.
     * @param id           El identificador que se le asignará a la notificación y con la cual podrá
     *                     cancelarse posteriormente.
     * @param objective    El Bundle que contiene todo lo necesario para exhibir la notificación y,
     *                     además, incluye a la actividad objetivo.
     */
    public static void buildNotification(Context context, int id, Bundle objective) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PARKINGMETER_CHANNEL_ID);

        builder.setContentTitle(objective.getString(TITLE));
        builder.setContentText(objective.getString(SUBTITULE));

        // The expanded text style is applied only when DESCRIPTION is present. Otherwise the
        // notification shows just the title and subtitle.
        if (objective.containsKey(DESCRIPTION)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(objective.getString(DESCRIPTION));
            builder.setStyle(bigTextStyle);
        }

        // ICON is required. A missing key reads as 0, which is not a drawable id.
        int iconResource = objective.getInt(ICON);
        builder.setSmallIcon(iconResource);

        // BACKGROUND holds a color resource id, not a color value. ContextCompat resolves it, and
        // a missing key reads as 0.
        builder.setColor(ContextCompat.getColor(context, objective.getInt(BACKGROUND)));

        // The target extras are re-keyed to LandingActivity's key names for the opened activity.
        // This class's own key constants apply only to the incoming Bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable(LandingActivity.TARGET_ACTIVITY, objective.getSerializable(TARGET_ACTIVITY));
        bundle.putBundle(LandingActivity.TARGET_ACTIVITY_EXTRAS, objective.getBundle(TARGET_ACTIVITY_EXTRAS));

        // Despite the helper's name, this is an activity intent with NEW_TASK and CLEAR_TASK.
        // Tapping opens LandingActivity on a fresh task.
        Intent intent = NotificationsSender.buildBroadcastIntent(context, LandingActivity.class, bundle);
        // Each notification id uses its own request code, and its extras replace older ones.
        // FLAG_ONE_SHOT lets the intent be sent only once.
        builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setAutoCancel(true);

        //Envía una notificación si el servicio está activo...Sino, no hace nada
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null. In that case nothing is shown and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Cancela la notificación asociada al id pasado por parámetro.
     *
     * @param context El contexto usado para traer el servicio manejador de notificaciones.
     * @param id El identificador de la notificación a cancelar.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Cancelling an id that has no posted notification does nothing.
            notificationManager.cancel(id);
        }
    }

    /**
     * Crea el canal de notificaciones para parquímetro de esta aplicación siempre y cuando la
     * versión del sistema operativo del dispositivo sea apto para hacerlo.
     *
     * @param context El contexto de la actividad actual y con el cual se trae al servicio
     *                gestor de notificaciones.
     */
    private static void createParkingmeterNotificationChannel(Context context) {
        // Channels exist only from API 26. On older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notifications_parkingmeter_channel_name);
            // Once the channel exists, its importance cannot be changed by code. Re-creating it
            // with the same id only updates the name and description.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(PARKINGMETER_CHANNEL_ID, name, importance);
            channel.setDescription(context.getString(R.string.notifications_parkingmeter_channel_description));

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Repeated calls create no duplicate channel.
     */
    public static void initialize(Context context) {
        createParkingmeterNotificationChannel(context);
    }
}
