/*
 * Wraps the permission checks, the device location mode and the fused location provider for one
 * activity and a Listener that receives position updates. A location request first checks
 * fine-location permission and then the location mode. Only when both pass does it replace any
 * running update callback with a new high-accuracy one and fetch the last known location once. The
 * request and the callback live in static fields, so every instance shares them, and a new request
 * or a removal from any instance affects updates started by another. A broadcast receiver can
 * restart requests when location providers change, and a guarded dialog sends the user to the
 * location settings.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import androidx.core.content.ContextCompat;

public class LocationHandler {
    /**
     * Request code for the fine-location prompt in checkPermissions, so the activity can tell that
     * result apart from REQUEST_PERMISSIONS_GEO.
     */
    public final static int ACCESS_FINE_LOCATION_KEY = 1;
    public final static String FINE_LOCATION_PERM = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String BACKGROUND_LOCATION_PERM = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    public static final String[] NEEDED_PERMISIONS = {Manifest.permission.ACCESS_FINE_LOCATION, BACKGROUND_LOCATION_PERM, BACKGROUND_LOCATION_PERM };

    public static final int REQUEST_PERMISSIONS_GEO=101;

    private final Listener listener;
    private final Activity activity;
    /**
     * Request code for the location settings screen opened from the GPS dialog; the activity sees
     * it in onActivityResult when the user returns.
     */
    public static final int SETTINGS_GPS_ACTIVITY_REQUEST_CODE = 111;

    // Running track. Tiempo en segundos
    public static final int LOCATION_REFRESH_INTERVAL = 5;

    /**
     * Static, so the callback from the latest continuous request is the one that any instance
     * removes.
     */
    public static LocationCallback locationCallback;
    public static LocationRequest locationRequest;

    private BroadcastReceiver locationReceiver;

    private final boolean permissionsRequested = false;
    /**
     * Set while the GPS dialog is showing, so repeated prompts don't stack more dialogs.
     */
    private boolean showingGpsPopup;

    public LocationHandler(Activity activity, Listener listener){
        this.activity = activity;
        this.listener = listener;
        locationReceiver = null;
        showingGpsPopup = false;
    }



    public void requestUserLocation(OnSuccessListener<Location> listener){
        requestUserLocation(true, listener);
    }

    public void requestUserLocation(boolean requestContinuousUpdates, OnSuccessListener<Location> listener){
        requestUserLocation(requestContinuousUpdates, LOCATION_REFRESH_INTERVAL, listener);
    }


    public void requestUserLocation(int refreshInterval, OnSuccessListener<Location> listener){
        requestUserLocation(true, refreshInterval, listener);
    }
    /**
     * Without permission it returns silently, calling neither listener and not prompting. With the
     * location mode off, an ExtendedListener is notified instead of showing the dialog, and no
     * request is made.
     */
    private void requestUserLocation(boolean requestContinuousUpdates, int refreshInterval, OnSuccessListener<Location> listener){
        if(!checkPermissions()) return;

        if(!checkGpsEnabled()){
            if(this.listener instanceof ExtendedListener){
                ((ExtendedListener)this.listener).notifyGPSDisabled();
            }else{
                showGpsDisabledPopup(false);
            }
            return;
        }


        // Rastreo de la ruta del usuario
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Intervalo en ms
        locationRequest.setInterval(refreshInterval * 1000);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);
        if(requestContinuousUpdates){
            // Removing the previous static callback first keeps a single stream of updates when
            // this runs again, e.g. from the provider-change receiver.
            if(locationCallback != null)
                client.removeLocationUpdates(locationCallback);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Updates go to the instance's Listener field, not to the OnSuccessListener
                    // parameter, which only gets the one-shot last known location.
                    if(LocationHandler.this.listener == null || locationResult == null)
                        return;

                    LocationHandler.this.listener.onLocationChanged(locationResult.getLastLocation());
                }
            };
            // Callbacks are delivered on the main looper, so listener code runs on the UI thread.
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }

        // Runs whether or not continuous updates were requested, handing the caller the provider's
        // last known location, which may be null.
        client.getLastLocation().addOnSuccessListener(listener);
    }


    /**
     * Returns false whenever background location isn't granted yet, even after prompting, because
     * the answer arrives later in the activity's permission callback under
     * REQUEST_PERMISSIONS_GEO.
     */
    public boolean requestPermissionsBack(boolean promptUser){

        if(ContextCompat.checkSelfPermission(activity, BACKGROUND_LOCATION_PERM)!= PackageManager.PERMISSION_GRANTED){
            if(promptUser){
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{BACKGROUND_LOCATION_PERM}, REQUEST_PERMISSIONS_GEO);
            }
            return false;
        }
        else return true;
    }


    /**
     * Checks without prompting; requestUserLocation uses this form, so it never opens a permission
     * dialog itself.
     */
    public boolean checkPermissions(){
        return checkPermissions(false);
    }

    public boolean checkPermissions(boolean promptUser){
        if(ContextCompat.checkSelfPermission(activity, FINE_LOCATION_PERM) != PackageManager.PERMISSION_GRANTED){
            if(promptUser){
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{FINE_LOCATION_PERM}, ACCESS_FINE_LOCATION_KEY);
            }

            return false;
        }
        else return true;
    }

    /**
     * Any mode other than off counts as enabled; if the setting can't be read, it reports
     * disabled.
     */
    public boolean checkGpsEnabled(){
        try {
            int mode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;

        } catch (Settings.SettingNotFoundException e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Both branches below send the same request under REQUEST_PERMISSIONS_GEO and differ only in
     * the log line, so the rationale check affects logging alone.
     */
    public static void checkPermissionsBackGround(BaseActivity activity) {
        // Version legacy, no hay que aceptar estos permisos a mayores!
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        // Above Q foreground location is held already and background location is asked for alone
        String[] permissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? new String[]{BACKGROUND_LOCATION_PERM} : NEEDED_PERMISIONS;
        // Petición de permisos de geolocalización en background
        if (activity.shouldShowRequestPermissionRationale(BACKGROUND_LOCATION_PERM)) {
            // Has denied the permission at least once
            TrackableActivity.tolog("MAPINIT PERMISOS A");
            activity.requestPermissions(permissions, REQUEST_PERMISSIONS_GEO);
        } else {
            // First attempt of asking permission for location
            TrackableActivity.tolog("MAPINIT PERMISOS B");
            activity.requestPermissions(permissions, REQUEST_PERMISSIONS_GEO);
        }
    }

    /**
     * Static counterparts of the instance checks that work with any Context and never prompt.
     */
    public static boolean hasLocationPermissions(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBackLocationPermissions(Context context){
        return ContextCompat.checkSelfPermission(context, BACKGROUND_LOCATION_PERM) == PackageManager.PERMISSION_GRANTED;
    }

    public interface Listener{
        void onLocationChanged(Location newLocation);
    }

    public interface ExtendedListener extends Listener{
        void notifyGPSDisabled();
    }

    /**
     * Only the static callback is removed, so this also stops updates started by another instance;
     * with no callback yet it does nothing.
     */
    public void removeLocationUpdates(){
        if(activity == null) return;

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(activity);

        if(locationCallback != null)
            client.removeLocationUpdates(locationCallback);
    }


    /**
     * Calling removeLocationReceiver first keeps at most one registered receiver, so repeated
     * calls replace it rather than add another.
     */
    public void setLocationReceiver(int locationRefreshInterval){
        removeLocationReceiver();

        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Detectar si el GPS está activado y enviar mensaje
                if(intent.getAction() == null || !intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION))
                    return;

                // A provider change, such as the user turning GPS back on, re-runs the full
                // request with continuous updates at the given interval; if location is still off,
                // the disabled path runs again.
                requestUserLocation(locationRefreshInterval, null);
            }
        };

        // Start updates
        if(activity != null){
            // With a null activity the receiver is created but never registered, and
            // removeLocationReceiver returns early for the same reason.
            activity.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    public void removeLocationReceiver(){
        if(activity == null || locationReceiver == null) return;

        // Clearing the field after unregistering makes a second call a no-op.
        activity.unregisterReceiver(locationReceiver);
        locationReceiver = null;
    }

    /**
     * With finishOnDismiss, cancelling leaves the screen through onBackPressed instead of only
     * closing the dialog.
     */
    public void showGpsDisabledPopup(final boolean finishOnDismiss){
        if(showingGpsPopup){
            return;
        }

        NotificationDialog dialog = new NotificationDialog(activity){

            @Override
            public void onCancelClick() {
                showingGpsPopup = false;
                if(finishOnDismiss) {
                    activity.onBackPressed();
                    return;
                }
                dismiss();
            }

            @Override
            public void onConfirmClick() {
                showingGpsPopup = false;
                // Started for result so the activity can recognize the return from settings by
                // SETTINGS_GPS_ACTIVITY_REQUEST_CODE.
                Intent newIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(newIntent, SETTINGS_GPS_ACTIVITY_REQUEST_CODE);
            }
        };
        dialog.setMessages(activity.getString(R.string.enable_gps_error_message), activity.getString(R.string.accept), activity.getString(R.string.cancel));
        dialog.show();

        showingGpsPopup = true;
    }

}
