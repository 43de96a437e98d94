/*
 * Unregisters the coverage job's client from the SDK service manager, then clears the static
 * clientId and registered flag. When the NAO context isn't ready, it only logs a warning and both
 * stay as they were.
 */
package app.coverage;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.common.util.PermissionUtils;

public final class CoverageJobStopper implements Runnable {
    public void run() {

        if (PermissionUtils.isNaoContextReady()) {
            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterCoverageClient(AndroidCoverageJobService.clientId);
            AndroidCoverageJobService.clientId = null;
            AndroidCoverageJobService.registered = false;
        } else {
            Log.alwaysWarn("AndroidCoverageJobService", "Can't instantiate NaoContext");
        }
    }
}
