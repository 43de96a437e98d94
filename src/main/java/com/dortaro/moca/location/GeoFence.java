/*
 * Holds a circular geofence as a center point, a radius and an identifier, and measures how far a
 * location lies from its edge.
 */
package com.dortaro.moca.location;

import android.location.Location;

import androidx.annotation.NonNull;

import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;
import com.dortaro.moca.utils.geo.GeoUtils;

public class GeoFence implements MOCAGeoFence {

    private final Location center;
    private final double radius;
    private final String id;

    public GeoFence(Location center, double radius, String id) {
    	this.center = center;
    	this.radius = radius;
    	this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Location getCenter() {
        return center;
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public double distanceFromBorderToLocation(Location location) {
        // The distance from the center minus the radius gives a signed distance to the border:
        // with a 100 m radius, a point 150 m away gives 50, and a point 80 m away gives -20, so a
        // negative value means the location is inside.
        return GeoUtils.distanceFromLocationToLocation(center, location) - radius;
    }

    @Override
    public boolean isValid() {

        if(center == null) {
            return false;
        }

        // A fence is rejected when it has no center or its radius is below one meter; a radius of
        // exactly 1.0 passes.
        return !(radius < 1.0);
    }

    @Override
    @NonNull
    public String toString() {
        return "{lat, lon} ->  {" +
            this.center.getLatitude() + ",  " + this.center.getLongitude() + "} radius: " + this.radius;
    }
}
