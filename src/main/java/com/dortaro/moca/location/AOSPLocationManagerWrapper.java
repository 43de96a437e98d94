package com.dortaro.moca.location;

import android.Manifest.permission;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortaro.moca.IMOCAStatus;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.MOCAServiceCallback;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.utils.logger.MLog;

import java.util.concurrent.TimeUnit;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;

/**
 * Wraps the platform LocationManager. Every request first passes the permission and throttling
 * checks, and all updates are delivered as broadcasts to MOCACoreReceiver through one shared
 * PendingIntent.
 */
public class AOSPLocationManagerWrapper {

    // Minimum refresh interval for location services
    private static final long MIN_TIME_INTERVAL_BETWEEN_LOCATIONS_MS = TimeUnit.MINUTES.toMillis(1);

    // Minimum interval for passive location updates
    private static final long PASSIVE_INTERVAL_BETWEEN_LOCATION_UPDATES_MS = TimeUnit.MINUTES.toMillis(6);

    // The last location fetched using this wrapper
    private Location lastKnownLocation;

    // Enforces limits on the location updates of this class
    private LocationUpdatesLimitsWatchDog locationLimitPolicyEnforcer;

    // Mobile OS Location Manager
    private final LocationManager androidLocationManager;

    // Intent used by Location Manager to fire events to Receivers
    private PendingIntent locationUpdatePendingIntent;

    // Flag set when GPS Location is Available
    private boolean isGPSEnabled;

    // Flag set when Network Location Provider is available
    private boolean isNetworkProviderEnabled;

    // Passive provider is just an informative location source that relies on updates made available by
    // other applications that called the location services
    private boolean isPassiveProviderEnabled;

    // Background location thread
    private HandlerThread locationThread;

    // Minimum time between location updates
    private long minTimeBetweenLocations;

    // Library context
    private MOCAContext libContext;

    /** Class constructor
     * @param libContext Library context where all SDK resources are available
     * @param locationLimitPolicyEnforcer Enforces policies and limits on the location services component.
     */
    public AOSPLocationManagerWrapper(MOCAContext libContext, LocationUpdatesLimitsWatchDog locationLimitPolicyEnforcer) {
        this.libContext = libContext;
        this.locationLimitPolicyEnforcer = locationLimitPolicyEnforcer;
        // getSystemService can return null, which is why the public methods check
        // androidLocationManager before using it.
        this.androidLocationManager = (LocationManager) libContext.getApplication().getSystemService(
            Context.LOCATION_SERVICE);
        // The thread is created as soon as the wrapper is built. requestLocationUpdates refuses to
        // run if it is null.
        this.locationThread = prepareLocationThread();
        this.minTimeBetweenLocations = MIN_TIME_INTERVAL_BETWEEN_LOCATIONS_MS;
    }

