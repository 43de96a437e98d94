/*
 * Runs as a blocking poll on whatever thread executes it. Each pass asks
 * AndroidGeofencingJobService whether the device is inside the geofence and AndroidCoverageService
 * whether coverage runs, sleeping 10 seconds between passes.
 */
package app.coverage;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.AndroidGeofencingJobService;

/**
 * Waits while outside the geofence and coverage is running,
 * then exits coverage.
 */
public class CoverageJobExitChecker implements Runnable {

    public final AndroidCoverageJobService service;

    public CoverageJobExitChecker(AndroidCoverageJobService service) {
        this.service = service;
    }

    public void run() {

        while (AndroidGeofencingJobService.isInsideGeofence(service.context) == false) {

            if (AndroidCoverageService.isCoverageRunning() == true) {
                try
                {
                    // An interrupt only prints a stack trace; the loop keeps polling rather than
                    // ending.
                    Thread.sleep(10000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

            } else {
                Log.restricted(service.logTag, "checkExitCoverage >> onExitCoverage");
                AndroidCoverageJobService.exitCoverage();
                break;
            }
        }

        // Checked however the loop ended; when it stopped because the device entered the geofence,
        // this is where coverage is exited.
        if (AndroidGeofencingJobService.isInsideGeofence(service.context) == true)
        {
            Log.writeToLog(service.logTag, ">> isInsideOSGeofence now");
            AndroidCoverageJobService.exitCoverage();
        }
    }
}
