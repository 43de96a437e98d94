/*
 * On initialize, builds a RegionTriggerState over a new BeaconAreaStore, plus a
 * LostBeaconAlarmScheduler for the given context. The static exit handler records the exit in
 * preferences, starts the coverage service and notifies registered RegionListeners.
 */
package app.beacon;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

import app.coverage.WakeUpScanManager;

import java.lang.ref.WeakReference;

/**
 * Holds the beacon area state and handles leaving the beacon monitoring region.
 */
public class BeaconController {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Stays null until initialize runs, like areaTracker, so initialize must come before any use
     * of either.
     */
    public LostBeaconAlarmScheduler lostBeaconAlarm = null;

    public RegionTriggerState areaTracker;

    public Context context;

    public BeaconController() {
    }


    public void initialize(Context context) {
        this.context = context;

        BeaconAreaStore store = new BeaconAreaStore(context);

        areaTracker = new RegionTriggerState(store);
        lostBeaconAlarm = new LostBeaconAlarmScheduler(context);
    }


    /**
     * By the time any onScanStarted callback fires, inside_beacon_region is already false and
     * coverage has been started.
     */
    public static void handleExitMonitoringRegion(Context context) {

        Log.writeToLog("WakeUpControllerReceiver", ">> handleExitMonitoringregion");

        PrefHelper.put(context, "inside_beacon_region", false);

        Log.restricted("WakeUpControllerReceiver", "handleEnterMonitoringRegion >> startAndroidCoverageService");
        WakeUpScanManager.startCoverageService(context, true, 0);


        if (WakeUpScanManager.listeners != null) {
            // Listeners are held weakly; a reference whose listener was garbage collected yields
            // null and is skipped.
            for (WeakReference<RegionListener> listenerRef: WakeUpScanManager.listeners) {
                RegionListener listener = listenerRef.get();
                if (listener != null)
                    listener.onScanStarted();
            }
        }
    }

}
