/*
 * Keeps the context wrapper and GATT listener given at construction in public final fields, and is
 * usable wherever a GattInterface is expected.
 */
package com.telmeno.naosdk.gatt;

import android.content.ContextWrapper;

public class GattManager extends GattInterface {
    public final ContextWrapper context;
    public final INAOGattListener listener;

    public GattManager(ContextWrapper context, INAOGattListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
