/*
 * Re-registers geofence and wake-up monitoring when it receives a broadcast. It clears the
 * inside-geofence flag and, on API 26 and above, removes the wake-up scan listener. If any
 * location provider is enabled, AndroidGeofencingService is declared, and either the pdb provider
 * is set or wake-up is active, it re-enables the on-site wake-up and may request a fused location
 * for the pdb geofences. With no provider enabled it releases the wake lock.
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.common.util.PermissionUtils;
import app.sensor.wificell.OsLocSensor;
import app.coverage.FusedLocationRequester;
import app.coverage.GeofenceManager;
import app.coverage.PdbGeofenceLocationListener;
import app.coverage.WakeUpScanManager;

import java.util.ArrayList;

public class RegisterGeofenceGPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ContextWrapper wrapper = new ContextWrapper(context);

        PrefHelper.put(context, PrefHelper.PREF_INSIDE_GEOFENCE_AREA, false);

        WakeUpScanManager wakeUpScanManager = new WakeUpScanManager(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wakeUpScanManager.removeListener(null, true);

        }
        if (OsLocSensor.isAnyProviderEnabled(wrapper)) {
            GeofenceManager geofenceManager = new GeofenceManager(context);
            boolean trackingGeofencing = PermissionUtils.isServiceDeclared(geofenceManager.context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
            // siteGeofence only appears in the log line below; an empty stored string counts as no
            // provider.
            boolean siteGeofence = !PrefHelper.get(geofenceManager.context, "geofences_provider", "").isEmpty();
            boolean pdbGeofence = !PrefHelper.get(geofenceManager.context, "pdb_provider", "").isEmpty();
            // Both branches need the geofencing service to be declared in the manifest.
            if (trackingGeofencing && (pdbGeofence || wakeUpScanManager.isWakeUpActive())) {
                Log.restricted(this.getClass().getSimpleName(), "geofencing enabled, siteGeofences : " + siteGeofence + " - pdbGeofence : " + pdbGeofence);
                if (wakeUpScanManager.isWakeUpActive()) {
                    try {
                        // With no stored notifier class name, the wake-up is not re-enabled.
                        String wakeUpClassName = PrefHelper.get(context, PrefHelper.PREF_WAKE_UP_NOTIFIER_NAME, null);
                        if(wakeUpClassName != null){
                            Class<?> wakeUpNotifierClass = Class.forName(wakeUpClassName);
                            String appKey = PrefHelper.get(context, PrefHelper.PREF_APP_KEY, null);
                            NAOServicesConfig.enableOnSiteWakeUp(context, appKey, wakeUpNotifierClass, null);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (pdbGeofence) {
                    String appKey = PrefHelper.get(context, PrefHelper.PREF_APP_KEY, null);
                    if (appKey != null && appKey.length() > 2) {
                        Log.restricted(geofenceManager.tag, "getAndMonitorGeofencePdbListFromKey");
                        // Starts empty and is passed to PdbGeofenceLocationListener along with the
                        // manager and app key.
                        ArrayList currentPDBs = new ArrayList<>();
                        if (appKey.length() > 2) {
                            try {
                                // The flag is read under "pdbs_size_overload" + appKey; for
                                // example, appKey "abc" gives "pdbs_size_overloadabc". The
                                // location is requested only when the external ".nao" directory is
                                // available and that flag is true.
                                if (geofenceManager.context.getExternalFilesDir(".nao") != null
                                        && PrefHelper.get(geofenceManager.context, "pdbs_size_overload", appKey, false)) {
                                    FusedLocationRequester fusedLocationRequester = new FusedLocationRequester(geofenceManager.context);
                                    fusedLocationRequester.requestLocation(new PdbGeofenceLocationListener(geofenceManager, currentPDBs, appKey));
                                }
                            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                                geofenceManager.reportStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, unsatisfiedLinkError.toString());
                                Log.alwaysWarn(GeofenceManager.class.getName(), "UnsatisfiedLinkError getGeofenceGPS");
                            } catch (Exception e) {
                                geofenceManager.reportStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, e.toString());
                                Log.alwaysWarn(GeofenceManager.class.getName(), e.toString());
                            }
                        }
                    }
                }
            }
        } else {
            // With no location provider enabled, no monitoring is re-registered and only the wake
            // lock is released.
            NaoServiceManager.releaseWakeLock();
        }
    }
}
