/*
 * Removes the owner from the SDK service manager's internal clients when an SDK context can be
 * ensured; otherwise the owner's listener gets a GENERIC_ERROR.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class UnregisterClientTask implements Runnable {

    public final NaoInternalClient owner;

    public UnregisterClientTask(NaoInternalClient naoInternalClient) {
        owner = naoInternalClient;
    }

    @Override
    public void run() {
        if (PermissionUtils.ensureNaoContext()) {
            // Unregisters by owner instance alone, with no client key, in contrast to
            // RegisterListenerTask.
            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterInternalClient(owner);
        } else {
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
        }
    }
}
