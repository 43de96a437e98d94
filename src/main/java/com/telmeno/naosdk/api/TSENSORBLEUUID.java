/*
 * Category values used as the map values of UuidMap.uuids.
 */
package com.telmeno.naosdk.api;

public enum TSENSORBLEUUID {
    EXTERNAL,
    STATIC,
    CYCLING,
    SERVICE,
    TRIGGER,
    CENTRAK;
}
