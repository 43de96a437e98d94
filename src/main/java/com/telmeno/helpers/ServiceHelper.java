/*
 * Starts a service in the way the running Android version allows. Below API 26 it uses plain
 * startService. From API 26 up it uses startForegroundService, except for one case on API 28 where
 * nothing is started.
 */
package com.telmeno.helpers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.common.util.PermissionUtils;

public class ServiceHelper {

    public static void startServiceWithSdkVersion(Context context, Intent intent, boolean fromService) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
            return;
        }
        // On Android 9 the start is skipped when fromService is set and the foreground service permission is missing
        if (!(fromService && Build.VERSION.SDK_INT == Build.VERSION_CODES.P && !PermissionUtils.hasPermission(context, Manifest.permission.FOREGROUND_SERVICE))) {
            context.startForegroundService(intent);
        }
    }

    /**
     * Passes fromService as false, so the API 28 permission check never skips the start.
     */
    public static void startServiceWithSdkVersion(Context context, Intent intent) {
        startServiceWithSdkVersion(context, intent, false);
    }


}
