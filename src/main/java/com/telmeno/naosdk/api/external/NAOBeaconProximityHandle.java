/*
 * Handle for the beacon proximity service. The constructor builds a BeaconProximityServiceProvider
 * from the context, service class, API key and both listeners, and the base handle starts, stops
 * and tunes that provider.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

import app.nao.tasks.BeaconProximityServiceProvider;

public class NAOBeaconProximityHandle extends NAOServiceHandle {

    public NAOBeaconProximityHandle(Context context, Class<?> serviceClass, String apiKey, NAOBeaconProximityListener proximityListener,
                                    NAOSensorsListener sensorsListener) {
        super(new BeaconProximityServiceProvider(context, serviceClass, apiKey, proximityListener, sensorsListener));
    }
}
