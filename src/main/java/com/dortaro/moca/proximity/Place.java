/*
 * Models a place as a region whose Inside or Outside state combines a geofence flag with the
 * states of its zones, built from campaign JSON by fromJson. Geofence reports (setGeofenceInside,
 * setGeofenceOutside) and zone reports (didEnterZone, didExitZone) all lead to updateState. A real
 * change to Inside or Outside is announced in this order: one bus event, then each group's enter
 * or exit call, then the internal proximity listener. Leaving is reported only when neither the
 * geofence nor any zone is Inside, so a device still in one of them keeps the place Inside. Places
 * are equal when their ids are equal.
 */
package com.dortaro.moca.proximity;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.eventbus.BusEventFactory;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.location.GeoFence;
import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A place: a circular geofence and the zones inside it. It is Inside while its geofence or any of
 * its zones is. Transitions go to the event bus, the groups it belongs to and the listener.
 *
 * <pre>
 * { "placeId": "PL-1",
 *   "config": { "name": "...", "geoFence": {"lat": 40.4, "lon": -3.7, "radius": 150},
 *               "zones": [ zone, ... ], "locationProvider": {"type": "...", "accessKey": "..."},
 *               "properties": { ... } } }
 * </pre>
 */
public class Place extends Region implements com.dortaro.moca.proximity.interfaces.MOCAPlace {

    private String name;
    private GeoFence geoFence;
    private LocationProvider locationProvider;
    private final List<MOCAZone> zones = new LinkedList<>();
    private final Set<MOCARegionGroup> groups = new HashSet<>();
    /**
     * The last geofence report, kept apart from currentState so that a zone exit can tell whether
     * the geofence still holds the place.
     */
    private boolean geofenceInside;
    /**
     * Overwritten on every updateState call, even one that changes nothing, so after a repeated
     * state it equals the current state.
     */
    private MOCARegionState previousState = MOCARegionState.Unknown;
    private MOCARegionState currentState = MOCARegionState.Unknown;
    private Date currentStateTime;
    private final MOCA.LibContext libContext;

    public Place(MOCA.LibContext libContext) {
        this.libContext = libContext;
    }

    /**
     * Throws JSONException when placeId, config or config.name is missing, or when the id is
     * blank. geoFence, locationProvider, properties and zones are optional, and each zone is given
     * this place as its parent.
     */
    public static Place fromJson(JSONObject json, MOCA.LibContext libContext) throws JSONException {
        final Place place = new Place(libContext);
        final String id = json.getString("placeId");
        // A blank id such as "  " is rejected, as is an empty one.
        if (id.trim().isEmpty()) {
            throw new JSONException("invalid place id");
        }
        place._id = id;
        final JSONObject config = json.getJSONObject("config");
        place.name = config.getString("name");
        final JSONObject fence = config.optJSONObject("geoFence");
        if (fence != null) {
            Location center = new Location("moca");
            center.setLatitude(fence.getDouble("lat"));
            center.setLongitude(fence.getDouble("lon"));
            place.geoFence = new GeoFence(center, fence.getDouble("radius"), id);
        }
        place.locationProvider = LocationProvider.fromJson(config.optJSONObject("locationProvider"));
        final JSONObject props = config.optJSONObject("properties");
        if (props != null) {
            // The properties are turned into a map and stored on the region itself through putAll.
            place.putAll(JsonUtils.jsonToMap(props));
        }
        final JSONArray zones = config.optJSONArray("zones");
        if (zones != null) {
            for (int i = 0; i < zones.length(); i++) {
                place.zones.add(Zone.fromJson(zones.getJSONObject(i), place, libContext));
            }
        }
        return place;
    }

    /**
     * Places keyed by the distance from their geofence border to the location, nearest first. With
     * no location known yet every place is kept at distance 0, to be sorted when one arrives.
     */
    public static SortedMap<Double, Place> sortPlacesByBorderDistanceToLocation(Collection<Place> places, Location location) {
        final SortedMap<Double, Place> sorted = new TreeMap<>();
        for (Place place : places) {
            // A place without a geofence has no border to measure, so it is left out of the
            // result.
            if (place.geoFence == null) {
                continue;
            }
            // The border distance is signed, negative inside, so the absolute value ranks a place
            // 10 m inside its border the same as one 10 m outside.
            double distance = location == null ? 0 : Math.abs(place.geoFence.distanceFromBorderToLocation(location));
            // Equal distances are kept apart by the smallest step, so no place is dropped.
            while (sorted.containsKey(distance)) {
                // Example: if two places are both at 0, the second is stored at Math.nextUp(0.0),
                // the smallest positive double.
                distance = Math.nextUp(distance);
            }
            sorted.put(distance, place);
        }
        return sorted;
    }

