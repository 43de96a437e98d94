/*
 * Abstract error callback, with a CppProxy subclass that forwards onError to native code through a
 * long handle and frees that handle at most once.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class INAOTrackingClient {

    public abstract void onError(NAOERRORCODE errorCode, String message);
    
    public static final class CppProxy extends INAOTrackingClient
    {
        private final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);
        
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so nativeRef is never zero after construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }
        
        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes destroy idempotent: only the first call, whether repeated,
            // concurrent or made from finalize, reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override public void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        
        @Override
        public void onError(NAOERRORCODE errorCode, String message)
        {
            native_onError(this.nativeRef, errorCode, message);
        }
        private native void native_onError(long _nativeRef, NAOERRORCODE errorCode, String message);
    }
}
