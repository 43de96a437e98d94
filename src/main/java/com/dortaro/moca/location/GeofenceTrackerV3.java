/*
 * Tracks which monitored places the device is inside and spaces location requests by the distance
 * to the nearest geofence border. Each location, whether it comes from onLocation or from update
 * with the last known location, goes through runGeofencingComputationLoop. There the places are
 * re-sorted by border distance, each geofence is classified as inside, outside or not sure,
 * observers and custom-geofence listeners are notified, and the next request distance is chosen.
 * The state these steps share is the distance-sorted place map, the list of places inside, and the
 * last location and request distance, which also feed the debug listener. Evaluation only runs
 * between start and stop; outside that window, update only stores the sorted places.
 */
package com.dortaro.moca.location;

import android.location.Location;
import android.util.Pair;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.common.observer.ObserverFunction;
import com.dortaro.moca.common.observer.impl.WeakObserverHandler;
import com.dortaro.moca.debug.DebugListener;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;
import com.dortaro.moca.utils.geo.GeoUtils;
import com.dortaro.moca.utils.logger.MLog;


import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Geofence tracker that requests location updates at a calculated distance, using as parameters
 * the distance to the closest geofence border and the size of the inner ring (GIRZ).
 * If a place is only partially inside, a short fixed distance is requested instead.
 */
public class GeofenceTrackerV3 implements GeofencingService, MOCALocationListener {

    /**
     * Fallback inner-ring size, used when the config has no "GIRZ" value; it is subtracted from
     * far border distances so the next fix arrives before the border is reached.
     */
    private static final double DEFAULT_GIRZ_METERS = 65.0;

    private static final String LOCATION_CLIENT_NAME = "MOCAGeofencingClient";

    /**
     * Confidence above this counts as inside, exactly OUTSIDE_VALUE counts as outside, and
     * anything between counts as not sure.
     */
    private static final double INSIDE_THRESHOLD = 0.99;
    private static final double OUTSIDE_VALUE = 0.0;

    /**
     * Added to near or negative border distances so that the next requested point lies just past
     * the border.
     */
    private static final double CROSSING_BOUNDARY_BUFFER_METERS = 3.0;

    /**
     * Read once, in the constructor through loadSettings, so later config changes are not picked
     * up.
     */
    private double girzMeters;

    private WeakObserverHandler<Listener> listenersHandler;

    private final LocationService locationService;
    private final MOCA.LibContext libContext;
    private DebugListener debugListener;
    private Location lastReportedLocation;
    /**
     * Stays null until the first distance is calculated; setDebugListener only replays when this
     * and lastReportedLocation are both set.
     */
    private Float lastLocationRequestMeters;
    /**
     * Keys are border distances in ascending order, so the first key is the nearest border. The
     * map object is replaced on every computation loop, either by
     * Place.sortPlacesByBorderDistanceToLocation or by an empty TreeMap.
     */
    private SortedMap<Double, Place> placesOrderedByDistanceToBorder;

    /**
     * Updated during evaluation (added on inside, removed on outside) and cleared in update before
     * each recomputation.
     */
    private Collection<Place> placesCurrentlyInside;
    private boolean isRunning;

    /**
     * Created lazily by the first accepted startMonitoringGeofence call; null means no custom
     * geofences.
     */
    private Collection<MOCAGeofenceMonitoringRequest> customGeofences;

    /**
     * App keys allowed to call startMonitoringGeofence; any other key is rejected there.
     */
    private Collection<String> appsWithCustomGeofencePermissions = new ArrayList<String>();

    public GeofenceTrackerV3(MOCA.LibContext libContext, LocationService provider) {
        this.libContext = libContext;
        this.locationService = provider;
        this.listenersHandler = new WeakObserverHandler<Listener>();
        this.placesOrderedByDistanceToBorder = new ConcurrentSkipListMap<Double, Place>();
        this.placesCurrentlyInside = new CopyOnWriteArrayList<Place>();
        this.appsWithCustomGeofencePermissions.add("APP_KEY_PLACEHOLDER_1");
        this.appsWithCustomGeofencePermissions.add("APP_KEY_PLACEHOLDER_2");
        this.appsWithCustomGeofencePermissions.add("APP_KEY_PLACEHOLDER_3");
        // Must run after libContext is assigned, since it reads the config from it.
        loadSettings();
    }

