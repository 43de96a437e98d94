/*
 * Follows Bluetooth adapter state broadcasts. On API 26 and above, while wake-up scanning is
 * active, it removes the scan listener as Bluetooth turns off and adds it back once Bluetooth is
 * on.
 */
package com.telmeno.models;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmeno.helpers.Log;

import app.coverage.WakeUpScanManager;

/**
 * Restarts or stops the background BLE scan when Bluetooth is toggled.
 */
public class RegisterBackgroundScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        final String action = intent.getAction();
        // A missing state extra gives BluetoothAdapter.ERROR, which falls to the default branch
        // and does nothing.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR);
        Log.restricted(this.getClass().getSimpleName(), "Action: " + action + ", State: " + state);
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A new manager is built for each broadcast.
            WakeUpScanManager wakeUpScanManager = new WakeUpScanManager(context);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                    if (wakeUpScanManager.isWakeUpActive() && apiLevel >= android.os.Build.VERSION_CODES.O) {
                        // This is the same null, true call RegisterGeofenceGPSReceiver makes when
                        // it removes the listener.
                        wakeUpScanManager.removeListener(null, true);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (wakeUpScanManager.isWakeUpActive() && apiLevel >= android.os.Build.VERSION_CODES.O) {
                        wakeUpScanManager.addListener(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
