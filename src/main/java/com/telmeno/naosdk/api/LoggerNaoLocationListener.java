/*
 * Listener for a logger application that receives beacon and access-point counts, limited-accuracy
 * and error notices, and an unrecoverable-error notice. It also gets the full and Pdb-filtered
 * native BLE lists and the end of a replay.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/**
 * Events of the sensors for a logger application.
 */
public interface LoggerNaoLocationListener {
    void NotifyBleBeaconsNumberUpdate(int num);

    void NotifyWifiAPsNumberUpdate(int num);

    void deviceHasLimitedAccuracy();

    void onError(NAOERRORCODE errorCode, String message);

    void onUnrecoverableError();

    void onNewNativeBleListArray(ArrayList<LoggerBeaconData> bleList);

    void onNewNativePdbFilteredBleListArray(ArrayList<LoggerBeaconData> bleList);

    void onReplayComplete();
}
