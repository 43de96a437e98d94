/*
 * Starts measurement logging under logName on the SDK's measure logger, with mems recording
 * switched on or off first. If no SDK context can be ensured, a GENERIC_ERROR goes to the owner's
 * listener instead.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class StartLoggingTask implements Runnable {

    public final NaoInternalClient owner;
    public final boolean memsRecording;
    public final String logName;

    public StartLoggingTask(NaoInternalClient owner, boolean memsRecording, String logName) {
        this.owner = owner;
        this.memsRecording = memsRecording;
        this.logName = logName;
    }

    @Override
    public void run() {
    	if (PermissionUtils.ensureNaoContext()){
			IMeasureLogger logger = NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger();        	
            // Set before logging starts, so the new logging session runs with this mems setting.
            logger.setMemsRecording(memsRecording);
            logger.startLoggingMeasurements(logName, false);
        } else { // Nao Context not instantiated
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
    	}		
	}       
}
