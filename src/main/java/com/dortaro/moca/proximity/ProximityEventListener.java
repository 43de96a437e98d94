/*
 * Callback contract for proximity transitions: beacon sightings and range changes, and entering or
 * leaving zones and places. ProximityInternalListener and IndoorLocationDriver implement it.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.proximity.interfaces.MOCAPlace;

/**
 * Receives the proximity transitions of beacons, zones and places.
 */
public interface ProximityEventListener {
    void didBeginSighting(Beacon beacon);

    /**
     * The dwell time is the length, in seconds, of the sighting that ended.
     */
    void didEndSighting(Beacon beacon, double dwellTimeSeconds);

    void didEnterRange(Beacon beacon, MOCAProximity proximity);

    void didExitRange(Beacon beacon);

    void didEnterZone(Zone zone);

    void didExitZone(Zone zone);

    void didEnterPlace(MOCAPlace place);

    void didExitPlace(MOCAPlace place);
}
