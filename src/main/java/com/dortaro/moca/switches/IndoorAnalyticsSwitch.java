/*
 * Switch for indoor location tracking through the IndoorManager: its default is the config's
 * indoor flag, availability is asked of IndoorManager, and permission needs both Bluetooth
 * permissions and, from Android M on, fine location.
 */
package com.dortaro.moca.switches;

import android.content.Context;
import android.os.Build;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.indoor.IndoorManager;

public class IndoorAnalyticsSwitch extends Switch {

    private IndoorManager _manager;

    public IndoorAnalyticsSwitch(IndoorManager manager) {
        super("indoorAnalytics", "com.moca.switch.INDOOR_LOCATION_TRACKING_ENABLED");

        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config) {
        return config.isIndoorLocationTrackingEnabled();
    }

    @Override
    public boolean isAvailable() {
        Context context = MOCA.getApplicationContext();
        return IndoorManager.isIndoorLocationAvailable(context);
    }

    @Override
    public boolean isPermitted() {
        // Both Bluetooth permissions are checked in one call.
        boolean res = PermissionManager.isPermitted(new String[]{"android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN"});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and up, fine location permission is required as well
            boolean fineLocationPermitted = PermissionManager.isPermitted("android.permission.ACCESS_FINE_LOCATION");
            res = res && fineLocationPermitted;
        }

        return res;
    }

    @Override
    public boolean isRunning() {
        // A null manager counts as not running, and startService and stopService then do nothing,
        // so stop() makes no call.
        return _manager != null && _manager.isRunning();
    }

    @Override
    public void startService() {
        if (_manager == null) return;

        _manager.start();
    }

    @Override
    public void stopService() {
        if (_manager == null) return;

        _manager.stop();
    }

}
