/*
 * Android bound service that runs beacon configuration missions through a BeaconConfClient. A
 * caller binds, receives BeaconConfigBinder and registers observers. It then calls
 * resgisterNativeClient before any other operation, because every other method dereferences
 * beaconConfClient. Callbacks from the native side arrive on beaconConfListener, which reposts
 * each one to the main looper and fans it out to every registered BeaconConfServiceListener.
 * Download, start and stop run on newly created threads; the remaining calls run on the caller's
 * thread and return the client's results directly.
 */
package com.telmeno.naosdk.fota.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ICrashLogHelper;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.MissionState;

import app.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple Service to handle FOTA Mission with NAO API
 */
public class NAOBeaconConfService extends Service {

    /**
     * Simple name of the runtime class, used as the log tag in onDestroy.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Null until resgisterNativeClient runs, and replaced by a new client on each later call.
     */
    public BeaconConfClient beaconConfClient;

    /**
     * Handed to every client this service creates; the default implementation discards everything.
     */
    public ICrashLogHelper crashLogHelper = new NoOpCrashLogHelper();
    /**
     * Bound to the application's main looper in onCreate; every listener callback is posted
     * through it.
     */
    public Handler mainHandler;
    /**
     * Interface for clients that bind
     */
    private final IBinder mBinder = new BeaconConfigBinder();

    /**
     * Interface for service listeners
     */
    public interface BeaconConfServiceListener {
        /**
         * Observers get these calls on the main thread, under names that differ from
         * IBeaconConfListener: onBeaconVersionFound arrives as onBeaconVersion and
         * onBeaconFlashLostDetected as onBeaconFlashLost.
         */
        void onMissionsFound(List<BeaconConfMission> missions);
        void onMissionStateChanged(int missionId, MissionState state);
        void onBeaconVersion(int beaconId, BluespotVersion version);
        void onBeaconStateChanged(int beaconId, final BeaconState state);
        void onBeaconFlashLost(int beaconId);
        void onBeaconRssiChanged(int beaconId, int rssi);
        void onBeaconsSeen(int beaconFound);
    }

    /**
     * Filled and emptied through BeaconConfigBinder, and iterated on the main thread by each
     * posted callback.
     */
    public ArrayList<BeaconConfServiceListener> serviceListeners = new ArrayList<>();

