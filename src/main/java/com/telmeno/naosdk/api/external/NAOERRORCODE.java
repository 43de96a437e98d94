package com.telmeno.naosdk.api.external;

/**
 * Error codes reported to the listeners. Callers match some of them by ordinal(), so the order
 * is part of the contract: 2 is the "no data yet" error that a synchronization clears.
 */
public enum NAOERRORCODE {
    GENERIC_ERROR,
    INVALID_API_KEY,
    NO_DATA,
    INTERNAL_ERROR,
    SENSOR_ERROR,
    NETWORK_ERROR
}
