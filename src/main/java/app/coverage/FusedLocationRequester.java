/*
 * Requests fused location updates on the main looper. Each result goes to two audiences:
 * LocationObserver instances get the raw Android Location, and IOSLocationRequestListener
 * instances get a NAO LocationFix. requestLocation queues its listener and starts updates only
 * when none are pending. The callback built in the constructor delivers one fix, clears the queue,
 * unregisters itself and resets the flag, so the next requestLocation starts a fresh request. The
 * listener and observer lists are static and shared by every instance, while the requesting flag
 * belongs to each instance.
 */
package app.coverage;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import app.common.util.PermissionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.IOSLocationRequester;
import com.telmeno.naosdk.api.LocationFix;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes fused-provider fixes to the static observers and the stored listeners. Updates are
 * registered by a call that passes the permission check while none are running, and are removed
 * after the first fix.
 */
public class FusedLocationRequester extends IOSLocationRequester
{
    public final String tag = FusedLocationRequester.class.getSimpleName();

    public final Context context;
    public final LocationCallback locationCallback;
    public final FusedLocationProviderClient locationClient;
    /**
     * Pending one-shot listeners. A listener added once is called for one result and then dropped
     * when the list is cleared.
     */
    public static List<IOSLocationRequestListener> listeners = new ArrayList<>();
    /**
     * True from registering updates until the first callback. It stops later calls from
     * registering the same callback again while a request is pending.
     */
    public boolean requesting = false;
    /**
     * This class never removes observers, so each one gets every result the callback delivers.
     */
    public static List<LocationObserver> observers = new ArrayList<>();

    public FusedLocationRequester(Context context)
    {
        this.context = context;

        this.locationClient = LocationServices.getFusedLocationProviderClient(context);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                // Only the first location of each batch reaches the observers and the listeners. The
                // other locations in the result are dropped.
                Location location = locationResult.getLocations().get(0);

                for (LocationObserver observer : observers)
                {
                    observer.onLocation(location);
                }

                // The fix carries longitude as x and latitude as y, as NAO reads its fixes.
                LocationFix locationFix = new LocationFix(location.getTime(), location.getLongitude(), location.getLatitude(),
                        location.getAltitude(), location.getAccuracy(), location.getBearing(), false, false);
                for (IOSLocationRequestListener listener : listeners)
                {
                    listener.onLocationResponse(locationFix, null);
                }

                // Tearing down after delivery makes each registration one-shot, and resetting the
                // flag lets the next requestLocation register anew.
                listeners.clear();
                locationClient.removeLocationUpdates(locationCallback);
                requesting = false;
            }
        };
    }

    @Override
    public void requestLocation(IOSLocationRequestListener listener)
    {
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (!hasPermission)
        {
            Log.restricted(tag, "ACCESS_FINE_LOCATION permission not granted");
            return;
        }

        // The listener is queued even when a request is already running, so the pending callback's
        // next result serves it.
        listeners.add(listener);

        Log.restricted(tag, "startLocationRequester");

        if (requesting)
        {
            return;
        }

        requesting = true;

        // One-second interval at balanced power. The callback removes updates after its first
        // result, so the interval only matters until that fix arrives.
        LocationRequest request = new LocationRequest();
        request.setInterval(1000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    public interface LocationObserver
    {
        void onLocation(Location location);
    }
}
