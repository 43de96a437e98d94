/*
 * Abstract receiver of a requested OS location fix, together with a message.
 */
package com.telmeno.naosdk.api;

public abstract class IOSLocationRequestListener {
    public abstract void onLocationResponse(LocationFix locationFix, String message);
}
