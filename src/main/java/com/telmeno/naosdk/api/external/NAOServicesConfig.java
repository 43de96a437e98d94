package com.telmeno.naosdk.api.external;

import android.content.Context;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.coverage.GeofenceManager;
import app.coverage.WakeUpRegistrationForwarder;
import app.coverage.WakeUpScanManager;

/**
 * Settings of the SDK as a whole.
 */
public class NAOServicesConfig {

    /**
     * The context of the bound NAO service.
     */
    public static NaoContext getNaoContextOrThrow() throws NAOException {
        NaoServiceManager service = NaoServiceManager.getService();
        if (service == null || service.getNaoContext() == null) {
            throw new NAOException("NAO service not started");
        }
        return service.getNaoContext();
    }

    /**
     * Wakes the application (through the notifier class given) when the device reaches a site of
     * the key: the GPS geofences of the key's sites are registered, and the background BLE scan
     * started; the listener learns which of the two could be set up.
     */
    public static void enableOnSiteWakeUp(Context context, String apiKey, Class<?> wakeUpNotifierClass,
                                          NAOWakeUpRegistrationListener listener) {
        PrefHelper.put(context, PrefHelper.PREF_APP_KEY, apiKey);
        PrefHelper.put(context, PrefHelper.PREF_WAKE_UP_NOTIFIER_NAME, wakeUpNotifierClass.getName());
        GeofenceManager geofenceManager = new GeofenceManager(context);
        GeofenceManager.statusListener = new WakeUpRegistrationForwarder(new WakeUpScanManager(context), listener);
        if (NaoContext.getGeofenceGPS(apiKey, null, null).isEmpty()) {
            geofenceManager.reportStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS geofence for the key's sites");
        } else {
            geofenceManager.reportStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, "");
        }
    }
}