    public MOCAGeoFence getGeoFence() {
        return geoFence;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public boolean hasIndoorLocation() {
        return locationProvider != null;
    }

    public List<MOCAZone> getZones() {
        return zones;
    }

    /**
     * Entering the geofence makes the place Inside whatever its zones report.
     */
    public void setGeofenceInside() {
        geofenceInside = true;
        updateState(MOCARegionState.Inside);
    }

    public void setGeofenceOutside() {
        geofenceInside = false;
        // A zone that is still Inside keeps the place Inside after the geofence is left.
        if (!anyZoneInside()) {
            updateState(MOCARegionState.Outside);
        }
    }

    public void didEnterZone(Zone zone) {
        updateState(MOCARegionState.Inside);
    }

    public void didExitZone(Zone zone) {
        // The zone that just exited must already report a state other than Inside. If it still
        // reports Inside, the place stays Inside.
        if (!geofenceInside && !anyZoneInside()) {
            updateState(MOCARegionState.Outside);
        }
    }

    private boolean anyZoneInside() {
        for (MOCAZone zone : zones) {
            if (zone.getState() == MOCARegionState.Inside) {
                return true;
            }
        }
        return false;
    }

    /** Stores a new state; a change to Inside or Outside is announced. */
    public boolean updateState(MOCARegionState state) {
        // This is set before the equality check, so a call that returns false still updates
        // previousState.
        previousState = currentState;
        if (state == currentState) {
            // A repeated state returns false, publishes nothing and keeps the old state time.
            return false;
        }
        currentState = state;
        currentStateTime = new Date();
        // Unknown and JustWentOutside are stored and timed but never announced.
        if (state == MOCARegionState.Inside || state == MOCARegionState.Outside) {
            MOCAEventBus.publish(BusEventFactory.fromRegion(this));
            for (MOCARegionGroup group : groups) {
                // The cast holds because addedToGroup is the only method that adds to groups, and
                // it takes a RegionGroup.
                if (state == MOCARegionState.Inside) {
                    ((RegionGroup) group).didEnterGroup(this);
                } else {
                    ((RegionGroup) group).didExitGroup(this);
                }
            }
            ProximityEventListener listener = libContext.getInternalProximityListener();
            // With no listener, the transition still reaches the bus and the groups.
            if (listener != null) {
                if (state == MOCARegionState.Inside) {
                    listener.didEnterPlace(this);
                } else {
                    listener.didExitPlace(this);
                }
            }
        }
        return true;
    }

    public MOCARegionState getPreviousState() {
        return previousState;
    }

    /**
     * Sets the state directly, with no announcement, and leaves previousState and the state time
     * as they are.
     */
    public void setCurrentState(MOCARegionState state) {
        this.currentState = state;
    }

    public Date getCurrentStateTime() {
        return currentStateTime;
    }

    public void print(PrintStream printStream, int indentLevel) {
        Strings.indent(printStream, indentLevel);
        printStream.println("Place " + _id + ", name: " + name + ", geofence: " + geoFence);
        for (MOCAZone zone : zones) {
            Strings.indent(printStream, indentLevel + 2);
            printStream.println("Zone " + zone.getId() + ", name: " + zone.getName());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        return Type.Place;
    }

    @Override
    public void addedToGroup(RegionGroup group) {
        groups.add(group);
    }

    @Override
    public Iterable<MOCARegionGroup> getGroups() {
        return groups;
    }

    /** Valid while the driver that watches places (the geo manager) runs. */
    @Override
    public boolean isRegionDataValid() {
        return libContext.getProximityDriverManager().isProximityDriverRunningForRegion(this, null);
    }

    @Override
    public MOCARegionState getState() {
        return currentState;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two places with null ids are equal, and hashCode gives 0 for a
        // null id to match.
        return o instanceof Place && java.util.Objects.equals(_id, ((Place) o)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }
}
