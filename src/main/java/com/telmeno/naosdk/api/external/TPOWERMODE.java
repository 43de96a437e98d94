/*
 * Power levels, low or high, that a service handle passes to its provider.
 */
package com.telmeno.naosdk.api.external;

public enum TPOWERMODE {
    LOW,
    HIGH
}
