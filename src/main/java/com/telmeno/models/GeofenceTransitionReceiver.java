/*
 * Does the same geofence transition handling as GeofenceTransition, but inside a
 * BroadcastReceiver, so it runs in onReceive on the main thread. It parses the GeofencingEvent and
 * logs errors, missing events and unsupported transitions. For enter, dwell or exit it gathers the
 * triggering request ids and starts AndroidGeofencingService with the "event" and "geofences"
 * extras. Enter and dwell drop "sites_metacircle" and stop if no id remains.
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

import java.util.ArrayList;

public class GeofenceTransitionReceiver extends BroadcastReceiver {

    public Context context;

    @Override
    public void onReceive(Context context, Intent geointent) {
        Log.writeToLog(this.getClass().getName(), "GeofenceTransitionReceiver >> onReceive");
        // The field keeps the broadcast's context, which is used below to build and start the
        // service intent.
        this.context = context;
        GeofencingEvent event = GeofencingEvent.fromIntent(geointent);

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

                    // Collects the request id of every geofence that fired in this event, in the
                    // event's order.
                    for (int i = 0; i < event.getTriggeringGeofences().size(); i++) {
                        ids.add(event.getTriggeringGeofences().get(i).getRequestId());
                    }

                    if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL){
                        // Only the first "sites_metacircle" entry is removed. For example,
                        // ["sites_metacircle"] becomes empty and the method returns without
                        // starting the service.
                        ids.remove("sites_metacircle");
                        if(ids.isEmpty()){
                            return;
                        }
                        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransitionReceiver >> onEnter");
                        Intent intentService = new Intent(this.context, AndroidGeofencingService.class);
                        intentService.putExtra("event", "enter");
                        intentService.putExtra("geofences", ids);
                        // The start method depends on the API level through ServiceHelper.
                        ServiceHelper.startServiceWithSdkVersion(this.context, intentService);
                    } else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT){
                        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransitionReceiver >> onExit");
                        Intent intentService = new Intent(this.context, AndroidGeofencingService.class);
                        intentService.putExtra("event", "exit");
                        // Exit forwards all triggering ids unfiltered.
                        intentService.putExtra("geofences", ids);
                        ServiceHelper.startServiceWithSdkVersion(this.context, intentService);
                    }
                } else {
                    Log.writeToLog(this.getClass().getName(), "GeofenceTransitionReceiver >> onHandleIntent unsupported geofence type");
                }
            }
        } else {
            Log.writeToLog(this.getClass().getName(), "GeofenceTransitionReceiver >> onHandleIntent without event");
        }
    }
}
