package com.dortaro.moca.proximity.indoor;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.location.indoortracker.IndoorAnalyticsListener;
import com.dortaro.moca.location.indoortracker.NaoClient;
import com.dortaro.moca.proximity.drivers.nao.NaoUtils;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collections;

/**
 * Indoor location, when the NAO engine is in the app: the driver is loaded by name so the SDK
 * works without it. While indoor analytics runs, the manager's own client follows the device into
 * and out of indoor places; indoor locations go through the analytics listener, which records
 * them, on to the app's listener.
 */
public class IndoorManager {

    public static final String NAO_CLIENT_CLASS = "com.dortaro.moca.location.indoortracker.NaoClient";

    private static IndoorManager instance;

    private final IndoorLocationDriver driver;
    private final IndoorAnalyticsListener analyticsListener;
    private MOCAIndoorClient analyticsClient;
    private boolean running;

    private IndoorManager(MOCA.LibContext libContext, IndoorLocationDriver driver) {
        this.driver = driver;
        this.analyticsListener = new IndoorAnalyticsListener(libContext);
    }

    /** The manager, or null when no indoor location engine is in the app. */
    public static synchronized IndoorManager getOrCreateInstance(MOCA.LibContext libContext) {
        if (instance == null && NaoUtils.isNaoAvailable()) {
            try {
                Object driver = Class.forName(NAO_CLIENT_CLASS)
                        .getMethod("getOrCreateInstance", MOCA.LibContext.class).invoke(null, libContext);
                instance = new IndoorManager(libContext, (IndoorLocationDriver) driver);
            } catch (Exception e) {
                MLog.e("Indoor location driver not available: " + e);
            }
        }
        return instance;
    }

    public static boolean isIndoorLocationAvailable(Context context) {
        return NaoUtils.isNaoAvailable();
    }

    public MOCAIndoorClient createClient(MOCAIndoorClient.Listener listener) {
        analyticsListener.setExternalListener(listener);
        return driver.createIndoorLocationClient(analyticsListener, null);
    }

    public IndoorLocationDriver getDriver() {
        return driver;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        driver.start();
        analyticsListener.start();
        if (analyticsClient == null) {
            analyticsClient = driver.createIndoorLocationClient(analyticsListener, Collections.singletonMap(NaoClient.NAO_LAZY_START_KEY, true));
            if (analyticsClient != null) analyticsClient.start();
        }
        running = true;
    }

    public void stop() {
        analyticsListener.stop();
        if (analyticsClient != null) analyticsClient.close();
        analyticsClient = null;
        driver.close();
        running = false;
    }
}
