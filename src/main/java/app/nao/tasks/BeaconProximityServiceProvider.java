/*
 * Bridges the NAO proximity client to an app NAOBeaconProximityListener. The manager drives the
 * inner BeaconProximityClient, whose proximity changes, ranges and errors are each wrapped in a
 * Runnable and posted to the main handler. The external listener is therefore called on that
 * handler's thread, after the callback has returned. startEngine registers the client with the API
 * key and sensor request listener, and stopEngine unregisters it. Power mode changes go to the
 * manager, and pushed locations are ignored.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOProximityClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class BeaconProximityServiceProvider extends INAOServiceProvider
{
    public BeaconProximityServiceProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOBeaconProximityListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public Object createServiceClient()
    {
        return new BeaconProximityClient();
    }

    @Override
    public void pushLocation(Location fix) {
	    /* no action */
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {
        getServiceManager().setBeaconProximityClientPowerMode(this.powerMode, (INAOProximityClient)serviceClient);
    }

    @Override
    public boolean startEngine() {
        // The boolean from the manager's registration is returned unchanged to the caller.
        return getServiceManager().registerProximityClient((INAOProximityClient)serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterProximityClient((INAOProximityClient)serviceClient);
    }

    public class BeaconProximityClient extends INAOProximityClient {

        @Override
        public void onProximityChange(final TBEACONSTATE state, final String beaconName) {
            // State and beaconName are captured by the runnable. The listener runs later, on the main
            // handler's thread.
            Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    { ((NAOBeaconProximityListener)myExternalListener).onProximityChange(state, beaconName);; }};
            mainHandler.post(runnable);
        }

        @Override
        public void onError(final NAOERRORCODE code, final String message)
        {
            // Only errors are written to the log; proximity and range events are forwarded without
            // logging.
            Log.writeToLog(BeaconProximityClient.class.getName(), "onError code=" + code + " msg=" + message);
            Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {    ((NAOBeaconProximityListener)myExternalListener).onError(code, message); }};
            mainHandler.post(runnable);
        }

        @Override
        public void onBeaconRange(int rangeInCentimeters, final String beaconName) {
            Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {  ((NAOBeaconProximityListener)myExternalListener).onBeaconRange(rangeInCentimeters, beaconName); }};
            mainHandler.post(runnable);
        }
    }
}
