package com.dortaro.moca.location;

import android.location.Location;

import com.dortaro.moca.common.observer.IObserverHandler;

/**
 * Listener interface to receive a location update. It requires registration
 * via the locationServices.registerListener(listener)
 */

public interface MOCALocationListener extends IObserverHandler.ObserverId {
    /**
     * Unique identifier of the listener. Used to detect repeated listeners.
     * @return Unique identifier for this listener.
     */
    @Override
    String getListenerId();

    /**
     * The type of location source depends on the current location provider
     * that was registered by the listener. Values are:
     * <code>MOBILE_OS_LOCATION_SERVICE</code>, <code>MOBILE_INDOOR_LOCATION_SERVICE</code>.
     *
     * @param location New location update received from the system.
     * @param source type of location signal source.
     */
    void onLocation(Location location, GeoSource source);
}
