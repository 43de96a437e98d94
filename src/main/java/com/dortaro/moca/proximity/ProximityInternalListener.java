/*
 * Fans each proximity transition out to three consumers: the event tracker records it as a named
 * proximity event, the profile tracker stores it by region id, and the registered region observers
 * are told. Only range, zone and place transitions reach observers, while beacon sightings are
 * only tracked. Place transitions go last to the indoor manager's driver, when a manager exists.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.trackers.ProfileTracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's own proximity listener: each transition is recorded as a proximity event and in the
 * instance profile, and passed to the app's region observers; places also to the indoor driver.
 */
public class ProximityInternalListener implements ProximityEventListener {

    private final MOCA.LibContext libContext;
    private final EventTracker eventTracker;
    private final ProfileTracker profileTracker;
    /**
     * A copy-on-write list lets an observer be added while a transition is being delivered. The
     * delivery loop iterates over a snapshot and does not see the new observer.
     */
    private final List<MOCARegion.RegionEventsObserver> observers = new CopyOnWriteArrayList<>();

    public ProximityInternalListener(MOCA.LibContext libContext, EventTracker eventTracker, ProfileTracker profileTracker) {
        this.libContext = libContext;
        this.eventTracker = eventTracker;
        this.profileTracker = profileTracker;
    }

    public void addRegionEventsObserver(MOCARegion.RegionEventsObserver observer) {
        // Null and an observer that is already present are ignored, so each observer is told once
        // per transition.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private void entered(MOCARegion region) {
        for (MOCARegion.RegionEventsObserver o : observers) {
            o.onEnterRegion(region);
        }
    }

    private void exited(MOCARegion region) {
        for (MOCARegion.RegionEventsObserver o : observers) {
            o.onExitRegion(region);
        }
    }

    @Override
    public void didBeginSighting(Beacon beacon) {
        // A sighting's start and end are tracked only, and the observers are not told.
        eventTracker.trackProximity("begin_sighting", beacon, beacon.getProximity());
        profileTracker.trackBeginBeaconSighting(beacon.getId());
    }

    @Override
    public void didEndSighting(Beacon beacon, double dwellTimeSeconds) {
        eventTracker.trackEndProximitySighting(beacon, dwellTimeSeconds);
        profileTracker.trackEndBeaconSighting(beacon.getId(), dwellTimeSeconds);
    }

    @Override
    public void didEnterRange(Beacon beacon, MOCAProximity proximity) {
        // The proximity passed in is recorded, which may differ from the beacon's stored
        // getProximity().
        eventTracker.trackProximity("enter_beacon", beacon, proximity);
        profileTracker.trackEnterBeacon(beacon.getId());
        entered(beacon);
    }

    @Override
    public void didExitRange(Beacon beacon) {
        // An exit carries no proximity.
        eventTracker.trackProximity("exit_beacon", beacon);
        profileTracker.trackExitBeacon(beacon.getId());
        exited(beacon);
    }

    @Override
    public void didEnterZone(Zone zone) {
        eventTracker.trackProximity("enter_zone", zone);
        profileTracker.trackEnterZone(zone.getId());
        entered(zone);
    }

    @Override
    public void didExitZone(Zone zone) {
        eventTracker.trackProximity("exit_zone", zone);
        profileTracker.trackExitZone(zone.getId());
        exited(zone);
    }

    @Override
    public void didEnterPlace(MOCAPlace place) {
        eventTracker.trackProximity("enter_place", place);
        profileTracker.trackEnterPlace(place.getId());
        entered(place);
        // The indoor driver is told after tracking and the observers, and only when
        // getIndoorManager returns a manager.
        if (libContext.getIndoorManager() != null) libContext.getIndoorManager().getDriver().didEnterPlace(place);
    }

    @Override
    public void didExitPlace(MOCAPlace place) {
        eventTracker.trackProximity("exit_place", place);
        profileTracker.trackExitPlace(place.getId());
        exited(place);
        if (libContext.getIndoorManager() != null) libContext.getIndoorManager().getDriver().didExitPlace(place);
    }
}