    /**
     * Picks the next update distance. Any not-sure place forces the fixed short distance;
     * otherwise the choice follows from the nearest border distance d.
     */
    private void calculateAndRequestNextLocationPoint(Location locationReceived, LocationService provider, List<Pair<Place, Double>> placesNotSure) {
        double locationReceivedDistanceToBorder = 0;
        if (!placesNotSure.isEmpty()) {
            calculateNextLocationNotSurePlaces(locationReceived, provider, placesNotSure);
        } else {
            if (provider == null) {
                MLog.e("Location service is null, cannot request next point.");
                return;
            }
            //No place is partially inside: use the distance to the closest geofence border.
            locationReceivedDistanceToBorder  = distanceToClosestGeofenceBorder(false);
            double distanceToNextPoint;
            // Far from every border: request d minus the ring, e.g. d=200 and girz=65 give 135 m.
            // With no places at all, d is Double.MAX_VALUE and this branch runs.
            if (locationReceivedDistanceToBorder > girzMeters) {
                distanceToNextPoint = locationReceivedDistanceToBorder - girzMeters;
            } else if(locationReceivedDistanceToBorder > 0 && locationReceivedDistanceToBorder <= girzMeters){
                distanceToNextPoint = locationReceivedDistanceToBorder + CROSSING_BOUNDARY_BUFFER_METERS;
            } else {
                // Zero or negative nearest distance: start from its magnitude plus the buffer,
                // e.g. d=-20 gives 23 m, then possibly shorten it below.
                distanceToNextPoint = Math.abs(locationReceivedDistanceToBorder) + CROSSING_BOUNDARY_BUFFER_METERS; //start with this distance
                // Finds the nearest non-negative border so that another geofence is not overshot.
                // For example, a next key of 100 with girz 65 gives 35, and min(23, 35) keeps 23.
                double minDistanceToUpcomingGeofence = distanceToClosestGeofenceBorder(true);
                if (minDistanceToUpcomingGeofence > girzMeters) {
                    minDistanceToUpcomingGeofence = minDistanceToUpcomingGeofence - girzMeters;
                }
                distanceToNextPoint = Math.min(distanceToNextPoint, minDistanceToUpcomingGeofence);
            }
            // Kept so setDebugListener can replay the last calculation and the displacement log
            // can show the expected distance.
            // Capped, as Double.MAX_VALUE (no geofence) would overflow the float to infinity.
            this.lastLocationRequestMeters = (float) Math.min(distanceToNextPoint, Float.MAX_VALUE);
            provider.requestLocationUpdates(this.lastLocationRequestMeters, this);
            notifyNextCalculation(locationReceived, distanceToNextPoint);
        }
    }

    /**
     * Used whenever at least one place is only partially inside: a fixed 10 m request keeps fixes
     * coming until every place resolves to inside or outside.
     */
    private void calculateNextLocationNotSurePlaces(Location locationReceived, LocationService provider, List<Pair<Place, Double>> placesNotSure) {
        //A place is only partially inside: request updates at a short fixed distance
        this.lastLocationRequestMeters = 10f;
        provider.requestLocationUpdates(this.lastLocationRequestMeters, this);
        notifyNextCalculation(locationReceived, this.lastLocationRequestMeters.floatValue());
    }

    /**
     * Seeds every LocationStatus with an empty list, so callers such as the NOT_SURE lookup in the
     * loop always get a list rather than null.
     */
    private Map<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>> createAndInitStatusReport() {
        HashMap<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>> locationStatus
                = new HashMap<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>>();
        EnumSet<MOCAGeoFence.LocationStatus> allStatuses = EnumSet.allOf(MOCAGeoFence.LocationStatus.class);
        for (MOCAGeoFence.LocationStatus status : allStatuses) {
            locationStatus.put(status, new ArrayList<Pair<Place, Double>>());
        }
        return locationStatus;
    }

