/*
 * Registers a beacon reporting client with the NAO service manager on startEngine and unregisters
 * it on stopEngine. Unlike the other providers here, it neither pushes locations nor changes power
 * mode; applyPowerMode only logs that the setting has no effect. The inner client's errors are
 * logged and handed to the external NAOBeaconReportingListener through the main handler.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconReportingListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class BeaconReportingServiceProvider extends INAOServiceProvider
{
    public BeaconReportingServiceProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOBeaconReportingListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public Object createServiceClient()
    {
        return new BeaconReportingClient();
    }

    @Override
    public void pushLocation(Location fix) {
	    /* no action */
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {

        // Nothing is passed to the manager, so a power mode request leaves the reporting client as
        // it was.
        Log.restricted(BeaconReportingServiceProvider.class.getName(), "set Power Mode has no effect for Beacon Reporting client");
    }

    @Override
    public boolean startEngine() {
        return getServiceManager().registerBeaconReportingClient((INAOBeaconReportingClient)serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterBeaconReportingClient((INAOBeaconReportingClient)serviceClient);
    }

    public class BeaconReportingClient extends INAOBeaconReportingClient {

        @Override
        public void onError(final NAOERRORCODE code, final String message)
        {
            // The error is logged immediately, and the listener receives it later on the main
            // handler's thread.
            Log.writeToLog(BeaconReportingClient.class.getName(), "onError code=" + code + " msg=" + message);
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    ((NAOBeaconReportingListener)myExternalListener).onError(code, message);
                }
            };
            mainHandler.post(runnable);
        }
    }
}
