/*
 * Asks a FusedLocationRequester for a location. When the fix arrives, it routes the fix to the SDK
 * manager for each meta-circle named in the exited geofence IDs: the geofencing OS manager for
 * "sites_metacircle" and the PDBS manager for "pdbs_metacircle". run() returns right after the
 * request, and all the work happens in the callback.
 */
package app.coverage;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.controllers.AndroidGeofencingJobService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.common.util.PermissionUtils;

import java.util.Arrays;

/**
 * Requests a location fix and notifies the SDK.
 */
public class GeofenceExitHandler implements Runnable {

    public final AndroidGeofencingJobService service;
    public final Context context;
    public final String[] geofences;

    public GeofenceExitHandler(AndroidGeofencingJobService service,
                               Context context, String[] geofences) {
        this.service = service;
        this.context = context;
        this.geofences = geofences;
    }

    public void run() {
        FusedLocationRequester fusedLocationRequester = new FusedLocationRequester(context);
        fusedLocationRequester.requestLocation(new IOSLocationRequestListener() {
            public void onLocationResponse(LocationFix locationFix, String message) {
                try {

                    // Checked when the fix arrives rather than in run(), so the NAO context state
                    // at callback time decides.
                    if (PermissionUtils.isNaoContextReady()) {

                        // Both IDs may be present; the same fix then goes to both managers, sites
                        // first.
                        if (Arrays.asList(geofences).contains("sites_metacircle") == true) {
                            Log.writeToLog(service.logTag, "handleExitGeofences >> SITES_METACIRCLE_ID");

                            NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencingOSManager().onLocationResponse(locationFix,
                                    PrefHelper.get(context, "[logger]logs_app_key", null));
                        }

                        if (Arrays.asList(geofences).contains("pdbs_metacircle") == true) {

                            // The PDBS manager is told only when the auto_pdbs_synchro preference,
                            // read with the app key and a false default, is true.
                            if (PrefHelper.get(context, "auto_pdbs_synchro", PrefHelper.get(context, "[logger]logs_app_key", null), false) == true) {
                                Log.writeToLog(service.logTag, "handleExitGeofences >> PDBS_METACIRCLE_ID");

                                NaoServiceManager.getService().getNaoContext().serviceManager.getPdbsManager().onLocationResponse(locationFix,
                                        PrefHelper.get(context, "[logger]logs_app_key", null));
                            }
                        }
                    } else {
                        Log.alwaysError(service.logTag, "handleExitGeofences >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
                    }
                } catch (Exception e) {
                    // Any exception in the callback, including one from a null geofences array, is
                    // logged here and not rethrown to the requester.
                    Log.alwaysError(service.logTag, "handleExitGeofences >> Exception :" + e);
                }
            }
        });

    }

}