    /**
     * Returns places in current but not in previous. Note that removeAll shrinks the passed
     * currentPlaces itself, e.g. previous {A,B} and current {B,C} leave current as {C}.
     */
    private Set<Place> diffNewPlaces(Set<Place> previousPlaces, Set<Place> currentPlaces) {
        if (currentPlaces == null) {
            return new HashSet<Place>();
        } else if (previousPlaces == null) {
            return currentPlaces;
        } else {
            currentPlaces.removeAll(previousPlaces);
            return new HashSet<Place>(currentPlaces);
        }
    }

    /**
     * Mirror of diffNewPlaces: returns places dropped from previous, and removeAll shrinks the
     * passed previousPlaces set.
     */
    private Set<Place> diffRemovePlaces(Set<Place> previousPlaces, Set<Place> currentPlaces) {
        if (previousPlaces == null) {
            return new HashSet<Place>();
        } else if (currentPlaces == null) {
            return previousPlaces;
        } else {
            previousPlaces.removeAll(currentPlaces);
            return new HashSet<Place>(previousPlaces);
        }
    }

    /**
     * Returns the smallest border distance of the monitored places, or Double.MAX_VALUE if there is none.
     *
     * @param insideOnly if true, negative distances are skipped
     */
    private double distanceToClosestGeofenceBorder(boolean insideOnly) {
        // The map is sorted by distance, so the first key is the lowest distance.
        double distance = Double.MAX_VALUE;
        if (!placesOrderedByDistanceToBorder.isEmpty()) {
            Set<Double> distances = placesOrderedByDistanceToBorder.keySet();
            Iterator<Double> iterator = distances.iterator();
            while (iterator.hasNext()) {
                Double localMin = iterator.next();
                // With insideOnly the loop walks past negative keys to the first key of zero or
                // more; if every key is negative, Double.MAX_VALUE is returned.
                if (insideOnly) {
                    //Skip negative distances.
                    if (!(localMin < 0.0)) {
                        distance = localMin;
                        return distance;
                    }
                } else {
                    //Simply return precalculated minimun distances
                    distance = localMin;
                    return distance;
                }
            }
        }
        return distance;
    }

    /**
     * Custom geofences notify only the listener in their own request, not the registered
     * observers, and they are not added to the status report or placesCurrentlyInside.
     */
    private void evaluateCustomGeofencesStatusAndNotify(Collection<MOCAGeofenceMonitoringRequest> customGeofenceList, Location locationReceived) {
        if (customGeofenceList != null && !customGeofenceList.isEmpty()) {
            for (MOCAGeofenceMonitoringRequest geofenceRequest : customGeofenceList) {
                MOCAGeoFence geofence = geofenceRequest.getGeofence();
                GeofencingService.Listener geofenceListener = geofenceRequest.getGeofenceStatusListener();

                double insideProbability = GeoUtils.locationInsideGeofenceConfidence(locationReceived, geofence);
                MLog.v(new StringBuilder("Custom Geofence").append(geofence.getId()).append(" inside probability: ").append(insideProbability).toString());

                // Same thresholds as for places, so enter and exit are reported again on every
                // location that stays inside or outside.
                if (insideProbability > INSIDE_THRESHOLD) {
                    //POI is inside geofence
                    geofenceListener.onEnterGeofence(geofence);
                } else if (insideProbability == OUTSIDE_VALUE) {
                    //POI is outside of custom geofence. Probability is zero.
                    //POIs that are not inside the threshold and not 0, changes will be ignored.
                    geofenceListener.onExitGeofence(geofence);
                } else {
                    MLog.w(new StringBuilder("Geofencing engine status for geofence with ID: ").append(geofence.getId())
                            .append(": Current location is partially inside the geofence.").toString());
                }
            }
        }
    }

