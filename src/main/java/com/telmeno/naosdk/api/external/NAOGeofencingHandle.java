package com.telmeno.naosdk.api.external;

import android.content.Context;

import app.nao.tasks.GeofencingServiceProvider;

/**
 * Alerts of the geofences; with the "emulator" key they are replayed from alerts_emulator.json.
 */
public class NAOGeofencingHandle extends NAOServiceHandle {

    public NAOGeofencingHandle(Context context, Class<?> serviceClass, String apiKey, NAOGeofencingListener geofencingListener,
                               NAOSensorsListener sensorsListener) {
        super(new GeofencingServiceProvider(context, serviceClass, apiKey, geofencingListener, sensorsListener));
    }
}
