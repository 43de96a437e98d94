/*
 * Receives a synchronization's success, or its failure with a code and message.
 */
package com.telmeno.naosdk.api.external;

public interface NAOSyncListener {
    void onSynchronizationSuccess();

    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
