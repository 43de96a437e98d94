/*
 * Empty abstract base for the listener that GattManager takes and keeps.
 */
package com.telmeno.naosdk.gatt;

public abstract class INAOGattListener {
}
