/*
 * Static checks of runtime permissions for location and beacon scanning. Every check compares a
 * permission result with PackageManager.PERMISSION_GRANTED. The variants differ in where the
 * Context comes from: either the caller passes it, or MOCA's application context is used, in which
 * case a null context means not permitted. Beacon scanning combines Bluetooth permissions with a
 * location permission that is required from Marshmallow on.
 */
package com.dortaro.moca.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;
import com.dortaro.moca.utils.reflection.MOCACompat;

import androidx.core.content.ContextCompat;

/**
 * User permission utilities
 */
public final class PermissionManager {


    /**
     * Check if fine location is permitted.
     */
    public static boolean hasFineLocationPermission(Context context) {
        // Calls ContextCompat directly, so unlike isPermitted(Context, String) it neither logs a
        // denial nor turns an exception into false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Checks every permission needed to enable device scanning for beacons.
     */
    public static boolean isBeaconScanningAvailable(Context context) {

        // These Bluetooth permissions are checked against MOCA's application context, not the
        // context argument, so they read as denied when MOCA has none.
        final boolean bluetoothPerm = isPermitted(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Marshmallow only the Bluetooth permissions are required
            return bluetoothPerm;
        }

        // Scanning permissions. On Marshmallow (or higher) it also requires
        // coarse or fine location.
        final boolean coarsePerm = isPermitted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean fineLocationPerm = isPermitted(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // Example: Bluetooth granted, coarse denied, fine granted gives true; with Bluetooth
        // denied the result is false whatever the location grants.
        boolean permitted = bluetoothPerm && (coarsePerm || fineLocationPerm);

        if (!permitted) {
            MLog.v("Beacon scanning NOT permitted: status: \n"
                    + " coarsePerm = " + coarsePerm + " , fineLocationPerm = " + fineLocationPerm
                    + ", bt Permission = " + bluetoothPerm);
        }

        return permitted;
    }

    /**
     * Every permission must be granted, and the first denial stops the loop; an empty argument
     * list returns true when a context exists.
     */
    public static boolean isPermitted(final String... permissions) {
        final Context context = MOCA.getApplicationContext();
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!isPermitted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @deprecated Use isPermitted(final String... permissions)
     */
    @Deprecated
    public static boolean isPermitted(final String permission) {
        final Context context = MOCA.getApplicationContext();
        if (context == null) {
            return false;
        }
        return isPermitted(context, permission);
    }


    /**
     * Any exception from the compat check is logged and treated as a denial; a plain denial is
     * logged at debug level.
     */
    public static boolean isPermitted(Context context, String permission) {
        boolean permitted;
        try {
            permitted = MOCACompat.MOCAContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!permitted) {
                MLog.d("Permission " + permission + " not granted.");
            }
        } catch (Exception e) {
            permitted = false;
            MLog.e("Check for user permission '" + permission + "' failed. Assuming no permissions.", e);
        }
        return permitted;
    }

}
