/*
 * Drives beacon scanning through the AltBeacon library and turns its monitoring and ranging
 * callbacks into updates on the SDK's BeaconRegion objects. initialize reads proximity thresholds
 * and scan periods, configures the shared BeaconManager with iBeacon and Eddystone parsers, and
 * binds to its service. Once start has set started and the service has connected,
 * syncRegionsWithScanner groups the stored beacons into one Region per proximity UUID or Eddystone
 * namespace and hands registration to a chain of StartBeaconMonitoringAsyncTask instances, each
 * waiting for the one before it. Entering a region starts ranging there and leaving it stops
 * ranging; each ranging batch becomes BeaconState arrays graded by the distance thresholds. App
 * and Bluetooth events adjust scan periods, reset region states or resync, and startDriver,
 * stopDriver, update and the sync all lock on the driver itself.
 */
package com.dortaro.moca.proximity.drivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.BeaconRegion;
import com.dortaro.moca.proximity.BeaconState;
import com.dortaro.moca.proximity.MOCAProximity;
import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.ProximityDriver;
import com.dortaro.moca.proximity.drivers.profiles.BeaconScanningProfile;
import com.dortaro.moca.stateobservers.AppObserver;
import com.dortaro.moca.stateobservers.BluetoothStateObserver;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.service.BeaconService;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.logging.Loggers;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.RangedBeacon;
import org.altbeacon.bluetooth.BluetoothMedic;

/**
 * The driver is its own BeaconConsumer, so the library binds its service through bindService and
 * unbindService here and reports connection through onBeaconServiceConnect.
 */
public class MocaDriver implements ProximityDriver, RangeNotifier, BeaconConsumer, MonitorNotifier, AppObserver.Listener, BluetoothStateObserver.Listener {

    /**
     * Shared zero-length result for an empty ranging batch, so getBeaconStates allocates nothing
     * in that case.
     */
    private static final BeaconState[] EMPTY = {};
    /**
     * Passed to BeaconManager.setRegionExitPeriod in milliseconds, so a region counts as exited
     * only after 15 s without a detection in it.
     */
    private static final int REGION_EXIT_PERIOD_MS = 15000;
    /**
     * Passed to RangedBeacon.setMaxTrackinAge in milliseconds; it is kept 1 s below the region
     * exit period.
     */
    private static final int MAX_RANGING_AFTER_OUT_OF_RANGE_AGE = 14000;

    private MOCAContext libContext;

    private Context appContext;

    /**
     * Maps a Region unique id (a proximity UUID string or an Eddystone namespace) to the SDK
     * region built for it; every scanner callback finds its BeaconRegion through this map.
     */
    private final Map<String, BeaconRegion> altKeyMocaRegionMap = new HashMap<>();
    /**
     * Set by start and cleared only by stop after stopDriver succeeds; startDriver, stopDriver,
     * update and syncRegionsWithScanner return at once while it is false.
     */
    private boolean started = false;
    /**
     * Set by update before a resync so the sync logs a restart and stopDriver skips its stop
     * message; cleared once a sync reaches a connected scanner.
     */
    private boolean isRestarting = false;
    private BluetoothStateObserver bluetoothObserver;
    private AppObserver appStateObserver;

    /**
     * Distance bounds from config used by getProximityByDistance; a Near result needs a distance
     * above immediateThreshold and at most nearThreshold.
     */
    private int nearThreshold;

    private int immediateThreshold;

    /**
     * Scan periods from the config's scanning profile; initialize must fill them before
     * initScanningLibrary hands them to the BeaconManager, and the app-state callbacks apply them
     * again.
     */
    private long foregroundTimeBetweenScans;
    private long foregroundScanDuration;
    private long backgroundTimeBetweenScans;
    private long backgroundScanDuration;

    private BeaconManager beaconManager;
    private StartBeaconMonitoringAsyncTask beaconMonitoringTask;
    private BluetoothMedic bluetoothMedic;


