/*
 * Abstract callback reporting either success or failure, each with a message.
 */
package com.telmeno.naosdk.api;

public abstract class ICallback {
    public abstract void onSuccess(String message);

    public abstract void onFailure(String message);
}
