/*
 * Gives every proximity callback an empty body, so a subclass overrides only the sighting, range,
 * zone or place events it cares about. Any event it does not override is dropped with no effect.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.proximity.interfaces.MOCAPlace;

/**
 * A proximity listener that ignores every event; subclasses override the ones they need.
 */
public abstract class BaseProximityEventListener implements ProximityEventListener {
    @Override
    public void didBeginSighting(Beacon beacon) { }

    @Override
    public void didEndSighting(Beacon beacon, double dwellTimeSeconds) { }

    @Override
    public void didEnterRange(Beacon beacon, MOCAProximity proximity) { }

    @Override
    public void didExitRange(Beacon beacon) { }

    @Override
    public void didEnterZone(Zone zone) { }

    @Override
    public void didExitZone(Zone zone) { }

    @Override
    public void didEnterPlace(MOCAPlace place) { }

    @Override
    public void didExitPlace(MOCAPlace place) { }
}
