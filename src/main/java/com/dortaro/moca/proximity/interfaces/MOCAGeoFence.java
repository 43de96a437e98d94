package com.dortaro.moca.proximity.interfaces;

import android.location.Location;

/**
 * A circular geofence.
 */
public interface MOCAGeoFence {

    /** Where a location stands relative to a geofence. */
    enum LocationStatus { INSIDE, OUTSIDE, NOT_SURE }

    String getId();

    Location getCenter();

    double getRadius();

    /** Distance from the border: negative inside, positive outside. */
    double distanceFromBorderToLocation(Location location);

    boolean isValid();
}
