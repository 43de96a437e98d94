/*
 * Forwards every location from the location service to the library's event and profile trackers
 * and then publishes three profile topic names on the event bus. start registers the listener and
 * requests updates at the configured distance filter, with 100 m as the fallback. start and stop
 * are guarded by isRunning, so repeated calls have no effect.
 */
package com.dortaro.moca.location;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.utils.logger.MLog;

public class LocationEventDispatcher implements MOCALocationListener {

    private final LocationService provider;

    private boolean isRunning = false;

    private Location lastReportedLocation;

    /**
     * Used when the configured distance filter is zero or negative.
     */
    private static final Float DEFAULT_SMALLEST_DISPLACEMENT = 100f;
    private MOCA.LibContext libContext;

    public LocationEventDispatcher(LocationService provider, MOCA.LibContext libContext) {
        this.provider = provider;
        this.libContext = libContext;
    }

    /**
     * Returns the configured filter only when it is positive, e.g. 50 gives 50, while 0 or -1 give
     * 100.
     */
    private Float getValidDistanceFilterMeters() {
        float locationTrackingDistanceFilter = libContext.getConfig().getLocationTrackingDistanceFilter();
        if (locationTrackingDistanceFilter > 0) {
            return locationTrackingDistanceFilter;
        } else {
            return DEFAULT_SMALLEST_DISPLACEMENT;
        }
    }

    /**
     * Publishes the topic names only; the location itself is not passed to the bus.
     */
    private void publishEventToBus(Location l) {
        /* Location attributes as separated topics: */
        MOCAEventBus.publish("Profile:location");
        MOCAEventBus.publish("Profile:location.t");
        MOCAEventBus.publish("Profile:location.age");
    }

    @Override
    public void onLocation(Location location, GeoSource source) {
        // The first fix has no previous location, so displacement is only logged from the second
        // fix on.
        if (lastReportedLocation != null) {
            float displacement = lastReportedLocation.distanceTo(location);
            MLog.d("[LocEventDispatcher ]Location Service reported a new location with displacement: " + displacement + " (~100m expected)");
        }
        lastReportedLocation = location;
        libContext.getEventTracker().trackGeoLocation(location, source);
        libContext.getProfileTracker().trackGeoLocation(location);
        publishEventToBus(location);
    }

    public void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        provider.registerListener(this);
        // Registration comes before the request, and stop undoes both.
        provider.requestLocationUpdates(getValidDistanceFilterMeters(), this);
    }

    public void stop() {
        if (!isRunning) {
            return;
        }
        isRunning = false;
        provider.unregisterListener(this);
        provider.stopLocationUpdates(this);
    }

    @Override
    public String getListenerId() {
        return "LocationEventDispatcher";
    }

}
