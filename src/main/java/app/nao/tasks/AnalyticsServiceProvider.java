/*
 * Plugs an analytics client into the NAO service manager. createServiceClient supplies an
 * AnalyticsClient, and startEngine and stopEngine cast the inherited serviceClient to the
 * analytics client type to register and unregister it with the API key and sensor request
 * listener. Power mode changes are handed to the manager, and pushed locations are ignored. Client
 * errors are logged, then forwarded to the external NAOAnalyticsListener through the main handler.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOAnalyticsListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class AnalyticsServiceProvider extends INAOServiceProvider
{
    public AnalyticsServiceProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOAnalyticsListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public Object createServiceClient()
    {
        return new AnalyticsClient();
    }

    @Override
    public void pushLocation(Location fix) {
	    /* no action */
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {
        getServiceManager().setAnalyticsClientPowerMode(this.powerMode, (INAOAnalyticsClient)serviceClient);
    }

    @Override
    public boolean startEngine() {
        return getServiceManager().registerAnalyticsClient((INAOAnalyticsClient)serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterAnalyticsClient((INAOAnalyticsClient)serviceClient);
    }

    public class AnalyticsClient extends INAOAnalyticsClient {

        @Override
        public void onError(final NAOERRORCODE code, final String message)
        {
            // Logging happens at once, while the listener call is deferred to the main handler and
            // so runs after onError returns.
            Log.writeToLog(AnalyticsClient.class.getName(), "onError code=" + code + " msg=" + message);
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    ((NAOAnalyticsListener)myExternalListener).onError(code, message);
                }
            };
            mainHandler.post(runnable);
        }
    }
}
