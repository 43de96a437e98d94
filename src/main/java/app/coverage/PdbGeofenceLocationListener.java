/*
 * Answers a location request by replacing the contents of a shared list with the PDB meta-circles
 * of the app key around the fix it receives.
 */
package app.coverage;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;

/**
 * With the device's location, collects the PDB meta-circles of the key around it.
 */
public class PdbGeofenceLocationListener extends IOSLocationRequestListener {

    public final GeofenceManager geofenceManager;
    public final ArrayList<GeofenceOS> currentPDBs;
    public final String appKey;

    public PdbGeofenceLocationListener(GeofenceManager geofenceManager, ArrayList<GeofenceOS> currentPDBs, String appKey) {
        this.geofenceManager = geofenceManager;
        this.currentPDBs = currentPDBs;
        this.appKey = appKey;
    }

    @Override
    public void onLocationResponse(LocationFix locationFix, String message) {
        // The constructor keeps the caller's list rather than a copy, so the caller sees the new
        // circles; clearing first drops those of the previous fix instead of piling them up.
        currentPDBs.clear();
        currentPDBs.addAll(NaoContext.getPdbsMetaCircle(appKey, null, locationFix));
        Log.restricted(geofenceManager.tag, "PDB meta-circles around " + locationFix + ": " + currentPDBs.size());
    }
}
