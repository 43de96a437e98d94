/*
 * Blocks the running thread, polling every 10 seconds. It stops coverage either when coverage
 * stops on its own, after calling onExitCoverage, or once the device is back inside the region its
 * Android version uses.
 */
package app.coverage;

import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

/**
 * Waits while outside the OS geofence (before Android O) or the beacon
 * region (Android O and later) and coverage is running, then stops coverage.
 */
public class CoverageServiceExitChecker implements Runnable {

    public final AndroidCoverageService service;

    public CoverageServiceExitChecker(AndroidCoverageService service) {
        this.service = service;
    }

    public void run() {

        service.exitChecking = true;

        // Each clause switches itself off on the other Android version: on API 26 and up the first
        // is always true, so only the beacon region counts; below 26 only the OS geofence counts.
        while ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || AndroidGeofencingService.isInsideOSGeofence(service.context) == false) &&
                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O || WakeUpScanManager.isInsideBeaconRegion(service.context) == false)))
        {

            if (AndroidCoverageService.isCoverageRunning() == true) {
                try
                {
                    Thread.sleep(10000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

            } else {
                Log.restricted(service.logTag, "checkExitCoverage >> onExitCoverage");
                // onExitCoverage runs before stopCoverage, and the break then ends the poll.
                service.onExitCoverage(service.context);
                service.stopCoverage();
                break;
            }

        }

        // Same version split as the loop; being inside the relevant region now stops coverage
        // without calling onExitCoverage.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O && AndroidGeofencingService.isInsideOSGeofence(service.context) == true) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && WakeUpScanManager.isInsideBeaconRegion(service.context) == true))
        {
            Log.writeToLog(service.logTag, ">> isInsideOSGeofence now");
            service.stopCoverage();
        }
    }
}
