/*
 * Starts the SDK service manager when an SDK context can be ensured and the hasServiceClients
 * check returns false. It reports a GENERIC_ERROR to the owner's listener when no context is
 * available.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class StartContextTask implements Runnable {

    public final NaoInternalClient owner;

    public StartContextTask(NaoInternalClient naoInternalClient) {
        owner = naoInternalClient;
    }
    
    @Override
    public void run() {
    	if (PermissionUtils.ensureNaoContext()){
    		// When the check returns true, start is skipped and the task does nothing further.
    		if (!NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients("")) {
    			NaoServiceManager.getService().getNaoContext().serviceManager.start();
    		}
    	} else { // Nao Context not instantiated
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
    	}		
	}
}
