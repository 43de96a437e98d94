package com.dortaro.moca.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.dortaro.moca.common.observer.IObserverHandler;
import com.dortaro.moca.common.observer.ObserverFunction;
import com.dortaro.moca.common.observer.impl.ObserverHandler;
import com.dortaro.moca.common.observer.impl.WeakObserverHandler;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * This is the main class behind the Mobile SDK's location tracking capabilities.
 */

public class LocationTrackerV2 implements LocationListener, LocationService {
    private static final int MAX_LAST_KNOWN_LOCATIONS = 10;
    private MOCAContext libContext;
    private boolean started = false;
    private Location lastKnownLocation;
    /**
     * Sorted ascending, so first() is always the smallest requested displacement. Equal values
     * from different listeners are stored as one entry.
     */
    private TreeSet<Float> minDisplacementSet;
    // All registered location listeners who will be notified whenever a new location becomes available.
    private IObserverHandler<MOCALocationListener> locationChangeListeners;
    // The location update requests (minimum displacement) of each registered listener.
    private IObserverHandler<LocationUpdateRequest> locationUpdateRequestsListeners;
    // Requests still waiting for their first location update
    private WeakObserverHandler<LocationUpdateRequest> pendingFirstLocationUpdates;
    // Which provider the system is currently filtering, to only accept mocked location from a given provider
    private String mockProvider;
    // Wrapper around the AOSP location manager
    private AOSPLocationManagerWrapper locationManager;
    // List of received locations
    private List<Location> lastKnownLocationsList;

    /**
     * Plain change listeners and pending first-fix requests are held by weak handlers, while the
     * update requests themselves use a regular handler.
     */
    public LocationTrackerV2(MOCAContext libContext) {
        this.libContext = libContext;
        this.lastKnownLocationsList = new ArrayList<>();
        this.locationChangeListeners = new WeakObserverHandler<>();
        this.locationUpdateRequestsListeners = new ObserverHandler<>();
        this.pendingFirstLocationUpdates = new WeakObserverHandler<>();
        this.minDisplacementSet = new TreeSet<>();
        this.locationManager = new AOSPLocationManagerWrapper(libContext,
                new LocationUpdatesLimitsWatchDog(libContext));
    }

    /**
     * It's important to request location updates with the minimum displacement requested by
     * all current listeners. We therefore request the minimal displacement value from the
     * minDisplacementSet and register at the location provider accordingly.
     */
    private void calculateMinDisplacementAndRequestIt() {
        // With no requests there is nothing to ask for, and whatever request the manager already
        // holds is left as it is.
        if (minDisplacementSet.isEmpty()) {
            return;
        }

        // "Peek" the lowest minimal displacement request, and start receiving samples
        float lowestMinDisplacement = minDisplacementSet.first();
        MLog.v("Requesting location updates every " + lowestMinDisplacement + " meters");
        this.locationManager.requestLocationUpdates(lowestMinDisplacement);
    }

    /**
     * Notifies the listeners who required a specific displacement and got their first location updated.
     * Cleans the pending list to notify them.
     * @param location Location to notify the listeners with.
     */
    private void notifyListenersWithSpecificDisplacement(Location location) {
        if (location == null) {
            return;
        }

        // Send the last known location to new listeners
        pendingFirstLocationUpdates.run(new ObserverFunction<Void, LocationUpdateRequest>() {
            @Override
            public Void apply(LocationUpdateRequest request) {
                request.getListener().onLocation(location, GeoSource.MOBILE_OS_LOCATION_SERVICE);
                request.setLastLocationUpdate(location);
                return null;
            }
        });

        // Remove all pending listeners that were notified
        pendingFirstLocationUpdates.clear();

        // Notify the listeners with their requested displacement values.
        locationUpdateRequestsListeners.run(new ObserverFunction<Void, LocationUpdateRequest>() {
            @Override
            public Void apply(LocationUpdateRequest request) {
                // The distance is measured from the last location actually delivered to this
                // request, not from the last one received. With a 50 m minimum, a fix 30 m away is
                // skipped and the next fix 25 m beyond it (about 55 m in total) is delivered.
                Location lastReported = request.getLastReportedLocation();
                if (lastReported == null
                        || lastReported.distanceTo(location) >= request.getMinDisplacement()) {
                    request.getListener().onLocation(location, GeoSource.MOBILE_OS_LOCATION_SERVICE);
                    request.setLastLocationUpdate(location);
                }
                return null;
            }
        });
    }

    private void rebuildMinDisplacementSet() {
        minDisplacementSet.clear();
        locationUpdateRequestsListeners.run(new ObserverFunction<Void, LocationUpdateRequest>() {
            @Override
            public Void apply(LocationUpdateRequest request) {
                minDisplacementSet.add(request.getMinDisplacement());
                return null;
            }
        });
    }

    private synchronized void pause() {
        // Make sure to remove all listeners from the location tracker
        this.locationManager.removeUpdates(this);
    }

