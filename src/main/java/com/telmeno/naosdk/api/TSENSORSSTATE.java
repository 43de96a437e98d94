/*
 * Seven sensor state constants; no transitions between them are defined here.
 */
package com.telmeno.naosdk.api;

public enum TSENSORSSTATE {
    IDLE,
    WAITING_REQUEST,
    INIT,
    START_SENSORS,
    GATHERING_DATA,
    EXIT,
    ERROR;
}
