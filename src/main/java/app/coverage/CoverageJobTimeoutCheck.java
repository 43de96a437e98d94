/*
 * Posted by CoverageJobStarter before Android O; when it fires, it exits coverage only if the job
 * is active but coverage no longer runs.
 */
package app.coverage;

import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

public class CoverageJobTimeoutCheck implements Runnable {
    public void run() {
        if (AndroidCoverageJobService.isJobActive() == true && AndroidCoverageService.isCoverageRunning() == false) {
            AndroidCoverageJobService.exitCoverage();
        }
    }
}
