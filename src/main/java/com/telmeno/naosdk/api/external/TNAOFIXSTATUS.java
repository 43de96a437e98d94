/*
 * Tells whether a location fix is available; status-change callbacks receive it.
 */
package com.telmeno.naosdk.api.external;

public enum TNAOFIXSTATUS {
    NAO_FIX_UNAVAILABLE,
    NAO_FIX_AVAILABLE
}
