/*
 * Abstract requester of an OS location fix; the answer comes back through the given listener.
 */
package com.telmeno.naosdk.api;

public abstract class IOSLocationRequester {
    public abstract void requestLocation(IOSLocationRequestListener listener);
}
