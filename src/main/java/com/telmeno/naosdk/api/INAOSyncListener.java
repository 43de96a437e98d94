/*
 * Abstract listener for a synchronization's outcome: success, or failure with a code.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public abstract class INAOSyncListener {
    public abstract void onSyncFailure(NAOERRORCODE errorCode, String message);

    public abstract void onSyncSuccess();
}
