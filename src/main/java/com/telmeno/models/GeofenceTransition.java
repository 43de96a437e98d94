/*
 * Handles geofence transition intents on an IntentService worker thread. It reads the
 * GeofencingEvent and logs errors, missing events and unsupported transitions. For enter, dwell
 * and exit it collects the request ids of the triggering geofences. It then starts
 * AndroidGeofencingService with an "event" extra of "enter" or "exit" and the ids under
 * "geofences". Enter and dwell share one path, and that path drops the "sites_metacircle" id
 * first.
 */
package com.telmeno.models;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

import java.util.ArrayList;

public class GeofenceTransition extends IntentService {

    public Context context;

    public GeofenceTransition() {
        super("ReceiveGeofenceTransitionIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent");

        // The application context is used to build and start the service intent.
        context = getApplicationContext();
        // fromIntent can return null for an intent without geofencing data, which the else branch
        // at the end only logs.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event != null) {
            if (event.hasError()) {
                int errorCode = event.getErrorCode();
                Log.alwaysError(this.getClass().getName(), "Error: " + errorCode);
            } else {
                int transition = event.getGeofenceTransition();
                if(transition == Geofence.GEOFENCE_TRANSITION_ENTER
                        || transition == Geofence.GEOFENCE_TRANSITION_DWELL
                        || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    ArrayList<String> ids = new ArrayList<>();

                    for (int i = 0; i < event.getTriggeringGeofences().size(); i++) {
                        ids.add(event.getTriggeringGeofences().get(i).getRequestId());
                    }

                    if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL){
                        // ArrayList.remove(Object) removes only the first matching id. If
                        // "sites_metacircle" was the only trigger, the list becomes empty and no
                        // service is started.
                        ids.remove("sites_metacircle");
                        if(ids.isEmpty()){
                            return;
                        }
                        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransition >> onEnter");
                        Intent intentService = new Intent(context, AndroidGeofencingService.class);
                        intentService.putExtra("event", "enter");
                        intentService.putExtra("geofences", ids);
                        // ServiceHelper picks startService or startForegroundService by API level.
                        ServiceHelper.startServiceWithSdkVersion(context, intentService);
                    } else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT){
                        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransition >> onExit");
                        Intent intentService = new Intent(context, AndroidGeofencingService.class);
                        intentService.putExtra("event", "exit");
                        intentService.putExtra("geofences", ids);
                        // Exit keeps every triggering id, including "sites_metacircle".
                        ServiceHelper.startServiceWithSdkVersion(context, intentService);
                    }
                } else {
                    Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent unsupported geofence type");
                }
            }
        } else {
            Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent without event");
        }
    }
}