    /**
     * Processes an incoming location and redirects it to all current location listeners.
     * @param location Location received by the provider in the callback.
     */
    private void processIncomingLocationUpdateAndNotify(Location location) {
        // Filters run in order (null, duplicate, negative accuracy, older timestamp), and only a
        // location passing all of them replaces lastKnownLocation and is delivered.
        if (location == null) {
            MLog.e("Received a null Location");
            return;
        }
        MLog.d(new StringBuilder("Received Location: ").append(location.toString()).toString());

        if(location.equals(lastKnownLocation)) {
            MLog.e("Received a location exactly as the one already stored");
            return;
        }

        if(location.getAccuracy() < 0) {
            MLog.e("Location has invalid accuracy. Discard and continue.");
            return;
        }

        // Only strictly older fixes are dropped; a fix with the same time but different content
        // still passes.
        if (lastKnownLocation != null
                && lastKnownLocation.getTime() > location.getTime()) {
            // Location older than current one. Discard!!
            MLog.e("Received location that was older than the last one registered. Ignoring...");
            return;
        }

        lastKnownLocation = location;
        // Entries are added on every accepted fix; only the newest ones are kept, and stop() clears them.
        lastKnownLocationsList.add(location);
        if (lastKnownLocationsList.size() > MAX_LAST_KNOWN_LOCATIONS) lastKnownLocationsList.remove(0);

        // Notify basic location listeners about this new arriving location
        locationChangeListeners.run(new ObserverFunction<Void, MOCALocationListener>() {
            @Override
            public Void apply(MOCALocationListener o) {
                o.onLocation(location, GeoSource.MOBILE_OS_LOCATION_SERVICE);
                return null;
            }
        });

        // Notify the listeners with their requested displacement values.
        notifyListenersWithSpecificDisplacement(location);
    }

    /**
     * The request is registered before the first delivery, so the listener receives either the
     * stored fix now or the first accepted fix later, never nothing.
     */
    private void registerNonExistingListener(LocationUpdateRequest locationRequest) {
        if (locationRequest == null) {
            return;
        }

        MLog.v(new StringBuilder("[Location Tracker] Registering new listener ").append(locationRequest.getListenerId()).toString());
        locationUpdateRequestsListeners.registerObserver(locationRequest);
        minDisplacementSet.add(locationRequest.getMinDisplacement());
        this.calculateMinDisplacementAndRequestIt();

        if (lastKnownLocation != null) {
            // best/last known location is already available so let's send it to this listener
            MLog.v("Sending location for newly registered listener.");
            locationRequest.getListener().onLocation(lastKnownLocation,
                    GeoSource.MOBILE_OS_LOCATION_SERVICE);
            locationRequest.setLastLocationUpdate(lastKnownLocation);
        } else {
            // last known location is unknown. Will update listener when having a valid location fix
            MLog.e("Location still unknown. Will update listener when having a valid location fix");
            pendingFirstLocationUpdates.registerObserver(locationRequest);
        }
    }

    private synchronized void resume() {
        // Make sure that all currently requested listener updates are still registered
        this.calculateMinDisplacementAndRequestIt();
    }

    private void updateLocationRequest(float newMinDisplacement,
                                       MOCALocationListener locationListener) {
        if (locationListener == null) {
            return;
        }
        LocationUpdateRequest locationRequest = locationUpdateRequestsListeners.get(
                locationListener.getListenerId());
        if (locationRequest == null) {
            return;
        }

        // Exact float comparison; any differing value counts as a change and triggers a new system
        // request.
        if (locationRequest.getMinDisplacement() == newMinDisplacement) {
            // Same displacement already exists. Don't update again.
            return;
        }

        locationRequest.setMinDisplacementMeters(newMinDisplacement);
        // Update the local data as well
        locationUpdateRequestsListeners.registerObserver(locationRequest);
        MLog.d("[LocationService] Listener " + locationListener.getListenerId() + " " +
                "updated location request to: " + newMinDisplacement + "meters");

        // The set is rebuilt from all registered requests, so a replaced value no longer in use is dropped.
        this.rebuildMinDisplacementSet();
        this.calculateMinDisplacementAndRequestIt();
    }

    @Override
    public Location getLastKnownLocation() {
        return this.locationManager.getLastKnownLocation();
    }

    @Override
    public void handleUnthrottlingIntent(Intent intent) {
        locationManager.handleUnthrottlingIntent(intent);
        if(locationManager.isLocationThrottlingActive()) {
            resume();
        }
    }

    @Override
    public boolean isRunning() {
        return this.started;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Callbacks arriving while stopped are dropped without updating any state.
        if (!started) {
            return;
        }

        if (location == null) {
            return;
        }

        String locationProviderName = location.getProvider();

        // Mock filtering happens before processing and before the location manager sees the
        // location, so filtered locations neither reach listeners nor count toward the throttling
        // limits.
        if (this.mockProvider != null
                && !locationProviderName.equals(this.mockProvider)) {

            MLog.w(new StringBuilder("Location Tracker is currently only accepting mock location objects from the ")
                    .append(this.mockProvider)
                    .append(" test location provider. Filtering location from ")
                    .append(locationProviderName)
                    .append(" provider.")
                    .toString());

            //filter out all incoming location objects coming from a source different than the mock location provider
            return;
        }

        MLog.i("Received Location through provider " + locationProviderName);

        // Notify basic location listeners for this new arriving location
        processIncomingLocationUpdateAndNotify(location);
        // Every location that passed the mock filter reaches the manager, including ones
        // processIncomingLocationUpdateAndNotify discarded as duplicate, older or of negative
        // accuracy.
        locationManager.onLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (!started) {
            return;
        }
        this.locationManager.checkAndLogLocationProviderStatus();
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (!started) {
            return;
        }
        this.locationManager.checkAndLogLocationProviderStatus();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Not used.
    }