    /**
     * Same keys as altKeyMocaRegionMap, each mapped to the library Region registered for it; the
     * key is also the Region's unique id, which removeMonitoredRegionsExcept relies on when
     * matching.
     */
    private Map<String, Region> altRegionsMap = new HashMap<>();
    /**
     * True from onBeaconServiceConnect until unbindService; a sync before connection returns
     * early, and the connect callback runs it again.
     */
    private boolean altBeaconConnected = false;
    /**
     * Last app state applied by the app-state callbacks; it starts false, which verifyAppState
     * corrects on the first ranging callback if the app is really in the background.
     */
    private boolean isAppBackgrounded;
    /**
     * Compared with the incoming data digest in update; an equal digest skips the resync.
     */
    private String latestDigest = "";

    /**
     * Appends to the list under namespace, creating the list on first use; setupBeaconRegions adds
     * a beacon of both protocols under two keys, so it ends up in two regions.
     */
    private void addToBeaconMap(Map<String, List<Beacon>> beaconMap, String namespace, Beacon b) {
        List<Beacon> beaconList = beaconMap.get(namespace);
        if (beaconList == null) {
            beaconList = new ArrayList<>();
        }
        beaconList.add(b);
        beaconMap.put(namespace, beaconList);
    }

    /**
     * Empties both region maps together so they keep the same key set.
     */
    private void clearRegions() {
        altRegionsMap.clear();
        altKeyMocaRegionMap.clear();
    }

    /**
     * Adjusts the scanning library's logger to the SDK log level.
     */
    private void configureLogger() {
        // Only Verbose turns on the library's verbose logger; each other listed level installs the
        // empty logger, silencing the library.
        switch (MLog.getLogLevel()) {
            case Off:
            case Error:
            case Warning:
            case Info:
            case Debug:
            case StackTrace:
            case ToFile:
            case RemoteLogger:
                LogManager.setLogger(Loggers.empty());
                break;
            case Verbose:
                LogManager.setLogger(Loggers.verboseLogger());
                break;
            default:
                break;
        }
    }

    /**
     * The key is both the unique id and the parsed first identifier; the other two identifiers
     * stay null, so any values in those positions match the region.
     */
    private static Region createAltRegionForBeaconList(String uniqueId) {
        return new Region(uniqueId, Identifier.parse(uniqueId), null, null);
    }

    /**
     * Unbinds this consumer and then stops the library's BeaconService outright; any failure is
     * only logged so stopDriver still completes.
     */
    private void forceShutdownService() {
        try {
            MLog.i("Stopping beacon service");
            beaconManager.unbind(this);
            appContext.stopService(new Intent(appContext, BeaconService.class));
        } catch (Exception e) {
            MLog.w("Shutdown beacon service failed", e);
        }
    }

    /**
     * The key joins each identifier lowercased and followed by ';', with a null identifier leaving
     * an empty slot; identifiers "AB", null and "7" give "ab;;7;". The one distance feeds both
     * accuracy and the proximity class.
     */
    private BeaconState getBeaconState(org.altbeacon.beacon.Beacon sdkBeacon) {

        StringBuilder keyBuilder = new StringBuilder();
        for (Identifier id : sdkBeacon.getIdentifiers()) {
            if (id != null) {
                keyBuilder.append(id.toString().toLowerCase());
            }
            keyBuilder.append(";");
        }
        BeaconState.Builder newBeaconBuilder = new BeaconState.Builder();
        Double distance = sdkBeacon.getDistance();

        newBeaconBuilder.key(keyBuilder.toString())
                .accuracy(distance)
                .proximity(getProximityByDistance(distance))
                .rssi(sdkBeacon.getRssi());

        populateEddystoneTLMDataIfAny(sdkBeacon, newBeaconBuilder);

        return newBeaconBuilder.build();
    }

    private BeaconState[] getBeaconStates(Collection<org.altbeacon.beacon.Beacon> rangedBeacons) {

        // An empty collection returns the shared EMPTY array rather than a new one.
        if (rangedBeacons.size() == 0) {
            return EMPTY;
        }

        BeaconState[] beacons = new BeaconState[rangedBeacons.size()];
        int i = 0;
        // Fills the array in the collection's iteration order, one BeaconState per library beacon.
        for (org.altbeacon.beacon.Beacon sdkBeacon : rangedBeacons) {
            beacons[i] = getBeaconState(sdkBeacon);
            i++;
        }
        return beacons;
    }

