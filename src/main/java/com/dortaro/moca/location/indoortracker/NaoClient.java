/*
 * A lazily created singleton indoor-location driver that tracks which indoor-capable places the
 * device is inside and sends enter and exit events to indoor location clients and to weakly held
 * proximity wrappers. start() must come first: it starts the NAO helper service and sets the
 * started flag, which gates client creation and enter notifications. The API key is refreshed
 * through the data store listener registered in the constructor, and it is needed both for enter
 * notifications and for the delayed cloud sync. close() sends an exit, drops all clients and
 * recorded places, and clears the started flag.
 */
package com.dortaro.moca.location.indoortracker;

import android.os.Handler;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.proximity.BaseProximityEventListener;
import com.dortaro.moca.proximity.LocationProvider;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.dortaro.moca.proximity.drivers.nao.NaoProximityWrapper;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.proximity.indoor.IndoorLocationDriver;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.utils.logger.MLog;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOException;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NaoClient extends BaseProximityEventListener implements IndoorLocationDriver, NAOSyncListener, MOCADataStore.DataStoreListener {

    /**
     * Key looked up in the creation arguments map; its value must be a Boolean, because
     * getLazyStartArgument casts it.
     */
    public static final String NAO_LAZY_START_KEY = "nao.lazyStart";
    /**
     * Unique Nao instance
     */
    static private NaoClient instance;
    private final MOCA.LibContext libContext;
    /**
     * Copy-on-write lets clients be added or removed while a notification loop is running, since
     * each loop walks a snapshot.
     */
    private List<IndoorLocationClient> indoorLocationClients = new CopyOnWriteArrayList<IndoorLocationClient>();
    /**
     * Wrappers are held weakly, so this list does not keep them alive; entries whose wrapper was
     * collected stay in the list and are skipped when notifying.
     */
    private List<WeakReference<NaoProximityWrapper>> proximityClients = new CopyOnWriteArrayList<WeakReference<NaoProximityWrapper>>();
    // Stores the current place that has NAO coverage
    private Place currentIndoorPlace;

    /**
     * Indoor-capable places in entry order; didExitPlace falls back to the last one here when the
     * current place is exited.
     */
    private List<Place> placesCurrentlyInside = new ArrayList<Place>();

    // NAO access key
    private String naoApiKey;

    /**
     * Set only by start() when NAO is available and cleared by close(); client creation and enter
     * notifications both check it.
     */
    private boolean started;

    /**
     * An uninitialized SDK is only logged and construction continues; registering as a data store
     * listener is what fills naoApiKey via onDataUpdated.
     */
    private NaoClient(MOCA.LibContext ctx) {
        if (!MOCA.initialized()) {
            MLog.e("Cannot start MOCAIndoorLocationTracker, MOCA SDK not initialized");
        }
        this.libContext = ctx;
        this.libContext.getDataStore().addDataChangeListener(this);
    }

    /**
     * Returns false for a null map or a missing key, e.g. {"nao.lazyStart": true} gives true; a
     * non-Boolean value throws ClassCastException.
     */
    private boolean getLazyStartArgument(Map<String, Object> gpsLocationManagerArguments) {
        if (gpsLocationManagerArguments == null) {
            return false;
        }
        Object lazyStart = gpsLocationManagerArguments.get(NAO_LAZY_START_KEY);
        return lazyStart != null ? (Boolean) lazyStart : false;
    }

    /**
     * Returns the NAO client instance, creating it if it doesn't exist.
     */
    public static NaoClient getOrCreateInstance(MOCA.LibContext ctx) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new NaoClient(ctx);
        }
        return instance;
    }

    /**
     * Indoor clients are notified before proximity wrappers, and only the wrappers receive the
     * location type.
     */
    private void notifyEnterIndoorGeofence(LocationProvider.LocationType locationType) {
        for (IndoorLocationClient client : indoorLocationClients) {
            client.onEnterIndoorPlace();
        }

        for (WeakReference<NaoProximityWrapper> ref : proximityClients) {
            NaoProximityWrapper proximityClient = ref.get();

            // TODO cleanup references with null references

            if (proximityClient != null) {
                proximityClient.onEnterIndoorPlace(locationType);
            }
        }
    }

    private void notifyExitIndoorGeofence() {
        for (IndoorLocationClient client : indoorLocationClients) {
            client.onExitIndoorPlace();
        }
        for (WeakReference<NaoProximityWrapper> ref : proximityClients) {
            NaoProximityWrapper proximityClient = ref.get();
            if (proximityClient != null) {
                proximityClient.onExitIndoorPlace();
            }
        }
    }

    @Override
    public void close() {
        // The exit is sent before the lists are cleared, otherwise no client would receive it.
        notifyExitIndoorGeofence();
        indoorLocationClients.clear();
        proximityClients.clear();
        placesCurrentlyInside.clear();
        started = false;
    }

    @Override
    public MOCAIndoorClient createIndoorLocationClient(MOCAIndoorClient.Listener listener, Map<String, Object> gpsLocationManagerArguments) {
        // Don't create indoor clients before driver is started
        if (!started) {
            MLog.e("Cannot create Indoor Client. You must start Nao client first.");
            return null;
        }
        // Returns null without logging when NAO is unavailable, so callers must check for null in
        // both failure cases.
        if (!NaoUtils.isNaoAvailable()) {
            return null;
        }

        boolean lazyStart = getLazyStartArgument(gpsLocationManagerArguments);

        IndoorLocationClient client = new IndoorLocationClient(listener, libContext.getApplication(), this, lazyStart);

        indoorLocationClients.add(client);

        MLog.d("Number of Indoor clients: " + this.indoorLocationClients.size());
        return client;
    }

    public NaoProximityWrapper createProximityClient(BaseNaoProximityEventsListener listener) {
        if (!started) {
            MLog.e("Cannot create NAO proximity client. You must start Nao client first.");
            return null;
        }
        if (!NaoUtils.isNaoAvailable()) {
            return null;
        }
        // Only a weak reference is stored, so the caller must keep the returned wrapper referenced
        // for it to go on receiving enter and exit events.
        NaoProximityWrapper client = new NaoProximityWrapper(libContext, listener);
        WeakReference<NaoProximityWrapper> weakRef = new WeakReference<NaoProximityWrapper>(client);
        proximityClients.add(weakRef);
        return client;
    }

    @Override
    public void didEnterPlace(MOCAPlace place) {

        // Any MOCAPlace that is not a Place throws ClassCastException here.
        Place naoPlace = (Place) place;

        // A place without indoor location is not recorded at all, so its later exit matches
        // nothing and sends no event.
        if (!naoPlace.hasIndoorLocation()) {
            return;
        }

        // The newest entry always becomes current; entering the same place twice adds it twice to
        // the list.
        currentIndoorPlace = naoPlace;

        placesCurrentlyInside.add(naoPlace);

        final LocationProvider.LocationType locationType = naoPlace.getLocationProvider().getLocationType();

        // if we have Nao credentials and driver is started, notify listeners
        if (this.naoApiKey != null && this.started) {
            // Without a key or before start() the place is still recorded, so a later exit can
            // send an exit event that had no matching enter.
            notifyEnterIndoorGeofence(locationType);
        }
    }

    @Override
    public void didExitPlace(MOCAPlace place) {
        Place taNaoPlace = (Place) place;

        // Removes only the first equal occurrence.
        placesCurrentlyInside.remove(taNaoPlace);

        // Exiting a non-current place only updates the list. Example: enter A, enter B, exit A
        // sends nothing; exit B then empties the list and sends an exit.
        if (!taNaoPlace.equals(this.currentIndoorPlace)) {
            return;
        }

        // Indoor clients and proximity wrappers get an exit only when no indoor place remains.

        // If we have outer indoor geofences, use those
        if (!placesCurrentlyInside.isEmpty()) {
            // Example: enter A, then B, then exit B leaves [A], so A becomes current and no exit
            // is sent.
            this.currentIndoorPlace = placesCurrentlyInside.get(placesCurrentlyInside.size() - 1);
        } else {
            this.currentIndoorPlace = null;
            notifyExitIndoorGeofence();
        }
    }


    public String getNaoApiKey() {
        return naoApiKey;
    }

    @Override
    public boolean isAvailable() {
        return NaoUtils.isNaoAvailable();
    }

    @Override
    public void onDataUpdated(MOCADataStore dataStore) {
        // Re-read on every data store change, so the key can become null after an update.
        this.naoApiKey = NaoUtils.getAccessKey(dataStore);
    }


    @Override
    public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String message) {
        // Failure is only logged; nothing schedules a retry.
        MLog.e("NAO SDK failed: " + message);
    }

    @Override
    public void onSynchronizationSuccess() {
        MLog.d("NAO SDK Synchronized OK");
    }

    public void removeIndoorClient(IndoorLocationClient indoorLocationClient) {
        this.indoorLocationClients.remove(indoorLocationClient);
        MLog.d("Number of Indoor clients:" + this.indoorLocationClients.size());
    }

    // DRIVER METHODS
    @Override
    public void start() {
        if (isAvailable()) {
            // NAO's service answers its binding later, on the main thread: bound from here on, it
            // is there when the handles of an indoor place start.
            NaoServiceManager.startService(libContext.getApplication(), NaoHelperService.class);
            // The flag is set as soon as the service start is requested, not when binding
            // completes.
            this.started = true;
        } else {
            MLog.v("Nao client can't start");
        }
    }

    public void syncFromNaoCloud(final NAOSyncListener listener) {

        // Sync is skipped for a null key, an empty key, or the literal "emulator".
        if (this.naoApiKey  == null || "".equals(this.naoApiKey)
                || "emulator".equals(this.naoApiKey)) {
            return;
        }

        if (!libContext.canTransmitData()) {
            MLog.e("Cannot start Nao Sync: \"WiFi only\" activated or not internet available");
            return;
        }

        if (!isAvailable()) {
            return;
        }

        // A caller-supplied listener replaces this client's logging callbacks.
        final NAOSyncListener listener_ = listener != null ? listener : this;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The key is read when the runnable runs, not when it is scheduled, so an
                    // update during the delay is picked up.
                    NAOServicesConfig.getNaoContextOrThrow().synchronizeData(NaoClient.this.naoApiKey, listener_);
                } catch (NAOException e) {
                    MLog.e("Nao Sync failed while getting Nao Context, " + e.getMessage());
                }
            }
        };
        // Run the sync after a 3 second delay
        new Handler().postDelayed(r, 3000);
    }

    @Override
    public String getListenerId() {
        return "nao-client";
    }

}