    @Override
    public void processLocationIntent(Intent intent) {
        // Intent deliveries go through onLocationChanged so the started check and mock filter
        // apply to them as well.
        Location receivedLocation = AndroidUtils.extractAOSPLastLocationFromIntent(intent);
        if (receivedLocation == null) {
            MLog.d("Received Location intent with no location data.");
            return;
        }

        this.onLocationChanged(receivedLocation);
    }

    @Override
    public void registerListener(MOCALocationListener locationListener) {
        // A listener registered after a fix exists gets the stored location immediately instead of
        // waiting for the next one.
        if (locationListener == null) {
            return;
        }
        // Register in local listeners
        this.locationChangeListeners.registerObserver(locationListener);

        // Send the last known location to new listeners
        Location lastLocation = this.lastKnownLocation;
        if (lastLocation != null) {
            locationListener.onLocation(lastLocation,
                    GeoSource.MOBILE_OS_LOCATION_SERVICE);
        }
    }

    @Override
    public void requestLocationUpdates(float minDisplacement, MOCALocationListener locationListener) {
        MLog.d(new StringBuilder("Location updates requested from ").append(locationListener.getListenerId()).append(". Displacement: ").append(minDisplacement).toString());
        // Build a location request from the supplied displacement and the listener that required it
        LocationUpdateRequest requestedLocationUpdate
                = new LocationUpdateRequest(locationListener, minDisplacement);
        // An already registered request is updated in place, keeping its last reported location.
        // The freshly built request is then dropped.
        if (locationUpdateRequestsListeners.contains(requestedLocationUpdate)) {
            this.updateLocationRequest(minDisplacement, locationListener);
        }
        else {
            this.registerNonExistingListener(requestedLocationUpdate);
        }
    }

    /**
     * The new interval takes effect by dropping the current system request and requesting again
     * with the smallest registered displacement.
     */
    @Override
    public void setMinTimeBetweenLocationUpdates(long minTimeInMilliseconds) {
        this.locationManager.setMinTimeBetweenLocationUpdates(minTimeInMilliseconds);
        this.pause();
        this.resume();
    }

    @Override
    public synchronized void start() {
        if(this.started) {
            MLog.e("MOCA Location Service is already running");
            return;
        }
        if (this.libContext.getApplication() == null) {
            MLog.e("Cannot start MOCA Location service. Application context is null!!");
            return;
        }
        this.started = true;

        this.locationManager.checkAndLogLocationProviderStatus();
        this.calculateMinDisplacementAndRequestIt();

        // This local variable shadows the field and comes from the system manager. It is processed
        // like any incoming fix, but without the mock filter or the throttling count.
        Location lastKnownLocation = this.getLastKnownLocation();
        if (lastKnownLocation == null) {
            // Request a current location update
            locationManager.requestCurrentLocation();
        } else {
            // if we already have a last known location, process it immediately
            this.processIncomingLocationUpdateAndNotify(lastKnownLocation);
        }
    }

    @Override
    public void startAcceptingMockLocationsOnly(String mockProvider) {
        // Only take location updates from a given provider
        this.mockProvider = mockProvider;
    }

    /**
     * Registered listeners and displacement requests survive stop(). Clearing lastKnownLocation
     * lets the first fix after a restart pass the older-timestamp check.
     */
    @Override
    public synchronized void stop() {
        if(!this.started) {
            MLog.e("MOCA Location Service is already stopped");
            return;
        }
        this.started = false;
        this.locationManager.removeUpdates(this);
        this.lastKnownLocationsList.clear();
        this.lastKnownLocation = null;
    }

    @Override
    public void stopAcceptingMockLocationsOnly() {
        // No specific provider is filtered. Accept all incoming location objects.
        this.mockProvider = null;
    }

    @Override
    public void stopLocationUpdates(MOCALocationListener locationListener) {
        LocationUpdateRequest dummyRequestForEquals = locationUpdateRequestsListeners.get(locationListener.getListenerId());
        // Unregister if already registered before
        locationUpdateRequestsListeners.unregisterObserver(dummyRequestForEquals);
        if (dummyRequestForEquals != null) {
            this.rebuildMinDisplacementSet();
            this.calculateMinDisplacementAndRequestIt();
        }
    }

    @Override
    public void unregisterListener(MOCALocationListener locationListener) {
        if (locationListener == null) {
            return;
        }
        this.locationChangeListeners.unregisterObserver(locationListener);
    }
}