    /** @return A PendingIntent instance to capture MOCALocation events */
    @NonNull
    private PendingIntent getPendingIntent() {

        // Cached so that passive and network requests share one PendingIntent instance.
        if (locationUpdatePendingIntent != null) {
            return locationUpdatePendingIntent;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
        // reused and its extras are replaced, instead of a new one being created.
        locationUpdatePendingIntent = buildLocationPendingIntent(0);

        return locationUpdatePendingIntent;
    }

    /** @return A PendingIntent that sends MOCALocation events to MOCACoreReceiver under this request code */
    @NonNull
    private PendingIntent buildLocationPendingIntent(int requestCode) {
        final Application application = libContext.getApplication();
        final Intent intent = new Intent(application, MOCACoreReceiver.class);
        intent.setAction(MOCACoreReceiver.ACTION_LOCATION);
        return PendingIntent.getBroadcast(application, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Helper method used to Throttle updates requests to Location Services. Reports a warning
    * when throttling is active.
    * @param caller Identification string used for debug logging.
    * @return True if location requests are being throttled
    */
    private boolean isLocationRequestBeingThrottled(final String caller) {

        // The warning is raised on every call while throttling is on, so each blocked request
        // reports its own caller string.
        final boolean isThrottlingActive = locationLimitPolicyEnforcer.isLocationThrottlingActive();
        if (isThrottlingActive) {
            final String description = "Maximum location points per hour reached. Throttling down location service requests."
                + "Caller description: " + caller;
            MOCAServiceCallback.onWarning(IMOCAStatus.Warning.LOCATION_SERVICES_LIMIT_WAKE_UP_POLICY_REACHED,
                description);
        }

        return isThrottlingActive;
    }

    /** @return true if Fine (GPS) Location permission is available for the current context */
    private boolean isFineLocationPermissionGranted() {
        // A missing context is reported as a denied permission, so callers handle both cases the
        // same way.
        if (libContext == null) {
            MLog.e("Can't check for location permission, library context is null");
            final String message = "Fine location permission is not granted. Cannot start location services";
            MOCAServiceCallback.onWarning(IMOCAStatus.Warning.LOCATION_PERMISSION_NOT_GRANTED, message);
            return false;
        }
        final Context context = libContext.getApplication();
        return PermissionManager.isPermitted(context, permission.ACCESS_FINE_LOCATION);
    }

    /** @return Helper method to check is a provider is ready to be used */
    private boolean isProviderEnabled(final String locationProvider) {
        return androidLocationManager.isProviderEnabled(locationProvider);
    }

    /** @return A background thread for location work, not yet started
     */
    @NonNull
    private HandlerThread prepareLocationThread() {

        final HandlerThread thread = new HandlerThread("location-thread");
        // A HandlerThread must be started before its Looper can be used; nothing here uses it yet.
        return thread;
    }

    /** @return The last known AOSP Location of the given provider, or null if the fine location
    * permission has not been granted
    */
    @Nullable
    private Location requestLastKnownLocation(final String which) {

        // The platform getLastKnownLocation throws SecurityException without this permission, so
        // denial is turned into a null return here.
        if (!isFineLocationPermissionGranted()) {
            MLog.e("Can't check for location. Location permission has not been granted.");
            return null;
        }

        //noinspection MissingPermission -- wrapped inside above method
        return androidLocationManager.getLastKnownLocation(which);
    }

    /** Checks and logs for (AOSP) provider status */
    public void checkAndLogLocationProviderStatus() {

        if (androidLocationManager == null) {
            MLog.e("Location Manager not available. Cannot check for provider status");
            return;
        }

        // If a provider check throws, the flags keep their values from the previous call (false on
        // first use), and the logs and warnings below use those values.
        try {
            // Check which location providers are enabled
            isGPSEnabled = isProviderEnabled(GPS_PROVIDER);
            isNetworkProviderEnabled = isProviderEnabled(NETWORK_PROVIDER);
            isPassiveProviderEnabled = isProviderEnabled(PASSIVE_PROVIDER);
        } catch (Exception e) {
            MLog.e("Failed to check location provider availability. ", e);
        }

        MLog.i("AOSP Location: GPS Provider " + (isGPSEnabled ? "ENABLED" : "DISABLED"));
        MLog.i("AOSP Location: Network Provider " + (isNetworkProviderEnabled ? "ENABLED" : "DISABLED"));
        MLog.i("AOSP Location: Passive Provider " + (isPassiveProviderEnabled ? "ENABLED" : "DISABLED"));

        // At most one of the three warnings fires: GPS only, network only, or neither. Both
        // enabled gives no warning, and the passive provider is never considered.
        if( isGPSEnabled & !isNetworkProviderEnabled) {
            final String message =
                "Only GPS Provider is available. This heavily limits the ability"
                + "to detect Geofences due to its high battery consumption.";
            MOCAServiceCallback.onWarning(
                IMOCAStatus.Warning.LOCATION_SERVICES_ONLY_GPS, message);
        }

        if( !isGPSEnabled & isNetworkProviderEnabled) {
            final String message =
                "Only Network Location Provider is available (Wi-Fi and cell towers). "
                + "Geofences can be still be detected, but with lower precision when in the "
                + "border. Chances of detecting geofences smaller than 100m (radius) are low.";
            MOCAServiceCallback.onWarning(
                IMOCAStatus.Warning.LOCATION_SERVICES_ONLY_NETWORK, message);
        }

        if( !isGPSEnabled & !isNetworkProviderEnabled ) {
            final String message =
                "Both GPS and Network Location providers are disabled. Geofences cannot be detected!";
            MOCAServiceCallback.onWarning(
                IMOCAStatus.Warning.LOCATION_SERVICES_UNAVAILABLE,
                message);
        }
    }

    /** @return Last Known Location, or null if throttling is active or no location is available.
     * This method does not ask the service to refresh the location, it only returns the last
     * information already available from the Mobile OS.
     */
    @Nullable
    public Location getLastKnownLocation() {

        // Throttling is checked first, so even a cached location is withheld while it is active.
        final boolean isThrottlingActive = isLocationRequestBeingThrottled("Get last known location");
        if (isThrottlingActive) {
            MLog.w("Unable to request a single location update. Throttling is active");
            return null;
        }

        // Return the cached location while the network or GPS provider is enabled
        if (lastKnownLocation != null) {
            final long currentTime = System.currentTimeMillis();
            final long locationTS = lastKnownLocation.getTime();

            // Refreshes the provider flags before deciding. The cached fix is returned whenever
            // network or GPS is enabled, whatever its timestamp.
            checkAndLogLocationProviderStatus();
            if( isNetworkProviderEnabled || isGPSEnabled ) {
                return lastKnownLocation;
            }
        }

        // Nothing to do if the location manager is unavailable
        if (androidLocationManager == null) {
            MLog.e("Can't determine last location. Location Manager (AOSP) is unavailable");
            return null;
        }

        // Query the network provider, or the passive provider when GPS is disabled
        Location location = null;
        // Precedence is network first, then passive only when network and GPS are both off. A
        // device with only GPS enabled gets null here.
        checkAndLogLocationProviderStatus();
        try {
            if (isNetworkProviderEnabled) {
                location = requestLastKnownLocation(NETWORK_PROVIDER);
            } else {
                if (!isGPSEnabled && isPassiveProviderEnabled) {
                    location = requestLastKnownLocation(PASSIVE_PROVIDER);
                }
            }
            // Also null when the chosen provider has no fix or the permission is missing.
            return location;
        } catch (Exception e) {
            MLog.e("Unable to retrieve last location object ", e);
        }

        return null;
    }

    /** Interface that handles the throttling over the location services. This method is used to
     * unblock location updates after a certain amount of time
     * @param intent Intent used to unblock location updates
     */
    public void handleUnthrottlingIntent(Intent intent) {
        locationLimitPolicyEnforcer.handleUnthrottlingIntent(intent);
    }

    /** @return true if Location Throttling is active */
    public boolean isLocationThrottlingActive() {
        return locationLimitPolicyEnforcer.isLocationThrottlingActive();
    }

    /** Notifies the limit policies enforcer and stores the newly received location
    * @param location Newly received location or Null if the location is unknown
    */
    public void onLocationChanged(@Nullable Location location) {

        // Notifies the limit policies enforcer
        locationLimitPolicyEnforcer.onLocationChanged(location);

        // Null is stored too. That clears the cache, so the next getLastKnownLocation queries the
        // platform again.
        lastKnownLocation = location;
    }

    /** Prevents notifying a Listener about changes to location
     * @param listener Location listener from which location requests are cancelled
     */
    public void removeUpdates(LocationListener listener) {
        //noinspection MissingPermission
        androidLocationManager.removeUpdates(listener);
    }

    /** Requests a single location update to the AOSP location service manager. This method will do
     * nothing if all location permissions have not yet been granted or if location services have reached
     * their hourly limit policy.
     */
    public void requestCurrentLocation() {

        if (androidLocationManager == null) {
            return;
        }

        // Permission is checked before throttling, so a denied permission never raises the
        // throttling warning.
        if (!isFineLocationPermissionGranted()) {
            MLog.e("Can't request single location. Location permissions not granted");
            return;
        }

        final boolean isLimitedByPolicies = isLocationRequestBeingThrottled("Single location request");
        if (isLimitedByPolicies) {
            MLog.w("Unable to request a single location update. Throttling is active");
            return;
        }

        // Single updates always go to the network provider. GPS is never used for them.
        MLog.v("Requesting single location update to AOSP Network Provider");
        final String locationProvider = NETWORK_PROVIDER;
        // A separate request code keeps this request apart from the continuous updates.
        final PendingIntent pendingIntent = buildLocationPendingIntent(1);
        // The platform sends one broadcast through the PendingIntent and then ends this request.
        androidLocationManager.requestSingleUpdate(locationProvider, pendingIntent);
    }

    /** Starts updating the device location
     * @param distanceBetweenLocations minimum distance in meters between location updates
     */
    public void requestLocationUpdates(final float distanceBetweenLocations) {

        if (androidLocationManager == null || locationThread == null) {
            MLog.e("Cannot start AOSP Location Updates location manager or thread is null");
            return;
        }

        // Checks run in the order manager/thread, permission, then throttling. Each failure
        // returns without requesting anything.
        if (!isFineLocationPermissionGranted()) {
            MLog.e("App does not have FINE_LOCATION permission, Location is now DISABLED");

            return;
        }

        final boolean isLimitedByPolicies = isLocationRequestBeingThrottled("Request AOSP Location updates");
        if (isLimitedByPolicies) {
            MLog.w("Unable to request a single location update. Throttling is active");
            return;
        }

        // The passive distance is 90% of the requested one. For example, 100 m gives 100 - 10 = 90
        // m, so passive fixes pass the distance filter a little earlier than network ones.
        final double distanceBetweenLocationsVal = (double)distanceBetweenLocations;
        final PendingIntent pendingIntent = getPendingIntent();

        // Passive location cannot start new location polls, but it receives location updates
        // whenever other location providers provide it
        final String passiveLocationProvider = PASSIVE_PROVIDER;
        // Fixed at 6 minutes and not affected by setMinTimeBetweenLocationUpdates.
        final long minInterval = PASSIVE_INTERVAL_BETWEEN_LOCATION_UPDATES_MS;
        // Updates are requested no more than once per this number of meters
        final float minDistancePassiveUpdates = (float)(distanceBetweenLocationsVal - (0.1d * distanceBetweenLocationsVal));

        //noinspection MissingPermission
        androidLocationManager.requestLocationUpdates(passiveLocationProvider, minInterval, minDistancePassiveUpdates,
            pendingIntent);

        //noinspection MissingPermission
        androidLocationManager.requestLocationUpdates(NETWORK_PROVIDER,
            minTimeBetweenLocations, distanceBetweenLocations, pendingIntent);
    }

    /** Set the minimum allowed interval between location updates
     * @param minInterval Minimum time between location updates in milliseconds
     */
    public void setMinTimeBetweenLocationUpdates(long minInterval) {
        // Zero is accepted. A negative value is rejected and the previous interval is kept. The
        // new value only takes effect on the next requestLocationUpdates call.
        if (minInterval < 0) {
            MLog.e("Attempted to set a negative interval between Location updates.");
            return;
        }
        minTimeBetweenLocations = minInterval;
    }

}
