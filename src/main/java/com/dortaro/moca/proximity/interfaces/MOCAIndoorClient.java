package com.dortaro.moca.proximity.interfaces;

import android.location.Location;

import com.dortaro.moca.location.indoortracker.PowerMode;

/**
 * An indoor location client the app creates through MOCA.createIndoorClient.
 */
public interface MOCAIndoorClient {

    enum Error { SYNCHRONIZATION_FAILED, LOCATION_FAILED, SERVICE_UNAVAILABLE }

    enum Warning { BLUETOOTH_OFF, LOCATION_OFF, WIFI_OFF, COMPASS_CALIBRATION }

    /** Receives indoor locations and the client's state. */
    interface Listener {
        void onLocationChanged(Location location);

        void onSyncCompleted();

        void onError(Error error, String errorDescription);

        void onWarning(Warning warning, String warningDescription);
    }

    void start();

    void stop();

    void sync();

    void close();

    PowerMode getPowerMode();

    void setPowerMode(PowerMode powerMode);
}
