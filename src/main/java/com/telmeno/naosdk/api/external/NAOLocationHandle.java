package com.telmeno.naosdk.api.external;

import android.content.Context;

import app.nao.tasks.LocationServiceProvider;

/**
 * Positions of the device; with the "emulator" key they are replayed from nao.kml.
 */
public class NAOLocationHandle extends NAOServiceHandle {

    public NAOLocationHandle(Context context, Class<?> serviceClass, String apiKey, NAOLocationListener locationListener,
                             NAOSensorsListener sensorsListener) {
        super(new LocationServiceProvider(context, serviceClass, apiKey, locationListener, sensorsListener));
    }
}
