/*
 * Obtains a GCM registration token on a worker thread, stores it in the shared SessionData and
 * reports the outcome. onCreate first puts the service in the foreground with a notification; on
 * Android O and later that notification goes through a silent channel the service creates. Each
 * intent then reaches onHandleIntent, which requests the token from InstanceID and, for a refresh,
 * reports the old and new tokens to the server through sendRefreshTokenToServer. It then saves the
 * token and the sent and registered flags. Unless the intent carries the tokenRefresh extra, a
 * REGISTRATION_COMPLETE local broadcast follows whether or not the token was obtained.
 */
package com.dalvonex.appmovil.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.LoginAPI;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.UpdateGcmToken;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationIntentService extends IntentService {

    private static final String CHANNEL_ID = "RegistrationService";

    private static final int FOREGROUND_NOTIFICATION_ID = 1050;
    
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * Action of the local broadcast that onHandleIntent sends when a non-refresh registration
     * attempt ends; receivers must register with LocalBroadcastManager for this exact string.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private NotificationManager mNotificationManager;
    
    /**
     * IntentService runs onHandleIntent for queued intents one at a time, on a worker thread named
     * by the string passed to super.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
        tolog("init RegistrationIntentService");
    }

    /**
     * The call is asynchronous, so onHandleIntent goes on without waiting for the result. A
     * failed call or an error reply clears the sent-token flag.
     */
    private void sendRefreshTokenToServer(String oldToken, String newToken)  {
        // Captured by the anonymous callback below, which runs after this method has already
        // returned.
        SessionData session = SessionData.getInstance(RegistrationIntentService.this);

        UpdateGcmToken updateGcmToken = new UpdateGcmToken(oldToken, newToken);

        LoginAPI loginAPI = (LoginAPI) RestClient.get(RestClient.RestClientType.LOGIN);
        // The request carries the session's own token and language along with the old and new GCM
        // tokens.
        Call<ServiceResponse<String>> apiCall = loginAPI.updateGCMToken(session.getToken(), session.getLanguage(), updateGcmToken);
        apiCall.enqueue(new Callback<ServiceResponse<String>>() {
            @Override
            public void onResponse(Call<ServiceResponse<String>> apiCall, Response<ServiceResponse<String>> response) {
                // Only a successful HTTP response whose body's error flag is false leaves the
                // sent-token flag untouched; an empty body counts as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    ServiceResponse<String> respuesta = response.body();

                    if (respuesta.isHayError()) session.setSentToken(false);
                } else session.setSentToken(false);
            }

            @Override
            public void onFailure(Call<ServiceResponse<String>> call, Throwable t) {
                session.setSentToken(false);
            }
        }); 
    }

    /**
     * Suscribe el token a los topics
     * 
     * @param token token registrado de Google
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // Each topic name gets the /topics/ prefix, so the single entry global subscribes to
        // /topics/global; an IOException from any subscribe call ends the loop and goes to the
        // caller.
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create NotificationChannel
            String CHANNEL_ID = "com.BepDrive.registrationapp";
            // IMPORTANCE_NONE keeps the channel silent. The channel must exist before
            // startForeground posts a notification that names it, so it is created first.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,  "Registration Service", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(channel);

            // Create notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("App is running in background")
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE);

            // Calling startForeground here, before any intent is handled, makes the service
            // foreground for the whole of its work.
            startForeground(2, builder.build());
        }
        else{

            // Al pulsar la notificación se abre la pantalla de inicio
            Intent notificationIntent = new Intent(this, LandingActivity.class);
            // Request code 0 and no flags; tapping the notification opens LandingActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle("TollGo")
                    .setContentText("RegistrationService")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }

        tolog("init RegistrationIntentService ok");
    }

    
    @Override
    public void onHandleIntent(Intent intent) 
    {
        SessionData session = SessionData.getInstance(RegistrationIntentService.this);
        
        try 
        {
           // Obtenemos el token
           tolog(" RegistrationIntentService onHandleIntent ");
           InstanceID instanceID = InstanceID.getInstance(this);

           tolog(" RegistrationIntentService onHandleIntent instanceID"   +instanceID);

           // getToken blocks while it reaches the servers, which works only because onHandleIntent
           // runs off the main thread; any failure jumps to the catch below.
           String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE,null);

            // Caso especial del refresco del token
            if(intent.getBooleanExtra("tokenRefresh", false))
            {
                // The old token is read from the session before setGcmToken overwrites it just
                // below; swapping these two steps would send the new token as both old and new.
                sendRefreshTokenToServer(session.getGcmToken(), token);
            }

            session.setGcmToken(token);
           
            // Si ha ido todo sin problema, marcamos el token como enviado y el usuario como registrado
            session.setSentToken(true);
            // Both flags are set right after the refresh request is queued, so a failing server
            // reply can later flip the sent flag back to false.
            session.setRegisteredGcmUser(true);

        } 
        catch (Exception e) 
        {
            // No se ha podido obtener el token
            Crashlytics.logException(e);

            // If getToken fails, the stored token keeps its previous value while both flags are
            // cleared.
            session.setSentToken(false);
            session.setRegisteredGcmUser(false);

            tolog(" RegistrationIntentService onHandleIntent Failed to complete token refresh" + e);
        }

       // Notificamos que ya se completó el registro, si no es para cambio de token
       if(!intent.getBooleanExtra("tokenRefresh", false))
       {
           // Notificamos que ya se registró
           Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
           LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
           tolog(" RegistrationIntentService onHandleIntent tokenRefresh registrationComplete");
        }
    }

    public static void tolog(String msg){}

}
