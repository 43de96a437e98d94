/*
 * Reports whether the device has Bluetooth Low Energy, checked through the package manager's
 * system feature list.
 */
package com.dortaro.moca.proximity.helpers;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Whether the device can scan for beacons.
 */
public final class ProximityHelper {

    private ProximityHelper() { }

    public static boolean isProximityAvailable(Application application) {
        return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
