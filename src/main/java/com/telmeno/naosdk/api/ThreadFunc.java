/*
 * Abstract unit of work handed to the platform thread factory.
 */
package com.telmeno.naosdk.api;

public abstract class ThreadFunc {
    public abstract void run();
}
