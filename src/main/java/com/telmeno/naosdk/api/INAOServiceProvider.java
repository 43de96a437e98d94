/*
 * Base for a service provider, generic over its external error listener and the internal client a
 * subclass builds. The constructor starts the NAO service and builds the main-thread, sensor and
 * log helpers. start may stage bundled asset files into the app's local directory, then runs
 * either an emulator engine or the subclass's engine, and stop stops whichever start chose. An API
 * key equal to emulator, in any letter case, selects the emulator engine and makes every
 * synchronizeData overload report success without the service manager, which is null until the
 * service is bound.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Handler;

import com.telmeno.helpers.AssetCopier;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.replay.ReplayBase;
import app.broker.SyncListenerAdapter;
import app.device.net.LogFileLocator;
import app.nao.tasks.SensorRequestHandler;

import java.io.File;
import java.util.ArrayList;

public abstract class INAOServiceProvider<ExternalListener extends NAOErrorListener, InternalServiceClient> {
    public final ExternalListener myExternalListener;

    /**
     * Looks the manager up on every call instead of caching it, so it needs the service bound;
     * start and setPowerMode check for null first.
     */
    public INAOServiceManager getServiceManager() {
        return NaoServiceManager.getService().getNaoContext().serviceManager;
    }

    public final ContextWrapper myContext;
    public final String myApiKey;
    public final LogFileLocator mPathHelper;

    /**
     * Set by setExternalLocation: created on the first call, then updated in place, and used as
     * the lock there.
     */
    public Location lastLocation;

    public final SensorRequestHandler myISensorRequestListener;

    public InternalServiceClient serviceClient;

    public TPOWERMODE powerMode = TPOWERMODE.HIGH;
    /**
     * Set only by start for the emulator key; once non-null, stop calls its stop instead of
     * stopEngine.
     */
    public ReplayBase emulatorEngine;
    public final Handler mainHandler;

    /**
     * createServiceClient runs at the end of this constructor, before any subclass field
     * initializers run, so an override must not rely on the subclass's own fields. apikey must be
     * non-null, because equalsIgnoreCase is called on it.
     */
    public INAOServiceProvider(Context context,
                               Class<?> serviceClass,
                               String apikey,
                               ExternalListener externalListener,
                               NAOSensorsListener sensorListener) {
        this.myApiKey = apikey;
        this.myExternalListener = externalListener;
        myContext = new ContextWrapper(context);
        mainHandler = new Handler(myContext.getApplicationContext().getMainLooper());
        myISensorRequestListener = new SensorRequestHandler(mainHandler, sensorListener, myContext);
        mPathHelper = new LogFileLocator(context);
        NaoServiceManager.startService(context, serviceClass);
        if (apikey.equalsIgnoreCase("emulator")) {
            Log.alwaysWarn(this.getClass().getName(), "Using EMULATOR_KEY");
        }
        this.serviceClient = createServiceClient();
    }

    /**
     * The base version returns null, which makes start return false for the emulator key;
     * subclasses override it to supply an engine.
     */
    public ReplayBase createEmulatorEngine() {
        return null;
    }

    public String getApiKey() {
        return myApiKey;
    }

    public Context getApplicationContext() {
        return myContext.getApplicationContext();
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    abstract public void pushLocation(Location location);
    abstract public void applyPowerMode(TPOWERMODE mode);
    abstract public boolean startEngine();
    abstract public void stopEngine();
    public abstract InternalServiceClient createServiceClient();

    public void notifyError(NAOERRORCODE error, String message) {
        if (myExternalListener != null) {
            myExternalListener.onError(error, message);
        }
    }

    public boolean restartService() {
        return true;
    }

    /**
     * Changes the provider of the caller's own Location to MOVINGSITE. The copy in lastLocation is
     * pushed only when the service manager reports clients for the empty key.
     */
    public void setExternalLocation(final Location location) {
        Log.restricted(this.getClass().getName(), "setExternalLocation");
        location.setProvider("MOVINGSITE");
        if (lastLocation == null) {
            lastLocation = new Location(location);
        }

        synchronized (lastLocation) {
            lastLocation.set(location);
            if (getServiceManager().hasServiceClients(""))
                pushLocation(lastLocation);
        }
    }

    public void setPowerMode(TPOWERMODE mode) {
        powerMode = mode;
        // Until NAO's service is bound (bindService answers later) the mode is only kept for start().
        if (NaoServiceManager.getService() != null) applyPowerMode(mode);
        Log.restricted(this.getClass().getName(), "Set Power Mode to " + powerMode.name());
    }

    public final void stop() {
        if (emulatorEngine != null) {
            emulatorEngine.stop();
        } else {
            stopEngine();
        }
    }

    /**
     * Returns false when the service is unbound or no emulator engine can be made. For the
     * emulator key it returns true once the engine starts; otherwise it returns startEngine's
     * result.
     */
    public boolean start() {
        // Until NAO's service is bound there is no service manager to read the directories from.
        if (NaoServiceManager.getService() == null) {
            return false;
        }
        // To permit the app to contains the configuration files adda process to copy them to the local folder
        AssetCopier copier = new AssetCopier(myContext);
        File srcAppFile = new File(getServiceManager().getRootDir() + File.separator + "app.json");
        File srcPowerPlanFile = new File(getServiceManager().getRootDir() + File.separator + "ltedb.json");
        // Because of ||, the ltedb.json copy into the root dir is tried only when the app.json
        // copy returns false; success of either copy enters the block.
        if (copier.copyAssetFile(srcAppFile.getName(), srcAppFile.getParent())
                || copier.copyAssetFile(srcPowerPlanFile.getName(), srcPowerPlanFile.getParent())) {
            String localDir = getServiceManager().getAppLocalDir(myApiKey);
            String currPList = getServiceManager().getAppFilePath(myApiKey);
            // needsToCopyAssets compares the current app file path with the staged app.json; its
            // result drives both the pdbs refresh and the app file copy.
            boolean needUpdate = INAOServiceManager.needsToCopyAssets(currPList, srcAppFile.getAbsolutePath());
            copier.copyAssetDirectory("pdbs", localDir, needUpdate);
            File appFile = new File(currPList);
            if (needUpdate || !appFile.exists()) {
                copier.copyAssetFile(appFile.getName(), localDir);
            }
            // ltedb.json is copied into the local dir only when it is absent, so needUpdate never
            // replaces an existing copy.
            File powerFile = new File(localDir + File.separator + "ltedb.json");
            if (!powerFile.exists()) {
                copier.copyAssetFile("ltedb.json", localDir);
            }
            // Removes the staging copies from the root dir; any exception from the deletion is
            // ignored and start continues.
            try {
                srcAppFile.delete();
                srcPowerPlanFile.delete();
            } catch (Exception e) {

            }
        }
        // the emulator key runs the emulator engine instead of the positioning engine
        if(myApiKey.equalsIgnoreCase("emulator")) {
            // The engine is created once and reused by later start calls; its file is copied into
            // the log directory only at creation.
            if (emulatorEngine == null) {
                emulatorEngine = createEmulatorEngine();
                if (emulatorEngine != null) {
                    AssetCopier assetCopier = new AssetCopier(myContext);
                    assetCopier.copyAssetFile(emulatorEngine.getFileName(), mPathHelper.getLogDirectory());
                } else {
                    return false;
                }
            }
            emulatorEngine.start();
        } else {
            // first start engine, then set powermode
            boolean res = startEngine();
            // Applies the stored mode even when startEngine returned false.
            setPowerMode(powerMode);
            return res;
        }
        return true;
    }

    /**
     * For the emulator key, onSyncSuccess is called at once, on the calling thread.
     */
    public void synchronizeData(NAOSyncListener synchListener) {
        SyncListenerAdapter synchAdapter = new SyncListenerAdapter(myContext, synchListener);
        if (!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeData(myApiKey, synchAdapter);
        } else {
            synchAdapter.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");
        }
    }

    /**
     * Same as the one-argument form, but calls synchronizeMultiSitesData and passes isPauseSync
     * through.
     */
    public void synchronizeData(NAOSyncListener synchListener, final Boolean isPauseSync) {
        SyncListenerAdapter synchAdapter = new SyncListenerAdapter(myContext, synchListener);
        if (!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeMultiSitesData(myApiKey, synchAdapter, isPauseSync);
        } else {
            synchAdapter.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");

        }
    }

    /**
     * Limits the sync to the given uuids through synchronizeDataForSites; for the emulator key the
     * uuids are ignored.
     */
    public void synchronizeData(NAOSyncListener synchListener, ArrayList<String> uuids) {
        SyncListenerAdapter synchAdapter = new SyncListenerAdapter(myContext, synchListener);
        if (!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeDataForSites(myApiKey, synchAdapter, uuids);
        } else {
            synchAdapter.onSyncSuccess();
            Log.alwaysWarn(this.getClass().getName(), "onSynchronizationSuccess...");

        }
    }
}
