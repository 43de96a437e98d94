/*
 * Stops measurement logging on the SDK's measure logger when an SDK context can be ensured;
 * otherwise the owner's listener gets a GENERIC_ERROR.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class StopLoggingTask implements Runnable {

    public final NaoInternalClient owner;

    public StopLoggingTask(NaoInternalClient naoInternalClient) {
        owner = naoInternalClient;
    }
    
    @Override
    public void run() {
    	// The same context check as in StartLoggingTask, so a stop request without a context is
    	// reported rather than silently dropped.
    	if (PermissionUtils.ensureNaoContext()){
			IMeasureLogger logger = NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger();        	
            logger.stopLoggingMeasurements();
        } else { // Nao Context not instantiated
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
    	}		
	}       
}
