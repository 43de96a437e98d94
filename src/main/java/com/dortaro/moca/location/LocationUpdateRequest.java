/*
 * Holds one listener's location update request: its id, the minimum displacement in meters, and
 * the last location delivered to it. The tracker measures each new fix against that last location
 * to decide whether this listener is due another update.
 */
package com.dortaro.moca.location;

import android.location.Location;

import com.dortaro.moca.common.observer.IObserverHandler;

/**
 * When requesting a location update in the LocationService,
 * this class represents the set of data associated to the specific request.
 */
public class LocationUpdateRequest implements IObserverHandler.ObserverId {
    private final MOCALocationListener listener;
    /**
     * Copied once from the listener at construction, so lookups by id use the value it had then.
     */
    private final String id;
    private float minDisplacement;
    /**
     * Stays null until the first delivery, and while null the next fix is always delivered
     * whatever the displacement.
     */
    private Location lastReportedLocation;

    public LocationUpdateRequest(MOCALocationListener listener, float minDisplacementMeters) {
        // The listener must not be null, since its id is read here.
        this.id = listener.getListenerId();
        this.listener = listener;
        this.minDisplacement = minDisplacementMeters;
    }

    public Location getLastReportedLocation() {
        return this.lastReportedLocation;
    }

    public MOCALocationListener getListener() {
        return listener;
    }

    @Override
    public String getListenerId() {
        return this.id;
    }


    public float getMinDisplacement() {
        return this.minDisplacement;
    }

    public void setLastLocationUpdate(Location location) {
        this.lastReportedLocation = location;
    }

    /**
     * Changing only this field does not change what is requested from the provider; the tracker
     * rebuilds its displacement set after calling it.
     */
    public void setMinDisplacementMeters(float minDisplacementMeters) {
        this.minDisplacement = minDisplacementMeters;
    }

}
