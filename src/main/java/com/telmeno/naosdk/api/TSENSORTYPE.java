/*
 * Sensor kinds held in SensorConfigParam.type; NONE is declared last.
 */
package com.telmeno.naosdk.api;

public enum TSENSORTYPE {
    WIFI,
    LOCOS,
    CELLID,
    MEMS,
    BLE,
    BLE_CORE,
    IBEACON,
    MEMS_MAGNETO,
    WIFI_NETWORK,
    MARKER,
    STEP,
    EVENT,
    CELLINFO,
    NONE;
}