    /**
     * Returns null for a null region, an empty map or an unknown unique id, so callbacks for
     * regions dropped by a rebuild are ignored by their callers.
     */
    private BeaconRegion getMocaRegion(Region region) {

        if (region == null) {
            return null;
        }

        String identifier = region.getUniqueId();

        // Get region given specific unique identifier
        if (altKeyMocaRegionMap.isEmpty()) {
            return null;
        } else {
            return altKeyMocaRegionMap.get(identifier);
        }

    }

    /**
     * With immediateThreshold 1 and nearThreshold 3: distance -1 gives Unknown, 0.5 and 1 give
     * Immediate (bounds are inclusive), 2.5 gives Near and 4 gives Far.
     */
    private MOCAProximity getProximityByDistance(double distance) {
        MOCAProximity proximity = MOCAProximity.Unknown;
        if (distance < 0) {
            proximity = MOCAProximity.Unknown;
        } else if (distance <= immediateThreshold) {
            proximity = MOCAProximity.Immediate;
        } else if (distance <= nearThreshold) {
            proximity = MOCAProximity.Near;
        } else {
            proximity = MOCAProximity.Far;
        }
        return proximity;
    }

    /**
     * Called only from initialize, after the thresholds and scan periods have been read.
     */
    private void initScanningLibrary(MOCAContext libContext) {
        this.libContext = libContext;
        this.appContext = libContext.getApplication();

        // One BeaconManager is shared per application, so the parsers and periods set below apply
        // to every user of it.
        this.beaconManager = BeaconManager.getInstanceForApplication(appContext);

        configureLogger();

        // Turns off the library's saving of region state, so states come from this run's scans
        // only.
        beaconManager.setRegionStatePersistenceEnabled(false);

        // Beacon layouts
        List<BeaconParser> beaconParsers = beaconManager.getBeaconParsers();

        // iBeacon
        BeaconParser iBeaconParser = new BeaconParser();
        iBeaconParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconParsers.add(iBeaconParser);

        // Eddystone-TLM
        BeaconParser eddystoneTlmParser = new BeaconParser();
        eddystoneTlmParser.setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15");
        beaconParsers.add(eddystoneTlmParser);

        // Eddystone-UID
        BeaconParser eddystoneUidParser = new BeaconParser();
        eddystoneUidParser.setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19");
        beaconParsers.add(eddystoneUidParser);

        // Initial periods; onEnterForeground and onEnterBackground later rewrite the foreground
        // pair on API 26 and up.
        beaconManager.setForegroundScanPeriod(foregroundScanDuration);
        beaconManager.setForegroundBetweenScanPeriod(foregroundTimeBetweenScans);
        beaconManager.setBackgroundBetweenScanPeriod(backgroundTimeBetweenScans);
        beaconManager.setBackgroundScanPeriod(backgroundScanDuration);

        // Region exit period
        BeaconManager.setRegionExitPeriod(REGION_EXIT_PERIOD_MS);

        RangedBeacon.setMaxTrackinAge(MAX_RANGING_AFTER_OUT_OF_RANGE_AGE);

        // Bind this driver as a consumer of the beacon service
        beaconManager.bind(this);
        beaconManager.addMonitorNotifier(this);
        beaconManager.addRangeNotifier(this);

    }

    private boolean isEddystoneUID(org.altbeacon.beacon.Beacon beacon) {
        return beacon.getServiceUuid() == 0xfeaa && beacon.getBeaconTypeCode() == 0x00;
    }

    private void logProfileConfiguration(BeaconScanningProfile profile) {
        MLog.d("MOCA Driver Scanning AnonymousProfile: " + profile.getName());
        MLog.d("MOCA Driver foregroundTimeBetweenScans: " + foregroundTimeBetweenScans);
        MLog.d("MOCA Driver foregroundScanDuration: " + foregroundScanDuration);
        MLog.d("MOCA Driver backgroundTimeBetweenScans: " + backgroundTimeBetweenScans);
        MLog.d("MOCA Driver backgroundScanDuration: " + backgroundScanDuration);
    }

    private void onStartMonitoringRegionsCompleted() {
        MLog.d("Regions successfully register in scanner");
    }

