/*
 * Abstract receiver of single debug text messages.
 */
package com.telmeno.naosdk.api;

public abstract class IDebugCallback {
    public abstract void onDebugCallback(String msg);
}
