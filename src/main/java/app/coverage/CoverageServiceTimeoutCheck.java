package app.coverage;

import com.telmeno.naosdk.controllers.AndroidCoverageService;

/**
 * Stops coverage if the client is still registered
 * but coverage is no longer running.
 *
 */
public class CoverageServiceTimeoutCheck implements Runnable {

    public final AndroidCoverageService service;

    public CoverageServiceTimeoutCheck(AndroidCoverageService service) {
        this.service = service;
    }

    /**
     * Posted after registration before Android O. Stops coverage when the client is still
     * registered but coverage is not running once the timeout has passed.
     */
    public void run() {
        if (service.registered == true && AndroidCoverageService.isCoverageRunning() == false) {
            //  Still registered
            //  stop coverage service
            service.stopCoverage();
        }
    }
}