    /**
     * Create and initialize a map to store the status of the Geofences.
     * Simply iterate through our list of geofences and for each one evaluate if the location received is inside, outside,
     * or not sure by passing a value.
     * If the value is 0, the location is outside of the geofence, if value > 0.99 means inside, else, not sure.
     *
     * @param locationReceived The location received by the OS.
     * @return a map containing a list of geofences for each location parameter.
     */
    private Map<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>> evaluateGeofencesStatusAndNotify(Location locationReceived) {
        // Iterates the map as it stands after this loop's re-sort, so places come in ascending
        // border-distance order.
        Map<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>> locationStatus = createAndInitStatusReport();
        Iterator<Map.Entry<Double, Place>> iterator = placesOrderedByDistanceToBorder.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, Place> pairs = iterator.next();
            Place placeToCheck = pairs.getValue();
            MOCAGeoFence geofenceToCheck = placeToCheck.getGeoFence();
            // Places without a geofence are skipped and appear in no status list.
            if (geofenceToCheck == null) {
                continue;
            }

            double insideProbability = GeoUtils.locationInsideGeofenceConfidence(locationReceived, geofenceToCheck);
            MOCAGeoFence.LocationStatus locationType;
            // An enter notification is sent on every inside fix, not only when the state changes.
            if (insideProbability > INSIDE_THRESHOLD) {
                //POI is inside geofence
                MLog.v(new StringBuilder("MOCA Geofence subsystem. Enter Geofence ").append(placeToCheck.getName()).append(". For location ")
                        .append(locationReceived.toString()).toString());
                placeToCheck.setGeofenceInside();
                notifyOnEnterGeofence(geofenceToCheck);
                locationType = MOCAGeoFence.LocationStatus.INSIDE;
                // The contains check keeps each place in the list at most once across repeated
                // inside fixes.
                if (!placesCurrentlyInside.contains(placeToCheck)) {
                    placesCurrentlyInside.add(placeToCheck);
                }
            } else if (insideProbability == OUTSIDE_VALUE) {
                //POI is outside of geofence. Probability is zero.
                MLog.v(new StringBuilder("MOCA Geofence subsystem. Mark geofence outside ").append(placeToCheck.getName()).append(". For location ")
                        .append(locationReceived.toString()).toString());
                placeToCheck.setGeofenceOutside();
                //Will always notify an exit event regardless if there was a change in the state of the geofence.
                notifyOnExitGeofence(placeToCheck.getGeoFence());
                locationType = MOCAGeoFence.LocationStatus.OUTSIDE;
                placesCurrentlyInside.remove(placeToCheck);
            } else {
                //Location is partially inside the geofence.
                locationType = MOCAGeoFence.LocationStatus.NOT_SURE;
            }
            // The list was seeded by createAndInitStatusReport, so this get never returns null.
            List<Pair<Place, Double>> places = locationStatus.get(locationType);
            places.add(new Pair<Place, Double>(placeToCheck, insideProbability));
            locationStatus.put(locationType, places);
        }
        // Custom geofences are evaluated after all places against the same location.
        evaluateCustomGeofencesStatusAndNotify(customGeofences, locationReceived);
        return locationStatus;
    }

    /**
     * Reads "GIRZ" from the library config, defaulting to DEFAULT_GIRZ_METERS.
     */
    private void loadSettings() {
        this.girzMeters = libContext.getConfig().getDouble("GIRZ", DEFAULT_GIRZ_METERS);
    }

    private void notifyNextCalculation(Location locationReceived, double nextUpdateDistance) {
        if (debugListener == null) {
            return;
        }
        debugListener.onCalculateNextRequestPoint(locationReceived, nextUpdateDistance);
    }

    private void notifyOnEnterGeofence(final MOCAGeoFence geoFence) {
        listenersHandler.run(new ObserverFunction<Void, Listener>() {
            @Override
            public Void apply(Listener observer) {
                observer.onEnterGeofence(geoFence);
                return null;
            }
        });
    }

    private void notifyOnExitGeofence(final MOCAGeoFence geoFence) {
        listenersHandler.run(new ObserverFunction<Void, Listener>() {
            @Override
            public Void apply(Listener observer) {
                observer.onExitGeofence(geoFence);
                return null;
            }
        });
    }

    /**
     * Central step shared by onLocation and update. A null place collection empties the map;
     * otherwise the places are re-sorted for the given location before the running and location
     * checks, so the stored order stays current even when nothing is evaluated.
     */
    private void runGeofencingComputationLoop(Collection<Place> newPlaces, Location locationReceived) {
        if (newPlaces == null) {
            this.placesOrderedByDistanceToBorder = new TreeMap<Double, Place>();
            return;
        }
        this.placesOrderedByDistanceToBorder = Place.sortPlacesByBorderDistanceToLocation(newPlaces, locationReceived);
        if (!isRunning) {
            MLog.w("Won't run geofencing computation loop. GeofenceTracker is not running.");
            return;
        }
        // update may pass a null last known location; the sorted places are kept, but no
        // evaluation or request happens.
        if (locationReceived == null) {
            return;
        }
        if (this.lastReportedLocation != null) {
            float displacement = this.lastReportedLocation.distanceTo(locationReceived);
            MLog.d("[GeofenceTrackerV3 ]Location Service reported a new location with displacement: " + displacement + " (~" + this.lastLocationRequestMeters + " expected)");
        }
        // Set before evaluation so that the displacement log and the debug replay refer to this
        // fix.
        this.lastReportedLocation = locationReceived;
        Map<MOCAGeoFence.LocationStatus, List<Pair<Place, Double>>> report = evaluateGeofencesStatusAndNotify(locationReceived);
        List<Pair<Place, Double>> placesNotSure = report.get(MOCAGeoFence.LocationStatus.NOT_SURE);
        // Only the not-sure list decides between the fixed short distance and the border-based
        // distance.
        calculateAndRequestNextLocationPoint(locationReceived, this.locationService, placesNotSure);
    }

    /**
     * Returns the tracker's own list, which later evaluations and update keep changing.
     */
    public Collection<Place> getPlacesCurrentlyInside() {
        return placesCurrentlyInside;
    }

    @Override
    public void onLocation(Location location, GeoSource source) {
        if (location == null) {
            return;
        }
        MLog.v("Geofencing Tracker: Location received");
        // Re-sorts the places already tracked, using the new location's border distances.
        runGeofencingComputationLoop(placesOrderedByDistanceToBorder.values(), location);
    }

    @Override
    public void registerListener(Listener listener) {
        listenersHandler.registerObserver(listener);
    }

    /**
     * A null listener is ignored rather than clearing the current one. A new listener immediately
     * gets the last location and request distance, if both exist.
     */
    @Override
    public void setDebugListener(DebugListener listener) {
        if (listener == null) {
            return;
        }
        this.debugListener = listener;
        if (this.lastReportedLocation != null && this.lastLocationRequestMeters != null) {
            //Call listener with previous data.
            listener.onCalculateNextRequestPoint(this.lastReportedLocation, this.lastLocationRequestMeters);
        }
    }

    @Override
    public void start() {
        isRunning = true;
        MLog.v("Starting Geofencing Tracker...");
        // Initial 100 m request; later requests come from the distance calculation after each fix.
        locationService.requestLocationUpdates(100f, this);
    }

    @Override
    public void startMonitoringGeofence(MOCAGeofenceMonitoringRequest geofenceRequest) {
        String appKey = MOCA.getAppKey();
        // The app key is checked before the null check, so unauthorized apps are rejected first.
        // Duplicate requests are added again.
        if (!appsWithCustomGeofencePermissions.contains(appKey)) {
            MLog.e("This app key is not authorized to add custom geofences");
            return;
        }
        if (geofenceRequest == null) {
            MLog.e("Unable to add a null Geofence.");
            return;
        } else {
            if (customGeofences == null) {
                customGeofences = new ArrayList<MOCAGeofenceMonitoringRequest>();
            }
            customGeofences.add(geofenceRequest);
        }
    }

    @Override
    public void stop() {
        // Clearing the flag also makes later update calls only store sorted places.
        isRunning = false;
        locationService.stopLocationUpdates(this);
    }

    @Override
    public void unregisterListener(Listener listener) {
        listenersHandler.unregisterObserver(listener);
    }

    @Override
    public void update(Set<Place> newPlaces) {
        Location lastKnownLocation = locationService.getLastKnownLocation();

        // Clearing first means that places inside are rebuilt only from this evaluation; if the
        // tracker is stopped or has no location, the list stays empty.
        placesCurrentlyInside.clear();
        if (lastKnownLocation != null) {
            MLog.v(new StringBuilder("Calculating geofences for location: ")
                    .append(lastKnownLocation.getLatitude()).append(", ").append(lastKnownLocation.getLongitude()).toString());
        }
        runGeofencingComputationLoop(newPlaces, lastKnownLocation);
    }

    @Override
    public String getListenerId() {
        return LOCATION_CLIENT_NAME;
    }

}
