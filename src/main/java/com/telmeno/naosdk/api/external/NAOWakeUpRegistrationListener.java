/*
 * Receives changes in wake-up registration status, each with a message.
 */
package com.telmeno.naosdk.api.external;

public interface NAOWakeUpRegistrationListener {
    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