    /**
     * A failed registration stops the whole driver, while started stays true so a later
     * Bluetooth-on or data update can sync again.
     */
    private void onStartMonitoringRegionsFailed(Exception e) {
        MLog.e("Start monitoring beacons failed", e);
        try {
            stopDriver();
        } catch (RemoteException rex) {
            MLog.e("Failed to complete stop moca driver: " + e.getMessage());
        }
    }

    private void populateEddystoneTLMDataIfAny(org.altbeacon.beacon.Beacon sdkBeacon, BeaconState.Builder newBeaconBuilder) {
        // The chained setters read fields 0, 1, 3, 4 and then 2; with only three fields, version
        // and battery are set, get(3) throws, and the catch leaves pduCount, uptime and
        // temperature unset.
        List<Long> extraFields = sdkBeacon.getExtraDataFields();
        if (extraFields != null && extraFields.size() > 0) {
            try {
                newBeaconBuilder.tlmVersion(extraFields.get(0))
                        .batteryMilliVolts(extraFields.get(1))
                        .pduCount(extraFields.get(3))
                        .uptimeDs(extraFields.get(4))
                        .temperatureCelsius(extraFields.get(2));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Works from the library's MonitoringStatus record, which can still hold regions from before
     * the latest rebuild; each one whose unique id is not a key stops ranging and monitoring.
     */
    private void removeMonitoredRegionsExcept(Map<String, Region> regions) {
        Collection<Region> monitoredRegions = MonitoringStatus.getInstanceForApplication(appContext).regions();
        for (Region monitoredRegion : monitoredRegions) {
            if (!regions.containsKey(monitoredRegion.getUniqueId())) {
                // Failures are ignored per region so one bad region does not keep the rest
                // registered.
                try {
                    beaconManager.stopRangingBeaconsInRegion(monitoredRegion);
                } catch (Exception e) {
                } // ignored

                try {
                    beaconManager.stopMonitoringBeaconsInRegion(monitoredRegion);
                } catch (Exception e) {
                } // ignored
                MLog.d("REMOVED MONITORED REGION: " + monitoredRegion.getUniqueId());
            }
        }
    }

    /**
     * On API 26 and up the driver does not rely on the library's background mode: it writes the
     * wanted periods into the foreground pair and applies them with updateScanPeriods.
     */
    private void setScanPeriodsForOreoAndGreater(long hardwareBasedBackgroundBetweenScans, long hardwareBasedBackgroundScan, boolean disableSoftwareBasedBackgroundScanning) {
        if (beaconManager == null) {
            MLog.e("Beacon Manager is null. Ignoring app state event.");
            return;
        }
        // Only the foreground call (flag false) clears background mode; the background call leaves
        // the mode as it is.
        if (beaconManager.getBackgroundMode() && !disableSoftwareBasedBackgroundScanning) {
            beaconManager.setBackgroundMode(false);
        }
        beaconManager.setForegroundBetweenScanPeriod(hardwareBasedBackgroundBetweenScans);
        beaconManager.setForegroundScanPeriod(hardwareBasedBackgroundScan);
        try {
            beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            MLog.e("Couldn't update frequency periods in Background. Using fallback. ", e);
            // If the periods cannot be applied, falls back to background mode for the background
            // call and foreground mode for the foreground call.
            beaconManager.setBackgroundMode(disableSoftwareBasedBackgroundScanning);
        }
    }

    private void setupBeaconRegions() {

        // Source of truth is the data store's beacon list; on null or empty the maps are left as
        // they were, so the sync that called this sees no change and returns.
        Collection<Beacon> beaconObjects = libContext.getDataStore().getBeacons();

        if (beaconObjects != null && !beaconObjects.isEmpty()) {

            // Group the beacons in a map (Namespace -> Beacons List)
            // Normalizes all different beacon types (Namespace or ProximityUUID)
            HashMap<String, List<Beacon>> beaconsMap = new HashMap<>();
            for (Beacon b : beaconObjects) {
                // Beacons of other protocol types join no region.
                switch (b.getProtocolType()) {
                    case IBEACON:
                        addToBeaconMap(beaconsMap, b.getProximityUUID().toString(), b);
                        break;
                    case EDDYSTONE:
                        addToBeaconMap(beaconsMap, b.getEddystoneNamespace(), b);
                        break;
                    case IBEACON_EDDYSTONE:
                        addToBeaconMap(beaconsMap, b.getProximityUUID().toString(), b);
                        addToBeaconMap(beaconsMap, b.getEddystoneNamespace(), b);
                        break;
                    default:
                        break;
                }
            }

            // The maps are rebuilt, so a proximity UUID or namespace that the data no longer holds
            // leaves them.
            clearRegions();
            for (String key : beaconsMap.keySet()) {

                // Each key becomes exactly one Region and one BeaconRegion sharing the same unique
                // id.
                List<Beacon> beacons = beaconsMap.get(key);

                // Need to configure one region for each Namespace.
                Region region = createAltRegionForBeaconList(key);
                altRegionsMap.put(key, region);

                BeaconRegion mocaRegion = new BeaconRegion(region.getUniqueId(), beacons);
                altKeyMocaRegionMap.put(region.getUniqueId(), mocaRegion);
            }
            MLog.d("Configured " + altKeyMocaRegionMap.size() + " regions, for " + beaconObjects.size() + " beacons.");
        } else {
            MLog.d("MocaDriver: Cannot setup beacon regions. No beacon objects or null (this could happen if proximity data is still being downloaded from MOCA Cloud)");
        }

    }

    /**
     * The monitor keeps two callers from both reading and replacing beaconMonitoringTask.
     */
    private synchronized void startMonitoringBeaconRegions() {
        if (altRegionsMap == null) return;

        // Passed to the new task so it waits for the earlier registration to finish before
        // registering.
        final StartBeaconMonitoringAsyncTask previousTask = beaconMonitoringTask;

        // The task keeps a reference to altRegionsMap itself, not a copy, so it registers whatever
        // the map holds when it runs.
        beaconMonitoringTask = new StartBeaconMonitoringAsyncTask(this, altRegionsMap);
        beaconMonitoringTask.execute(previousTask);

    }

    private void startRangingForRegion(Region region) {
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            MLog.e("Cannot start ranging for region " + region, e);
        }
    }

    /**
     * Each region is stopped in the library and its BeaconRegion told, before the maps are
     * cleared; the lookup must happen first because getMocaRegion reads the map being cleared.
     */
    private void stopMonitoringAndRangingBeaconRegions() throws RemoteException {
        if (altRegionsMap == null) return;
        for (Region region : altRegionsMap.values()) {
            MLog.v("Stop monitoring beacon-region " + region.getUniqueId());

            // Stop ranging regions
            beaconManager.stopRangingBeaconsInRegion(region);

            // Stop monitoring regions
            beaconManager.stopMonitoringBeaconsInRegion(region);

            // Notify beacon regions
            BeaconRegion mocaRegion = getMocaRegion(region);
            if (mocaRegion != null) {
                mocaRegion.didStopRangingAndMonitoring();
            }
        }
        clearRegions();
    }

    private void stopRangingForRegion(Region region) {
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            MLog.e("Cannot stop ranging for region " + region, e);
        }
    }

    /**
     * Order matters here: a lost binding is restored first, then nothing happens until the service
     * reports connection, and only then are regions rebuilt, stale ones removed and new ones
     * registered.
     */
    private void syncRegionsWithScanner() {

        synchronized (this) {
            if (!started) return;
            // A stop unbound the scanner and removed the app-state listener: both come back, and
            // the new connection syncs.
            if (beaconManager != null && !beaconManager.isBound(this)) {
                if (appStateObserver != null) {
                    appStateObserver.registerListener(this);
                }
                beaconManager.bind(this);
                return;
            }
            if (!altBeaconConnected) return;

            if (isRestarting) {
                MLog.d("Restart proximity driver");
                isRestarting = false;
            } else {
                MLog.d("Start proximity driver");
            }

            // A copy is taken because setupBeaconRegions clears and refills altRegionsMap in
            // place.
            Map<String, Region> previousRegions = new HashMap(altRegionsMap);

            setupBeaconRegions();

            // An unchanged data set gives an equal map, so regions are not registered again.
            if (previousRegions.equals(altRegionsMap)) {
                return; // Scanner is up to date.
            }

            // Removal runs before registration so regions left over from the previous data set
            // stop monitoring.
            removeMonitoredRegionsExcept(altRegionsMap);

            startMonitoringBeaconRegions();
        }

    }

    /**
     * Example: the app starts in the background, isAppBackgrounded is still false and the observer
     * reports not foreground; the values are equal, so onEnterBackground(0) applies background
     * periods and the flag becomes true.
     */
    private void verifyAppState() {
        boolean isForeground = appStateObserver.isApplicationInForeground();
        if (isForeground == isAppBackgrounded) {
            MLog.e("Unexpected Application State. Setting proper state...");
            if (isForeground) {
                onEnterForeground();
            } else {
                onEnterBackground(0);
            }
            isAppBackgrounded = !isForeground;
        }
    }
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        // The library binds through these methods; the application context keeps the binding
        // independent of any activity.
        MLog.v("ALTDriver. bindService. ServiceConnection " + serviceConnection.toString());
        return appContext.getApplicationContext().bindService(intent, serviceConnection, i);
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }

