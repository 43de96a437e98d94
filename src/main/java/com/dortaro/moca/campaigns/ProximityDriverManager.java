/*
 * Starts the proximity drivers selected by configuration and keeps them in a map keyed by driver
 * class name, which the running checks consult. start loads each driver by reflection, registers
 * it for data store changes, adds the existing GeoManager, sets the started flag and schedules a
 * sync task; stop stops every mapped driver and empties the map. The enabled flag gates start, and
 * turning it off while on calls stop.
 */
package com.dortaro.moca.campaigns;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.jobs.EntitySyncTaskScheduler;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.proximity.MOCAProximityService;
import com.dortaro.moca.proximity.ProximityDriver;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.switches.Switch;
import com.dortaro.moca.utils.logger.MLog;


import java.util.HashMap;
import java.util.Map;

/**
 * Starts, stops and keeps track of the registered proximity drivers.
 */
public class ProximityDriverManager implements MOCAProximityService {

    /**
     * Fully qualified names used both for Class.forName and as keys in drivers, so they must match
     * the driver classes exactly.
     */
    public static final String MOCA_DRIVER_CLASS = "com.dortaro.moca.proximity.drivers.MocaDriver";
    public static final String WIFI_BEACON_DRIVER_CLASS = "com.dortaro.moca.proximity.drivers.wifi.WifiDriver";
    public static final String NAO_DRIVER_CLASS = "com.dortaro.moca.proximity.drivers.nao.NaoProximityDriver";
    public static final String GEO_MANAGER_DRIVER_CLASS = "com.dortaro.moca.location.GeoManager";

    private final Map<String, ProximityDriver> drivers = new HashMap<>();
    public final MOCA.LibContext libContext;
    /**
     * enabled starts true; started stays false until start runs with MOCA initialized.
     */
    private boolean enabled = true;
    private boolean started = false;

    private ProximityDriverManager(MOCA.LibContext libContext) {
        this.libContext = libContext;
    }

    public static ProximityDriverManager getInstance(MOCA.LibContext libContext) {
        return new ProximityDriverManager(libContext);
    }

    private boolean isMocaDriverEnabled() {
        return libContext.getConfig().isMocaDriverEnabled();
    }

    private boolean isNaoEnabled() {
        // Defaults to false; if set while the NAO SDK is absent, the RuntimeException is not
        // caught in start and propagates to its caller.
        boolean isNaoEnabled = libContext.getConfig().getCustomBoolProperty("moca.CUSTOM_NAOMICRO_ENABLED", false);
        if (isNaoEnabled && !NaoUtils.isNaoAvailable()) {
            throw new RuntimeException("Missing NAO SDK. Add it to your Gradle dependencies " +
                    " or disable NAO Integration in the MOCA configuration: " +
                    "\n\t" + "moca.CUSTOM_NAOMICRO_ENABLED" + " -> false");
        }

        return isNaoEnabled;
    }

    /**
     * Exceptions are swallowed so one failing driver does not end the loop in stop().
     */
    private void safeStopDriver(ProximityDriver driver) {
        try {
            driver.stop();
        } catch (Exception e) {
            MLog.e("Stop driver failed, ignore & continue.", e);
        }
    }

