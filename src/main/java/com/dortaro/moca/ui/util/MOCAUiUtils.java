package com.dortaro.moca.ui.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

/**
 * Helpers for the SDK's screens.
 */
public final class MOCAUiUtils {

    private MOCAUiUtils() { }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Brings the app's task to the front, starting its launcher activity when it is not running. */
    public static void bringAppToFront(Application application) {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch == null) {
            MLog.w("The app has no launcher activity to bring to the front");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(launch);
    }

    /**
     * Starts an SDK screen. With the app in the background, the app is brought to the front first
     * so the screen opens over it. False when the screen cannot be started.
     */
    public static boolean determineAppStateAndLaunchActivity(MOCA.LibContext libContext, Intent intent) {
        Application application = libContext.getApplication();
        try {
            if (!libContext.isApplicationInForeground()) {
                bringAppToFront(application);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
            return true;
        } catch (Exception e) {
            MLog.e("Cannot start " + intent.getComponent() + ": " + e.getMessage());
            return false;
        }
    }
}
