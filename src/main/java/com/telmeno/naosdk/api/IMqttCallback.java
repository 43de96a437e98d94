/*
 * Abstract receiver of broker connection status changes, given as text.
 */
package com.telmeno.naosdk.api;

public abstract class IMqttCallback {
    public abstract void onConnectionChanged(String status);
}
