/*
 * Connects a NAO geofencing client to an app NAOGeofencingListener and supplies an AlertReplay as
 * the emulator engine. The inner GeofencingClient turns alerts, fence enter and exit transitions,
 * and errors into Runnables posted to the main handler. Fence transitions reach only listeners
 * that also implement NAOGeofenceListener; a plain geofencing listener receives alerts and errors
 * only. startEngine and stopEngine register and unregister the client with the manager, and pushed
 * locations are ignored.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;

import app.replay.AlertReplay;
import app.replay.ReplayBase;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class GeofencingServiceProvider extends INAOServiceProvider
{
    public GeofencingServiceProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOGeofencingListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public Object createServiceClient()
    {
        return new GeofencingClient();
    }

    @Override
    public ReplayBase createEmulatorEngine()
    {
        // The replay receives the external listener directly rather than this provider's
        // GeofencingClient.
        return new AlertReplay((NAOGeofencingListener)myExternalListener, myContext);
    }

    @Override
    public void pushLocation(Location fix) {
	    /* no action */
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {
        getServiceManager().setGeofencingClientPowerMode(this.powerMode, (INAOGeofencingClient)serviceClient);
    }

    @Override
    public boolean startEngine() {
        return getServiceManager().registerGeofencingClient((INAOGeofencingClient)serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterGeofencingClient((INAOGeofencingClient)serviceClient);
    }

    public class GeofencingClient extends INAOGeofencingClient {

        @Override
        public void onFireNaoAlert(final NaoAlert alert, TALERTRULE rule)
        {
            // The alert is dereferenced here, so a null alert throws before anything is posted.
            Log.writeToLog(GeofencingClient.class.getName(), "fireAlert : " + alert.getName());

            // The rule is dropped at this point, and the listener receives only the alert.
            Runnable runnable = new Runnable() {
                @Override
                public void run() { ((NAOGeofencingListener)myExternalListener).onFireNaoAlert(alert); }
            };
            mainHandler.post(runnable);
        }

        @Override
        public void onGeofenceStatusChange(TALERTRULE rule, final int fenceIdentity, final String fenceName)
        {
            // This check runs before the switch, so for a listener that is only a
            // NAOGeofencingListener every rule is ignored and nothing is posted.
            if (!(myExternalListener instanceof NAOGeofenceListener))
            {
                // ignore callback
                return;
            }
            switch(rule)
            {
                // Example: OnEnter for fence 7 named "Lobby" posts onEnterGeofence(7, "Lobby") to
                // the main handler.
                case OnEnter:
                    Runnable onEnterRegionRunnable = new Runnable() {
                        @Override
                        public void run() {((NAOGeofenceListener)myExternalListener).onEnterGeofence(fenceIdentity, fenceName);}
                    };
                    mainHandler.post(onEnterRegionRunnable);
                    break;
                // The OnExist rule constant is the one that leads to onExitGeofence.
                case OnExist:
                    Runnable onExitRegionRunnable = new Runnable() {
                        @Override
                        public void run() {((NAOGeofenceListener)myExternalListener).onExitGeofence(fenceIdentity, fenceName);}
                    };
                    mainHandler.post(onExitRegionRunnable);
                    break;
                // Any other rule returns without notifying the listener.
                default:
                    break;
            }
        }

        @Override
        public void onError(final NAOERRORCODE code, final String message)
        {
            Log.writeToLog(GeofencingClient.class.getName(), "onError code=" + code + " msg=" + message);
            Runnable runnable = new Runnable() {
                                    @Override
                                    public void run()
                                    {    ((NAOGeofencingListener)myExternalListener).onError(code, message); }};
            mainHandler.post(runnable);
        }
    }
}
