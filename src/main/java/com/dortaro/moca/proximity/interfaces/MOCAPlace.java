package com.dortaro.moca.proximity.interfaces;

/**
 * A place: a geofence and the zones inside it.
 */
public interface MOCAPlace extends MOCARegion {
}
