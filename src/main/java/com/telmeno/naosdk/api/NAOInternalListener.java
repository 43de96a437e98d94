/*
 * Carries the logger listener's events under changed names: beacon and access-point counts,
 * limited accuracy, errors, the full and filtered BLE lists, and replay completion. It has no
 * unrecoverable-error event.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/**
 * Receives on the main thread the events that NAOLoggerManager forwards.
 */
public interface NAOInternalListener {
    void onBleBeaconsNumberChanged(int num);

    void onWifiAPsNumberChanged(int num);

    void deviceHasLimitedAccuracy();

    void onError(NAOERRORCODE errorCode, String message);

    void onBleListChanged(ArrayList<LoggerBeaconData> bleList);

    void onFilteredBleListChanged(ArrayList<LoggerBeaconData> bleList);

    void onReplayComplete();
}
