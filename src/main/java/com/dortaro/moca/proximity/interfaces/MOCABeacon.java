/*
 * Read-only view of a beacon region: its identity (proximity UUID, major, minor, Eddystone
 * namespace and instance), its placement (zone, floor, location) and its current and previous
 * proximity and accuracy readings.
 */
package com.dortaro.moca.proximity.interfaces;

import android.location.Location;

import com.dortaro.moca.proximity.MOCAProximity;

import java.util.Date;
import java.util.UUID;

/**
 * A beacon and the last reading of it.
 */
public interface MOCABeacon extends MOCARegion {
    double getAccuracy();

    Date getCurrentStateTime();

    String getEddystoneInstanceId();

    String getEddystoneNamespace();

    int getFloor();

    Location getLocation();

    int getMajor();

    int getMinor();

    double getPreviousAccuracy();

    MOCAProximity getPreviousProximity();

    MOCAProximity getProximity();

    UUID getProximityUUID();

    int getRssi();

    MOCAZone getZone();
}
