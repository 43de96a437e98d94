package com.telmeno.naosdk.controllers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

import app.coverage.GeofenceMetaCircleExitHandler;

import java.util.ArrayList;

/**
 * Takes the OS geofence transitions ("event" enter or exit, "geofences" the ids): records whether
 * the device is inside, and on leaving a meta-circle lets the SDK fetch the geofences around the
 * new location.
 */
public class AndroidGeofencingService extends Service {

    public final String logTag = AndroidGeofencingService.class.getSimpleName();

    public static boolean isInsideOSGeofence(Context context) {
        return PrefHelper.get(context, PrefHelper.PREF_INSIDE_GEOFENCE_AREA, false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String event = intent.getStringExtra("event");
            ArrayList<String> geofences = intent.getStringArrayListExtra("geofences");
            Log.writeToLog(logTag, "geofence event " + event + " " + geofences);
            if ("enter".equals(event)) {
                PrefHelper.put(this, PrefHelper.PREF_INSIDE_GEOFENCE_AREA, true);
            } else if ("exit".equals(event)) {
                PrefHelper.put(this, PrefHelper.PREF_INSIDE_GEOFENCE_AREA, false);
                if (geofences != null) {
                    new GeofenceMetaCircleExitHandler(this, this, geofences.toArray(new String[0])).run();
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
