/*
 * Ties location tracking and geofence monitoring into one process-wide driver that can be started
 * and stopped. Construction builds the location tracker first, hands it to the geofence tracker
 * and to the event dispatcher, and subscribes to the data store. When the data store reports new
 * data, its places go through `updateGeofences` into the geofence tracker. `start` and `stop`
 * switch the tracker, the fence tracker and the dispatcher on or off together, and most other
 * public methods forward straight to one of the two trackers.
 */
package com.dortaro.moca.location;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.debug.DebugListener;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.ProximityDriver;
import com.dortaro.moca.utils.PlayServicesUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class GeoManager implements  MOCALocationListener, ProximityDriver {

    private Set<Place> _places;
    private final LocationService _locTracker;
    private final GeofencingService _fenceTracker;
    private final MOCA.LibContext _context;
    private final LocationEventDispatcher _locationEventsDispatcher;
    private boolean _started;
    /**
     * Shared instance created lazily by `getInstance`; every caller gets the same object.
     */
    private static GeoManager instance = null;

    private GeoManager(MOCA.LibContext context) {
        this._places = new HashSet<Place>();
        this._context = context;
        // The geofence tracker and the dispatcher below receive this same tracker, so all three
        // work from one location source.
        this._locTracker = new LocationTrackerV2(context);
        this._locTracker.registerListener(this);
        this._fenceTracker = new GeofenceTrackerV3(context, this._locTracker);
        this._locationEventsDispatcher = new LocationEventDispatcher(this._locTracker, this._context);
        this._started = false;
        // Registering with the data store means place changes arrive through `onDataUpdated`
        // without any call from outside.
        this._context.getDataStore().addDataChangeListener(this);
    }

    /**
     * The context only matters on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized GeoManager getInstance(MOCA.LibContext context) {
        if(instance == null)
            instance = new GeoManager(context);
        return instance;
    }

    /** True if the AOSP Network Location provider is enabled on this device */
    public static boolean issNetworkLocationAvailable(final Context context) {

        // A missing location service, or any exception while asking about the provider, is
        // reported as false.
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }

        final String locationProvider = LocationManager.NETWORK_PROVIDER;
        try {
            return manager.isProviderEnabled(locationProvider);
        } catch (Exception e) {
            MLog.e("Unable to get Network Location availability. Assuming FALSE " + e);
        }

        return false;
    }

    /** @return True if AOSP GPS Location providers is available on this device */
    public static boolean isGPSLocationAvilable(final Context context) {

        // Same pattern as the network check, applied to the GPS provider.
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }

        final String locationProvider = LocationManager.GPS_PROVIDER;
        try {
            return manager.isProviderEnabled(locationProvider);
        } catch (Exception e) {
            MLog.e("Unable to get GPS availability. Assuming FALSE " + e);
        }

        return false;
    }

    /** @return True if Google Location API is available */
    public static boolean isGoogleLocationServicesAvailable(@NonNull final Context context) {
        return PlayServicesUtils.isFusedLocationDependencyAvailable(context);
    }

    /** Adds a listener for debug events */
    public void addDebugEventsListener(final DebugListener listener) {
        // One debug listener is given to both trackers so it sees fence and location events.
        this._fenceTracker.setDebugListener(listener);
        this._locTracker.registerListener(listener);
    }

    /** Registers a geofencing listener
     * */
    public void addListener(GeofencingService.Listener listener) {
    	this._fenceTracker.registerListener(listener);
    }

    public void addLocationListener(MOCALocationListener listener) {
        if (this._locTracker == null) {
            MLog.e("Cannot add Location Listener, Tracker is null");
            return;
        }
        this._locTracker.registerListener(listener);
    }

    public Location getLastKnownLocation() {
        return this._locTracker.getLastKnownLocation();
    }

    public void handleUnthrottlingIntent(final Intent intent) {
        this._locTracker.handleUnthrottlingIntent(intent);
    }

    @Override
    public boolean isPermitted(@NonNull final Context context) {
        return PermissionManager.isPermitted(context, permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isRunning() {
        return this._started;
    }

    @Override
    public void onDataUpdated(MOCADataStore dataStore) {
        // Null places are dropped before the set reaches the geofence tracker.
        Collection<Place> nonNullPlaces = dataStore.getPlaces().stream()
            .filter(place -> place != null)
            .collect(Collectors.toCollection(HashSet::new));
        // The collector builds a HashSet, so this cast holds.
        final HashSet<Place> validPlaces = (HashSet<Place>) nonNullPlaces;
        this.updateGeofences(validPlaces);
    }

    public void onLocationIntent(Intent intent) {
        if (this._locTracker == null) {
            MLog.e("Cannot process location. Location Tracker is not ready");
            return;
        }
        this._locTracker.processLocationIntent(intent);
    }

    /** Unregisters a geofencing listener
     * */
    public void removeListener(GeofencingService.Listener listener) {
    	this._fenceTracker.unregisterListener(listener);
    }

    /**
     * The int value is widened to the long interval the tracker expects.
     */
    public void setMinTimeBetweenLocations(int minTimeMs) {
        this._locTracker.setMinTimeBetweenLocationUpdates(minTimeMs);
    }

    @Override
    public void start() {

        // The location tracker is started before the fence tracker and the dispatcher that depend
        // on it.
        this._locTracker.start();
        this._fenceTracker.start();
        this._locationEventsDispatcher.start();
    	this._started = true;

        // This registers the manager with the tracker again, as the constructor already did.
        this._locTracker.registerListener(this);
    }

    public void startAcceptingMockLocationsOnly(final String locationPluginIdentifier) {
        this._locTracker.startAcceptingMockLocationsOnly(locationPluginIdentifier);
    }

    public void startMonitoringGeofence(MOCAGeofenceMonitoringRequest request) {
        this._fenceTracker.startMonitoringGeofence(request);
    }

    @Override
    public void stop() {

        // The guard makes repeated `stop` calls harmless, and the components are only stopped
        // after a `start`.
        if (this._started) {
            this._locTracker.stop();
            this._fenceTracker.stop();
            this._locationEventsDispatcher.stop();
            this._started = false;
        }
    }

    /** Stops accepting only mock locations in the location tracker */
    public void stopAcceptingMockLocationsOnly() {
        this._locTracker.stopAcceptingMockLocationsOnly();
    }

    /**
     * Synchronized so that concurrent data updates replace the stored set and push it to the fence
     * tracker one at a time.
     */
    public synchronized void updateGeofences(Set<Place> places) {
        this._places = places;
        this._fenceTracker.update(places);
    }

    @Override
    public String getListenerId() {
        // This fixed identifier names the manager as a data-change listener.
        return "GeoManager";
    }

    @Override
    public void initialize(@NonNull final MOCA.LibContext libContext, @Nullable final String s) {

    }

    @Override
    public void onLocation(Location location, GeoSource source) {
    }
}
