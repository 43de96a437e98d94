/*
 * Serves AndroidGeofencingService the way GeofenceExitHandler serves the job service. It requests
 * a fused location and, in the callback, hands the fix to the geofencing OS manager if
 * "sites_metacircle" is among the exited IDs and to the PDBS manager if "pdbs_metacircle" is.
 * run() only starts the request.
 */
package app.coverage;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.common.util.PermissionUtils;

import java.util.Arrays;

/**
 * Handler which notifies the SDK of an exit from a meta-circle.
 *
 */
public class GeofenceMetaCircleExitHandler implements Runnable {

    public final AndroidGeofencingService service;
    public final Context context;
    public final String[] geofences;

    public GeofenceMetaCircleExitHandler(AndroidGeofencingService service, Context context, String[] geofences) {
        this.service = service;
        this.context = context;
        this.geofences = geofences;
    }

    public void run() {
        FusedLocationRequester fusedLocationRequester = new FusedLocationRequester(context);
        fusedLocationRequester.requestLocation(new IOSLocationRequestListener() {
            public void onLocationResponse(LocationFix locationFix, String message) {
                try {

                    // Readiness is tested per callback; if the context isn't ready then, a generic
                    // error is logged and the fix is dropped.
                    if (PermissionUtils.isNaoContextReady()) {

                        // The two checks are independent, so one fix can reach both managers.
                        if (Arrays.asList(geofences).contains("sites_metacircle") == true) {
                            Log.writeToLog(service.logTag, "handleMetaCircleExit >> SITES_METACIRCLE_ID");

                            NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencingOSManager().onLocationResponse(locationFix,
                                    PrefHelper.get(context, "[logger]logs_app_key", null));
                        }

                        if (Arrays.asList(geofences).contains("pdbs_metacircle") == true) {

                            // PDBS forwarding also needs the auto_pdbs_synchro preference to be
                            // true; it is fetched with the app key as an extra argument and false
                            // as the default.
                            if (PrefHelper.get(context, "auto_pdbs_synchro", PrefHelper.get(context, "[logger]logs_app_key", null), false)  == true) {
                                Log.writeToLog(service.logTag, "handleMetaCircleExit >> PDBS_METACIRCLE_ID");

                                NaoServiceManager.getService().getNaoContext().serviceManager.getPdbsManager().onLocationResponse(locationFix,
                                        PrefHelper.get(context, "[logger]logs_app_key", null));
                            }
                        }
                    } else {
                        Log.alwaysError(service.logTag, "handleMetaCircleExit >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
                    }

                } catch (Exception e) {
                    // Exceptions, such as an SDK manager failing or geofences being null, are
                    // caught and logged, so none escapes into the location requester.
                    Log.alwaysError(service.logTag, "handleMetaCircleExit >> Exception :" + e);
                }
            }
        });

    }

}
