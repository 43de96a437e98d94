/*
 * Adapts the SDK's generic service provider to tracking. Starting the engine registers the inner
 * TrackingClient, along with the API key and sensor request listener, with the service manager.
 * Stopping the engine unregisters it, and power mode changes go through the same manager. Errors
 * reported by the TrackingClient are logged and then posted to the external tracking listener
 * through mainHandler.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.INAOTrackingClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOTrackingListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

/**
 * Every engine call below casts serviceClient to INAOTrackingClient, so it must hold one or the call throws
 * ClassCastException.
 */
public class NaoTrackingProvider extends INAOServiceProvider {

    public NaoTrackingProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOTrackingListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public boolean startEngine() {
        // Returns the manager's registration result, so false reaches the caller unchanged when
        // registration fails.
        return getServiceManager().registerTrackingClient((INAOTrackingClient) this.serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterTrackingClient((INAOTrackingClient) this.serviceClient);
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {
        getServiceManager().setTrackingClientPowerMode(this.powerMode, (INAOTrackingClient) this.serviceClient);
    }

    @Override
    public void pushLocation(Location location) {
    }

    @Override
    public Object createServiceClient() {
        // Supplies the INAOTrackingClient that the engine-call casts in this class rely on.
        return new TrackingClient();
    }

    public class TrackingClient extends INAOTrackingClient {

        public TrackingClient() {
        }

        @Override
        public void onError(final NAOERRORCODE code, final String message) {
        	// Logging happens on the calling thread, before the post, so the entry is written even
        	// if the posted callback runs later.
        	Log.writeToLog(TrackingClient.class.getName(), "onError code="+code+" msg="+message);
            // Posting moves the external listener's onError call onto mainHandler's thread; code
            // and message are final so the Runnable can capture them.
            mainHandler.post(new Runnable() {
                public void run() {
                    ((NAOTrackingListener) NaoTrackingProvider.this.myExternalListener).onError(code, message);
                }
            });
        }
    }
}
