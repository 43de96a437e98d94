/*
 * Unregisters the coverage service's client from the SDK, then clears the static clientId and the
 * service's registered flag. The clearing comes after the unregister call, so that call still gets
 * the current id. Without a ready NAO context it only logs a warning.
 */
package app.coverage;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.common.util.PermissionUtils;

public class CoverageServiceStopper implements Runnable {

    public final AndroidCoverageService service;

    public CoverageServiceStopper(AndroidCoverageService service) {
        this.service = service;
    }

    public void run() {

        if (PermissionUtils.isNaoContextReady()) {
            Log.alwaysWarn(service.logTag, ">> unregisterCoverageClient");

            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterCoverageClient(AndroidCoverageService.clientId);
            AndroidCoverageService.clientId = null;
            service.registered = false;
        } else {
            Log.alwaysWarn(service.logTag, "Can't instantiate NaoContext");
        }

    }
}
