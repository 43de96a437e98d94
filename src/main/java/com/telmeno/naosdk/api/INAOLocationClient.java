/*
 * Abstract location client that receives each new fix, errors, and switches between fix available
 * and unavailable. It also learns when the device enters or leaves a site, given by its id.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

public abstract class INAOLocationClient {
    public abstract void onNewLocation(LocationFix locationFix);

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void onStatusChanged(TNAOFIXSTATUS status);

    public abstract void onEnterSite(String siteId);

    public abstract void onExitSite(String siteId);
}
