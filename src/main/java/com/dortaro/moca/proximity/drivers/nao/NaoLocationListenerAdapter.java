/*
 * Adapts the NAO engine's location, sensor, geofencing and sync callbacks for one indoor client.
 * Locations, sync results, errors and sensor warnings go to the MOCA indoor listener. Entering and
 * leaving a NAO site go to the client instead. Location status changes and NAO alerts are ignored.
 */
package com.dortaro.moca.proximity.drivers.nao;

import android.location.Location;

import com.dortaro.moca.location.indoortracker.IndoorLocationClient;
import com.dortaro.moca.proximity.interfaces.MOCAIndoorClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * Turns the NAO engine's callbacks for one indoor client into MOCA's indoor listener calls: a
 * location, entering and leaving a NAO site, sensors to switch on, synchronization and errors.
 */
public class NaoLocationListenerAdapter implements NAOLocationListener, NAOSensorsListener,
        NAOGeofencingListener, NAOSyncListener {

    private final IndoorLocationClient client;
    /**
     * The listener may be null, and every call to it checks for null. The client is called without
     * a check, so it must be set.
     */
    private final MOCAIndoorClient.Listener listener;

    public NaoLocationListenerAdapter(IndoorLocationClient client, MOCAIndoorClient.Listener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) listener.onLocationChanged(location);
    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS status) {
    }

    @Override
    public void onEnterSite(String siteName) {
        // Site transitions go to the client, not the listener, so they are delivered even when
        // there is no listener.
        client.onEnterIndoorPlace();
    }

    @Override
    public void onExitSite(String siteName) {
        client.onExitIndoorPlace();
    }

    @Override
    public void onFireNaoAlert(NaoAlert alert) {
    }

    @Override
    public void onError(NAOERRORCODE errorCode, String message) {
        if (listener == null) return;
        // NO_DATA is reported as SYNCHRONIZATION_FAILED and any other code as LOCATION_FAILED. The
        // engine's message is passed on unchanged.
        MOCAIndoorClient.Error error = errorCode == NAOERRORCODE.NO_DATA
                ? MOCAIndoorClient.Error.SYNCHRONIZATION_FAILED : MOCAIndoorClient.Error.LOCATION_FAILED;
        listener.onError(error, message);
    }

    @Override
    public void onSynchronizationSuccess() {
        if (listener != null) listener.onSyncCompleted();
    }

    @Override
    public void onSynchronizationFailure(NAOERRORCODE errorCode, String message) {
        // A failed sync is always reported as SYNCHRONIZATION_FAILED, whatever its code.
        if (listener != null) listener.onError(MOCAIndoorClient.Error.SYNCHRONIZATION_FAILED, message);
    }

    /**
     * Shared by the four sensor callbacks, each of which pairs one Warning with a fixed English
     * text.
     */
    private void warn(MOCAIndoorClient.Warning warning, String text) {
        if (listener != null) listener.onWarning(warning, text);
    }

    @Override
    public void requiresBLEOn() {
        warn(MOCAIndoorClient.Warning.BLUETOOTH_OFF, "Bluetooth must be on");
    }

    @Override
    public void requiresCompassCalibration() {
        warn(MOCAIndoorClient.Warning.COMPASS_CALIBRATION, "The compass needs calibration");
    }

    @Override
    public void requiresLocationOn() {
        warn(MOCAIndoorClient.Warning.LOCATION_OFF, "Location must be on");
    }

    @Override
    public void requiresWifiOn() {
        warn(MOCAIndoorClient.Warning.WIFI_OFF, "Wi-Fi must be on");
    }
}
