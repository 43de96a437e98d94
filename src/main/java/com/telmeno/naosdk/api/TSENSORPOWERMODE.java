/*
 * Two sensor power levels; LOW has ordinal 0 and HIGH ordinal 1.
 */
package com.telmeno.naosdk.api;

public enum TSENSORPOWERMODE {
    LOW,
    HIGH;
}
