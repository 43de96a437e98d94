/*
 * Abstract threading hook that reports whether the caller is on the main thread, posts work to the
 * UI thread, or runs it on a new named thread.
 */
package com.telmeno.naosdk.api;

public abstract class IPlatformThreadFactory {
    public abstract boolean isMainThread();

    public abstract void postToUIThread(ThreadFunc func);

    public abstract void createThread(String threadName, ThreadFunc func);
}
