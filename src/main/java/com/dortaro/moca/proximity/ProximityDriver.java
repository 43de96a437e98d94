package com.dortaro.moca.proximity;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;

/**
 * A source of proximity events (beacons, indoor location, geofences), loaded by
 * ProximityDriverManager by class name and fed with the campaign data.
 */
public interface ProximityDriver extends MOCADataStore.DataStoreListener {
    void initialize(MOCA.LibContext libContext, String initSourceId);

    boolean isPermitted(Context context);

    boolean isRunning();

    void start();

    void stop();
}
