/*
 * Passes a user-supplied position to the SDK measure logger as a LocationFix tagged with a source
 * type. If no SDK context can be ensured, the owner's listener receives a GENERIC_ERROR instead.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class UserLocationTask implements Runnable {

    public final NaoInternalClient owner;
    public final long timestamp;
    public final double latitude;
    public final double longitude;
    public final double altitude;
    public final int sourceType;

    public UserLocationTask(NaoInternalClient naoInternalClient, long timestamp, double latitude, double longitude, double altitude, int sourceType) {
        owner = naoInternalClient;
        this.timestamp  = timestamp ;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.sourceType = sourceType;
    }
    
    @Override
    public void run() {
    	if (PermissionUtils.ensureNaoContext()){
			IMeasureLogger logger = NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger();        	
            // Only timestamp, latitude, longitude and altitude come from the task; the other four
            // LocationFix arguments are the same constants on every call, and sourceType is passed
            // beside the fix.
            logger.onNewUserLoc(new LocationFix(timestamp , latitude, longitude, altitude, 0.0, 0.0, true, true), sourceType);        	
        } else { // Nao Context not instantiated
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
    	}		
	}       
}