    @Override
    public void didEnterRegion(Region region) {

        MLog.v("Did enter region " + region.getUniqueId());

        // Notify moca beacon regions
        BeaconRegion mocaRegion = getMocaRegion(region);
        if (mocaRegion != null) {
            // Ranging runs only inside an entered region and stops again in didExitRegion.
            mocaRegion.didEnterRegion();
            startRangingForRegion(region);
        }

    }

    @Override
    public void didExitRegion(Region region) {

        MLog.v("Did exit region " + region.getUniqueId());

        // Notify moca beacon regions
        BeaconRegion mocaRegion = getMocaRegion(region);
        if (mocaRegion != null) {
            mocaRegion.didExitRegion();
            stopRangingForRegion(region);
        }

    }

    @Override
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> regionsInRange, final Region region) {

        verifyAppState();

        // A null batch is treated like an empty one, which reports the region as out of range.
        final Collection<org.altbeacon.beacon.Beacon> finalRegionsInRange = regionsInRange == null ? new ArrayList<org.altbeacon.beacon.Beacon>() : regionsInRange;

        // Conversion and region callbacks run on AsyncTask's shared executor, off the library's
        // callback thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Notify moca beacon regions
                BeaconRegion mocaRegion = getMocaRegion(region);
                if (mocaRegion != null) {
                    MLog.v("Beacons in " + region.toString() + ": \t" + finalRegionsInRange.size());
                    if (finalRegionsInRange.isEmpty()) {
                        mocaRegion.justWentOutOfRange();
                    } else {
                        BeaconState[] beacons = getBeaconStates(finalRegionsInRange);
                        mocaRegion.didRangeBeacons(beacons);
                    }
                }
            }
        });

    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }

    @Override
    public void initialize(MOCA.LibContext libContext, String android) {

        // The configuration is read from the global MOCA context; without it the driver keeps zero
        // thresholds and periods and is never bound to the scanner.
        MOCAConfig config = MOCA.getLibContext().getConfig();
        if (config == null) {
            MLog.e("Cannot start MOCA Beacon Driver, configuration not found");
            return;
        }
        this.immediateThreshold = config.getProximityImmediateThreshold();
        this.nearThreshold = config.getProximityNearThreshold();

        BeaconScanningProfile profile = config.getBeaconScanningProfile();
        this.foregroundTimeBetweenScans = profile.getForegroundTimeBetweenScans();
        this.foregroundScanDuration = profile.getForegroundScanDuration();
        this.backgroundTimeBetweenScans = profile.getBackgroundTimeBetweenScans();
        this.backgroundScanDuration = profile.getBackgroundScanDuration();

        logProfileConfiguration(profile);

        // The Bluetooth listener is registered before the scanning library is set up, and the
        // app-state listener after it.
        this.bluetoothObserver = libContext.getBluetoothObserver();
        if (bluetoothObserver != null) {
            bluetoothObserver.registerListener(this);
        }
        initScanningLibrary(libContext);

        this.appStateObserver = libContext.getAppObserver();
        if (appStateObserver != null) {
            appStateObserver.registerListener(this);
        }

    }

    @Override
    public boolean isPermitted(Context context) {
        return PermissionManager.isBeaconScanningAvailable(context);
    }

    @Override
    public boolean isRunning() {
        // Running needs both started and Bluetooth on; with no Bluetooth observer it reports
        // false.
        boolean btEnabled = this.bluetoothObserver != null ? this.bluetoothObserver.isBluetoothEnabled() : false;
        return started && btEnabled;
    }

    @Override
    public void onBeaconServiceConnect() {
        // The flag must be set before the sync, which returns early while it is false.
        altBeaconConnected = true;
        syncRegionsWithScanner();
    }

    @Override
    public void onBluetoothOff() {
        // Set default beacon region state: unknown
        for (BeaconRegion r : altKeyMocaRegionMap.values()) {
            r.setState(MOCARegionState.Unknown);
        }
    }

    @Override
    public void onBluetoothOn() {
        // If a stop unbound the scanner while started stayed true, this sync binds it again.
        syncRegionsWithScanner();
    }

    @Override
    public void onDataUpdated(MOCADataStore data) {
        update(data);
    }

    @Override
    public void onEnterBackground(long timeMs) {
        isAppBackgrounded = true;
        // On API 26 and up the background periods go into the foreground pair; below that the
        // library's own background mode takes over.
        MLog.v("MocaDriver: On Enter Background. Setting scanning frequencies. Time between scans: %s ; Scan duration: %s", this.backgroundTimeBetweenScans, this.backgroundScanDuration);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setScanPeriodsForOreoAndGreater(this.backgroundTimeBetweenScans, this.backgroundScanDuration, true);
            return;
        }
        if (beaconManager == null) {
            MLog.e("Beacon Manager is null. Ignoring app state event.");
            return;
        }
        beaconManager.setBackgroundMode(true);
    }

    @Override
    public void onEnterForeground() {
        // Same split as onEnterBackground, with the foreground periods and background mode turned
        // off.
        isAppBackgrounded = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setScanPeriodsForOreoAndGreater(this.foregroundTimeBetweenScans, this.foregroundScanDuration, false);
            return;
        }
        if (beaconManager == null) {
            MLog.e("MocaDriver: Beacon Manager is null. Ignoring app state event.");
            return;
        }
        beaconManager.setBackgroundMode(false);
    }

    @Override
    public void start() {
        // Set before startDriver, which returns at once while started is false.
        this.started = true;
        startDriver();
    }

    public void startDriver() {
        synchronized (this) {
            if (!started) return;
            syncRegionsWithScanner();
        }
    }

    @Override
    public void stop() {
        try {
            // started is cleared only if stopDriver succeeds; a RemoteException leaves it true and
            // is rethrown unchecked.
            stopDriver();
            this.started = false;
        } catch (RemoteException e) {
            throw new RuntimeException("Stop driver failed", e);
        }
    }

    public void stopDriver() throws RemoteException {
        synchronized (this) {
            if (!started) return;
            if (!isRestarting) {
                MLog.i("Stop proximity driver");
            }
            // This also clears the maps, so the clearRegions call that follows finds them empty.
            stopMonitoringAndRangingBeaconRegions();
            clearRegions();
            // Only the app-state listener is removed here. The Bluetooth listener stays
            // registered; while started stays true, its sync binds the scanner again.
            if (appStateObserver != null) {
                appStateObserver.unregisterListener(this);
            }
            // Unbinding here and again in forceShutdownService both go through the library, which
            // then calls unbindService to reset altBeaconConnected.
            beaconManager.unbind(this);
            forceShutdownService();
        }
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        // Cleared first so any sync started after this waits for a new onBeaconServiceConnect.
        altBeaconConnected = false;
        if (serviceConnection != null) {
            MLog.v("ALTDriver. unbindService. ServiceConnection " + serviceConnection.toString());
            appContext.getApplicationContext().unbindService(serviceConnection);
        }
    }

    public void update(MOCADataStore dataStore) {

        synchronized (this) {

            if (!started) {
                return;
            }

            // Empty beacon data stops scanning but keeps started true, so the next non-empty
            // update resyncs and rebinds.
            if (dataStore.getBeacons().isEmpty()) {
                try {
                    stopDriver();
                } catch (RemoteException e) {
                    throw new RuntimeException("Update driver data failed", e);
                }
                return;
            }

            String incomingDigest = dataStore.getDigest();
            if (incomingDigest.equals(latestDigest)) {
                return;
            }

            MLog.d("Updating MOCA beacon engine data.");
            // Marks the next sync as a restart; if the scanner is not connected yet, the flag
            // stays set until a sync reaches it.
            isRestarting = true;
            startDriver();
        }

    }

    @Override
    public void bluetoothWillTurnOff() {
    }

    @Override
    public void bluetoothWillTurnOn() {
    }

    @Override
    public String getListenerId() {
        return "moca-driver";
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Starts monitoring beacon regions in the beacon manager, once the previous task has finished.
     *
     */
    public static class StartBeaconMonitoringAsyncTask extends AsyncTask<StartBeaconMonitoringAsyncTask, Void, Void> {

        /**
         * Upper bound, in seconds, that a task waits for the previous task's latch.
         */
        private static final int MAX_TASK_EXECUTION_TIME_SECONDS = 60; // Max. beacon registration time
        private final MocaDriver mocaDriver;
        private final Map<String, Region> regionsMap;
        /**
         * Taken from the execute argument; null for the first task the driver runs.
         */
        private StartBeaconMonitoringAsyncTask previousAsyncTask;
        /**
         * Created when doInBackground starts and counted down only after every region is
         * registered; null until then.
         */
        private CountDownLatch currentTaskLatch;

        public StartBeaconMonitoringAsyncTask(MocaDriver driver, Map<String, Region> regionsToRegister) {
            this.mocaDriver = driver;
            this.regionsMap = regionsToRegister;
        }

        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        @Override
        public Void doInBackground(StartBeaconMonitoringAsyncTask... tasks) {
            // The previous task arrives as the single execute argument rather than through the
            // constructor.
            previousAsyncTask = tasks[0];
            try {

                MLog.v("Starting Start Beacon Monitoring Async Task.");

                // The latch exists before the wait, so a later task that reads it while this one
                // waits still finds one to block on.
                currentTaskLatch = new CountDownLatch(1);
                waitForAsyncTaskOrStopIt();

                // Start Monitoring Regions
                startMonitoringRegions();

            } catch (Exception e) {
                // Any exception, including a missing BeaconManager, stops the driver through its
                // failure handler.
                mocaDriver.onStartMonitoringRegionsFailed(e);
            }
            return null;
        }

        /**
         * Read by the next task in the chain; null if this task has not reached doInBackground.
         */
        public CountDownLatch getTaskLatch() {
            return currentTaskLatch;
        }

        private void startMonitoringRegions() throws Exception {

            BeaconManager beaconManager = mocaDriver.getBeaconManager();
            if (beaconManager == null) {
                throw new IllegalStateException("Beacon Manager is not available. Cannot start monitoring beacons.");
            }

            for (Region region : regionsMap.values()) {

                MLog.d("Start monitoring beacon-region " + region.getUniqueId());

                beaconManager.startMonitoringBeaconsInRegion(region);
            }

            // Reached only when every region registered; if registration throws, the latch stays
            // at one and the next task waits the full timeout.
            currentTaskLatch.countDown();

            mocaDriver.onStartMonitoringRegionsCompleted();
        }

        private void waitForAsyncTaskOrStopIt() {
            // If previous task is not finished, give it some time or restart it.
            if (previousAsyncTask == null) return;

            // A null latch means the previous task has not started its work, so this task goes on
            // without waiting.
            CountDownLatch latch = previousAsyncTask.getTaskLatch();
            if (latch == null) {
                MLog.e("Previous task has a null latch. This should not happen");
                return;
            }
            if (latch.getCount() > 0) {
                MLog.v("There is another task registering beacons. Waiting for it to finish...");
            }

            try {
                // A timeout just returns false, and this task registers its regions anyway.
                latch.await(MAX_TASK_EXECUTION_TIME_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                MLog.e("Start monitoring beacons is taking more than " + MAX_TASK_EXECUTION_TIME_SECONDS + " seconds. If you see this message too often, please contact MOCA Support. Restarting task. Error: " + e.getMessage());
                // Only an interrupt cancels the previous task; its registration may already be
                // under way in the library.
                previousAsyncTask.cancel(true);
            }
        }

    }

}