    private void startDriver(String driverClassName, String initSrcId, String name, MOCADataStore dataStore) {
        MLog.d(name + " driver starting...");
        ProximityDriver driver;
        try {
            // Needs a public no-argument constructor; a driver class absent from the build ends in
            // the ClassNotFoundException branch.
            driver = (ProximityDriver) Class.forName(driverClassName).newInstance();
            // A driver that is not permitted is never initialized or stored, so it counts as not
            // running.
            if (!driver.isPermitted(libContext.getApplication())) {
                MLog.e("Unable to start driver " + driverClassName + ", Not permitted.");
                return;
            }
            driver.initialize(libContext, initSrcId);
            dataStore.addDataChangeListener(driver);
            driver.start();
            // Stored only after start returns, so a driver whose initialize or start throws is not
            // in the map.
            drivers.put(driverClassName, driver);
            MLog.i(name + " proximity driver started.");
        } catch (ClassNotFoundException e) {
            MLog.e("Start driver " + name + " failed. Class not found: " + e.getMessage());
        } catch (Exception e) {
            MLog.e("Start driver " + name + " failed.", e);
        }
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    public boolean isDriverForClassNameRunning(String driverClassName) {
        ProximityDriver driver = drivers.get(driverClassName);
        // False both for a class never started and for a stored driver that is no longer running.
        return driver != null && driver.isRunning();
    }

    public boolean isProximityDriverRunningForRegion(Region region, String nameHint) {
        if (!MOCA.initialized()) return false;

        // Example: a Place region checks GeoManager; hint "ibeacon" is upper-cased to "IBEACON"
        // and checks the MOCA driver, while "moca" does so only for a Zone region.
        if (region.getType() == Region.Type.Place) {
            return isDriverForClassNameRunning(GEO_MANAGER_DRIVER_CLASS);
        } else {
            String adjustedName;
            // NAO hints are compared as given, before any upper-casing, so they must already match
            // exactly.
            if (Region.RegionProviders.NAO.toString().equals(nameHint) ||
                    Region.RegionProviders.NAOMICRO.toString().equals(nameHint)) {
                return isDriverForClassNameRunning(NAO_DRIVER_CLASS);
            } else if (nameHint != null && !nameHint.isEmpty()) {
                adjustedName = nameHint.toUpperCase();
                if (Region.RegionProviders.IBEACON.toString().equals(adjustedName) ||
                        (region.getType() == Region.Type.Zone && Region.RegionProviders.MOCA.toString().equals(adjustedName))) {
                    return isDriverForClassNameRunning(MOCA_DRIVER_CLASS);
                } else if (Region.RegionProviders.WIFIBEACON.toString().equals(adjustedName)) {
                    return isDriverForClassNameRunning(WIFI_BEACON_DRIVER_CLASS);
                } else {
                    MLog.e(new StringBuilder("Unrecognized region / provider, cannot determine data validity of region ").append(region.getName()).toString());
                    return false;
                }
            } else {
                MLog.e(new StringBuilder("Can't determine provider for region ").append(region.getName()).toString());
                return false;
            }
        }
    }

    /**
     * Reflects the flag set by start, not the state of individual drivers.
     */
    public boolean isRunning() {
        return started;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a change from enabled to disabled stops drivers; enabling again does not start
        // them.
        if (this.enabled && !enabled) stop();
        this.enabled = enabled;
    }

    public void start() {
        if (!enabled) {
            return;
        }
        // Before MOCA is initialized, start does nothing and started stays false.
        if (MOCA.initialized()) {
            if (isMocaDriverEnabled()) {
                startDriver(MOCA_DRIVER_CLASS, null, "MOCA", libContext.getDataStore());
            }
            if (isNaoEnabled()) {
                // NAO's driver takes its handles from the indoor driver, which the indoor switch
                // starts once permitted (at the SDK's start it may not have been yet).
                Switch indoor = libContext.switchboard().indoorAnalytics();
                if (indoor.isEnabled() && !indoor.isRunning()) indoor.safeStart();
                startDriver(NAO_DRIVER_CLASS, null, "NAO", libContext.getDataStore());
            }
            GeoManager geoManager = libContext.getGeoManager();
            if (geoManager != null) {
                // GeoManager is not created or started here, but being in the map it is stopped by
                // stop() and consulted for Place regions.
                drivers.put(GEO_MANAGER_DRIVER_CLASS, geoManager);
            }
            // Set even when every driver failed to start; a sync task is scheduled on each call
            // that reaches here.
            started = true;
            new EntitySyncTaskScheduler(libContext.getApplication()).scheduleProximitySyncTask();
        }
    }

    public void stop() {
        MLog.d("Stopping drivers");
        for (ProximityDriver driver : drivers.values()) {
            safeStopDriver(driver);
        }
        // Clearing the map makes every isDriverForClassNameRunning check false until the next
        // start.
        drivers.clear();
        started = false;
        MLog.d("Drivers stopped.");
    }

}
