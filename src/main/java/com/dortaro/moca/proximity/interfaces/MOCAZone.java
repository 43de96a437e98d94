/*
 * Read-only view of a zone region: its beacons, parent place, floor, category, provider and shape,
 * together with its previous state and the time of its current state.
 */
package com.dortaro.moca.proximity.interfaces;

import com.dortaro.moca.proximity.MOCARegionState;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * A zone of a place, made of beacons.
 */
public interface MOCAZone extends MOCARegion {
    List<MOCABeacon> getBeacons();

    String getCategory();

    Date getCurrentStateTime();

    int getFloorNumber();

    MOCAPlace getPlace();

    MOCARegionState getPreviousState();

    String getProvider();

    JSONObject getShape();
}
