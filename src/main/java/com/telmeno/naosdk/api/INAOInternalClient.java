/*
 * Abstract internal client that reports errors, names the sensor types it monitors, and receives
 * two translated BLE beacon lists, the full one and the Pdb-filtered one.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

public abstract class INAOInternalClient {
    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract ArrayList<TSENSORTYPE> getMonitoredSensors();

    public abstract void onPdbFilteredBleListTranslated(ArrayList<LoggerBeaconData> bleList);

    public abstract void onBleListTranslated(ArrayList<LoggerBeaconData> bleList);
}
