/*
 * Turns NAO location fixes into Android Location objects and delivers them, along with status,
 * site and error events, to an app NAOLocationListener on the main handler. toLocation maps the
 * fix's x to longitude and y to latitude, and derives vertical accuracy from the indoor and
 * on-graph flags. It also strips a 1000 offset from large horizontal accuracies, folds headings
 * into 0 to 360, and attaches site and accuracy extras. The provider also feeds external Android
 * locations into the NAO sensor manager through pushLocation, offers a KML replay as its emulator
 * engine, and can restart the location service through the manager.
 */
package app.nao.tasks;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import app.replay.KmlReplay;
import app.replay.ReplayBase;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class LocationServiceProvider extends INAOServiceProvider
{

    /**
     * Counts fixes whose horizontal accuracy carried the 1000 offset. toLocation increments it,
     * and nothing here resets it.
     */
    public int largeAccuracyCount = 0;
    /**
     * Set by the first onNewLocation so that only the first fix's coordinates are logged.
     */
    public boolean firstFixReceived = false;

    public final Location toLocation(LocationFix fix)
    {
        Location result = new Location("NAOSDK");

        result.setTime(fix.getTime());

        int sdkVersion = Build.VERSION.SDK_INT;
        // The wall time comes from the fix, but the elapsed-realtime stamp is taken when the
        // conversion runs.
        result.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        // set longitude and latitude
        result.setLongitude(fix.getX());
        // x is longitude and y is latitude, matching how FusedLocationRequester builds its fixes.
        result.setLatitude(fix.getY());

        // set altitude
        result.setAltitude(fix.getZ());

        // vertical accuracy when there is no usable Z
        float verticalAccuracy = -1000;

        // remove altitude if no Z or assumed poor altitude
        if (!fix.getIsIndoor())
        {
            // There are three cases. Indoor keeps the altitude with vertical accuracy 0, outdoor
            // on the graph keeps it with -500, and outdoor off the graph removes it and stays at
            // -1000.
            if (!fix.getIsOnGraph())
            {
                result.removeAltitude();
            }
            else
            {
                // we have Z
                verticalAccuracy = -500;


            }
        }
        else {
            // we have Z
            verticalAccuracy = 0;
        }

        // accuracy now
        double accuracy = fix.getHrzAccuracy();
        // Zero or negative accuracy leaves the Location without accuracy. Example: 1250 becomes
        // 250 and bumps largeAccuracyCount, 35 is set as is, and exactly 1000 is kept as 1000.
        if (accuracy > 0){
            if (accuracy > 1000) {
                accuracy += -1000; // values above 1000 carry a 1000 offset
                largeAccuracyCount++;
            }
            result.setAccuracy((float)accuracy);
        }

        // now bearing
        float bearing = (float)fix.getHeading();

        // Examples: -90 becomes 270, -450 becomes 270, 450 becomes 90, and -720 becomes 0. 720 and
        // 800 fall to the last branch and leave the Location with no bearing.
        if (bearing>=0.0 && bearing<360.0) // ok fine
        {
            result.setBearing(bearing);
        }
        else if ( bearing<0.0 && bearing>=-360.0)
        {
            // from -360 to 0 - make positive
            result.setBearing(bearing + 360.0f);
        }
        else if (bearing < -360.0 && bearing >= -720)
        {
            // from -720 to -360 - make positive
            result.setBearing(bearing + 720.0f);
        }
        else if (bearing < 720.0 && bearing >= 360)
        {
            // from 720 to 360 - make smaller
            result.setBearing(bearing - 360.0f);
        }
        else
        {
            // ignore, we don't care about these values, if the bearing is outside these
            // accepted ranges (covers from -720 to 720, regardless of direction).
        }

        Bundle bundle = new Bundle();
        // The heading_accuracy extra holds the raw heading from the fix before any folding,
        // including values that no branch accepted.
        bundle.putFloat("heading_accuracy", bearing);
        result.setExtras(bundle);

        // Below Android 8.0, the vertical accuracy is kept only in the vertical_accuracy extra.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            //API level 26 (8.0)
            result.setVerticalAccuracyMeters(verticalAccuracy);
        }

        bundle.putFloat("vertical_accuracy", verticalAccuracy);

        String siteCode="";
        // Without a NAO context, site_code stays empty.
        if(NaoServiceManager.getService().getNaoContext()!=null){
            siteCode = NaoServiceManager.getService().getNaoContext().serviceManager.getCurrentSiteId();
        }
        bundle.putString("site_code",siteCode);
        // Set again so that the extras include vertical_accuracy and site_code, which were added
        // after the first call.
        result.setExtras(bundle);
        return result;
    }

    public LocationServiceProvider(Context activityContext, Class<?> serviceClass, String apiKey, NAOLocationListener externalListener, NAOSensorsListener sensorsListener) {
        super(activityContext, serviceClass, apiKey, externalListener, sensorsListener);
    }

    @Override
    public Object createServiceClient()
    {
        return new LocationClient();
    }

    @Override
    public ReplayBase createEmulatorEngine()
    {
        return new KmlReplay((INAOLocationClient)this.serviceClient, this.myContext);
    }

    @Override
    public void pushLocation(Location fix) {
        // Any failure while forwarding is printed and swallowed rather than thrown back to the
        // caller. With no NAO context, the location is dropped.
        try {
            if(NaoServiceManager.getService().getNaoContext()!=null) {
                NaoServiceManager.getService().getNaoContext().getSensorsManager().osLocSensor.onExternalLocationChanged(fix);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void applyPowerMode(TPOWERMODE powerMode) {
        getServiceManager().setLocationClientPowerMode(this.powerMode, (INAOLocationClient)serviceClient);
    }

    @Override
    public boolean startEngine() {
        return getServiceManager().registerLocationClient((INAOLocationClient)serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    @Override
    public void stopEngine() {
        getServiceManager().unregisterLocationClient((INAOLocationClient)serviceClient);
    }

    @Override
    public boolean restartService()
    {
        // The restart goes through the manager with the same client, key and sensor listener that
        // startEngine uses.
        return getServiceManager().restartLocationService((INAOLocationClient)this.serviceClient, this.myApiKey, this.myISensorRequestListener);
    }

    public class LocationClient extends INAOLocationClient {

        @Override
        public void onNewLocation(LocationFix locationFix)
        {
            if(!firstFixReceived){
                firstFixReceived =true;
                Log.writeToLog(LocationClient.class.getName(), "First location received : " +  locationFix.getX()+", "+locationFix.getY()+", "+locationFix.getZ());
            }

            // The fix is converted on the calling thread, and only the finished Location is
            // captured by the posted Runnable.
            final Location location = toLocation(locationFix);

            Runnable runnable = new Runnable() {
                @Override
                public void run()
                { if(myExternalListener!=null) {((NAOLocationListener) myExternalListener).onLocationChanged(location);}  }};
            mainHandler.post(runnable);
        }

        @Override
        public void onError(final NAOERRORCODE  code, final String message)
        {
            Log.writeToLog(LocationClient.class.getName(), "onError code=" + code + " msg=" + message);
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    if(myExternalListener!=null) {((NAOLocationListener) myExternalListener).onError(code, message);} }};
            mainHandler.post(runnable);
        }

        @Override
        public void onStatusChanged(final TNAOFIXSTATUS status) {
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {    if(myExternalListener!=null) {((NAOLocationListener) myExternalListener).onLocationStatusChanged(status);}  }};
            mainHandler.post(runnable);
        }

        @Override
        public void onEnterSite(final String siteId) {
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                { if(myExternalListener!=null) {((NAOLocationListener) myExternalListener).onEnterSite(siteId);} }};
            mainHandler.post(runnable);
        }

        @Override
        public void onExitSite(final String siteId) {
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                { if(myExternalListener!=null) {((NAOLocationListener) myExternalListener).onExitSite(siteId);}}};
            mainHandler.post(runnable);
        }
    }
}
