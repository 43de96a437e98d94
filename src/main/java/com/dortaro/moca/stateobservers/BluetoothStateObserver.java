/*
 * Registers itself for Bluetooth adapter state broadcasts at construction and passes each
 * transition on to every listener, while the query methods read the default adapter directly. Any
 * state other than turning on, on, turning off and off notifies no one.
 */
package com.dortaro.moca.stateobservers;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the Bluetooth adapter's state and tells listeners when it turns on or off.
 */
public class BluetoothStateObserver extends BroadcastReceiver {

    public interface Listener {
        void bluetoothWillTurnOn();

        void onBluetoothOn();

        void bluetoothWillTurnOff();

        void onBluetoothOff();
    }

    /**
     * Copy-on-write, so listeners added during a broadcast do not disturb the loop in onReceive.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public BluetoothStateObserver(Application application) {
        application.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void registerListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // isEnabled can throw SecurityException when the Bluetooth permission is missing; that
        // case, like a missing adapter, reads as not enabled.
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** "enabled", "disabled", or "unavailable" on a device without Bluetooth. */
    public String getBluetoothStatus() {
        // Checked first, so a device with no adapter reports unavailable instead of disabled; a
        // permission failure still gives disabled.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return "unavailable";
        }
        return isBluetoothEnabled() ? "enabled" : "disabled";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // ERROR is the default when the extra is absent, and it matches no case.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        for (Listener l : listeners) {
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON: l.bluetoothWillTurnOn(); break;
                case BluetoothAdapter.STATE_ON: l.onBluetoothOn(); break;
                case BluetoothAdapter.STATE_TURNING_OFF: l.bluetoothWillTurnOff(); break;
                case BluetoothAdapter.STATE_OFF: l.onBluetoothOff(); break;
                default: break;
            }
        }
    }
}
