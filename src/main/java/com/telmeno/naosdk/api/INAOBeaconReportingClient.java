/*
 * Abstract beacon-reporting client whose one method receives an error code and message.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public abstract class INAOBeaconReportingClient {
    public abstract void onError(NAOERRORCODE errorCode, String message);
}
