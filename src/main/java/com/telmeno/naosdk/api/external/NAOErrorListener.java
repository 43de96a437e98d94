/*
 * Base listener receiving an error code and message; several public listeners extend it.
 */
package com.telmeno.naosdk.api.external;

public interface NAOErrorListener {
    void onError(NAOERRORCODE errorCode, String message);
}
