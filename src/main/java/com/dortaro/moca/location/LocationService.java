/*
 * Source of device locations for the tracker and the dispatcher. Callers register a
 * MOCALocationListener, ask for updates at a minimum displacement in meters, stop them for that
 * listener, and read the last known location, which may be null.
 */
package com.dortaro.moca.location;

import android.content.Intent;
import android.location.Location;

public interface LocationService {

    void handleUnthrottlingIntent(Intent intent);

    boolean isRunning();

    Location getLastKnownLocation();

    void processLocationIntent(Intent i);

    void registerListener(MOCALocationListener l);

    void requestLocationUpdates(float metersDistance, MOCALocationListener myListener);

    void setMinTimeBetweenLocationUpdates(long time);

    void start();

    void startAcceptingMockLocationsOnly(String providerName);

    void stop();

    void stopAcceptingMockLocationsOnly();

    void stopLocationUpdates(MOCALocationListener temporalListener);

    void unregisterListener(MOCALocationListener mLocationListener);

}