    /**
     * Interface for beacon Synchronization
     */
    public IBeaconConfListener beaconConfListener = new IBeaconConfListener() {
        @Override
        public void onMissionsFound(final ArrayList<BeaconConfMission> missions) {
            // Each callback wraps the fan-out in a Runnable posted to mainHandler, so observers
            // run on the main thread in registration order after the callback has returned.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The list is read when the Runnable runs, not when the event arrives, so an
                    // observer removed in between is skipped.
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onMissionsFound(missions);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onMissionStateChanged(final int id, final MissionState state) {
            // id and state are final so the anonymous Runnable can capture them; every callback
            // below follows the same pattern.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onMissionStateChanged(id, state);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onBeaconVersionFound(final int beaconId, final BluespotVersion version) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onBeaconVersion(beaconId, version);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onBeaconStateChanged(final int beaconId, final BeaconState state) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onBeaconStateChanged(beaconId, state);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onBeaconFlashLostDetected(final int beaconId) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onBeaconFlashLost(beaconId);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onBeaconRSSIChanged(final int beaconId, final int rssi) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onBeaconRssiChanged(beaconId, rssi);
                    }
                }
            };
            mainHandler.post(r);
        }

        @Override
        public void onBeaconsSeen(final int beaconsSeenCount) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    for (BeaconConfServiceListener listener : serviceListeners) {
                        listener.onBeaconsSeen(beaconsSeenCount);
                    }
                }
            };
            mainHandler.post(r);
        }
    };

    /**
     * Returned by onBind; it gives a bound caller the service instance and lets it add or remove
     * observers.
     */
    public class BeaconConfigBinder extends Binder {

        public void addObserver(BeaconConfServiceListener observer) {
            // No duplicate check: adding the same observer twice makes it receive every event
            // twice.
            serviceListeners.add(observer);
        }

        public void removerObserver(BeaconConfServiceListener observer) {
            // ArrayList.remove drops only the first equal entry, so an observer added twice stays
            // registered once.
            serviceListeners.remove(observer);
        }

        public NAOBeaconConfService getService() {
            return NAOBeaconConfService.this;
        }

    }

    public NAOBeaconConfService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any native callback arrives, since every callback posts through
        // mainHandler.
        mainHandler = new Handler(getApplicationContext().getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding receives the same binder instance.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the current client from the NaoServiceManager registry, if one was ever
        // created.
        if (beaconConfClient != null) {
            beaconConfClient.unregisterClient();
        }
        Log.alwaysWarn(TAG, "Service stopped");
    }

    /**
     * The token parameter becomes the client's cloud token, while sessionToken is used for
     * registration. Each call unregisters any previous client, then creates and registers a new
     * client, replacing the field's previous value.
     */
    public void resgisterNativeClient(Activity act, String sessionToken, String token, int siteId, String cloudURL, NAOSensorsListener sensorListener) {
        // The replaced client is unregistered first so it is not left registered alongside the new
        // one.
        if (beaconConfClient != null) {
            beaconConfClient.unregisterClient();
        }
        // The service itself serves as the Context, and the shared beaconConfListener is given to
        // the client so native callbacks reach this service's observers once a configuration
        // service is attached.
        beaconConfClient = new BeaconConfClient(this, siteId, cloudURL, token, new UiHelper(act), crashLogHelper,beaconConfListener);
        // Registration builds the client's sensor request handler on its main-thread handler
        // before registering with the service manager.
        beaconConfClient.registerClient(sessionToken, sensorListener);
    }

    /**
     * True once resgisterNativeClient has run; every method below depends on this.
     */
    public boolean isClientInitialized() {
        return beaconConfClient != null;
    }

    public void setBLESettings(BLESettings blesettings) {
        // Runs on the caller's thread and throws NullPointerException if no client has been
        // registered yet, as do the other direct forwards below.
        beaconConfClient.setBleSettings(blesettings);
    }

    public BLESettings getBLESettings() {
        return beaconConfClient.getBleSettings();
    }

    /**
     * Downloads the Missions on a background thread.
     */
    public void downloadMissions() {
        // Returns at once; results come back through the listener callbacks rather than through a
        // return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // beaconConfClient is read when the thread runs, so a client replaced in the
                // meantime receives the call.
                NAOBeaconConfService.this.beaconConfClient.downloadMissions();
            }
        }).start();
    }

    public void startMission(final int missionId, final boolean isFinalSync) {
        // Each call starts a fresh thread, so a startMission quickly followed by stopMission has
        // no guaranteed order of execution.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NAOBeaconConfService.this.beaconConfClient.startMission(missionId, isFinalSync);
            }
        }).start();
    }

    public void stopMission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
               NAOBeaconConfService.this.beaconConfClient.stopMission();
            }
        }).start();
    }

    /**
     * Synchronizes the configuration of the beacon.
     *
     * @param beacon, simple beacon with his configuration
     * @param configuration, configuration to apply to the beacon
     * @param bleSettings, settings to apply to the beacon
     */
    public void synchronizeConfiguration(final Beacon beacon, final BeaconConfiguration configuration, final BLESettings bleSettings) {
        // Runs synchronously on the caller's thread, unlike download, start and stop.
        beaconConfClient.synchroConfiguration(beacon, configuration,bleSettings);
    }

    public void synchronizeEncryptConfiguration(final Beacon beacon, final BLESettings bleSettings) {
        beaconConfClient.synchroEncryptConfiguration(beacon,bleSettings);
    }

    /**
     * Forwards to the client's sendMissionReports on the caller's thread.
     */
    public void sendReports() {
        beaconConfClient.sendMissionReports();
    }

    public MissionState getMissionState(final int missionId){
        return beaconConfClient.getMissionState(missionId);
    }

    public List<Beacon> getBeaconsFromMission(final int missionId){
        return beaconConfClient.getBeaconsFromMission(missionId);
    }

    public BeaconState getBeaconState(final int beaconId, final int missionId){
        return beaconConfClient.getBeaconState(beaconId,missionId);
    }

    /**
     * Takes missionId before beaconId, the reverse of getBeaconConf, and swaps them back when
     * forwarding.
     */
    public BeaconConfiguration getConfigurationFromBeacon(final int missionId, final int beaconId){
        return beaconConfClient.getBeaconConf(beaconId,missionId);
    }
}
