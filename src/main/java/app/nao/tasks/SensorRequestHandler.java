/*
 * Receives NAO sensor requests and relays them as prompts to the app's NAOSensorsListener on the
 * handler's thread. Compass calibration and location requests are forwarded directly. BLE and
 * Wi-Fi requests first add a location prompt when no location provider is enabled. After that, a
 * BLE prompt follows only if the device lacks BLE or has the adapter off, while Wi-Fi prompts
 * unconditionally. Activation callbacks do nothing, and every posted task rechecks sensorsListener
 * when it runs.
 */
package app.nao.tasks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;

import app.sensor.wificell.OsLocSensor;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

public class SensorRequestHandler extends ISensorRequestListener
{
    public Handler handler;
    public NAOSensorsListener sensorsListener;
    public ContextWrapper contextWrapper;

    @Override
    public void onRequestedCompassCalibration(String message)
    {
        // The listener is checked twice: here to avoid posting needless work, and again in run()
        // because the public field may change before the task runs.
        if (sensorsListener != null)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run() {
                    if (sensorsListener != null) {
                        sensorsListener.requiresCompassCalibration();
                    }
                }
            };
            handler.post(runnable);
        }
    }

    @Override
    public void onCompassCalibrated()
    {
    }

    @Override
    public void onRequestedBle(String message)
    {
        // ask for location when no location provider is enabled
        if (!OsLocSensor.isAnyProviderEnabled(contextWrapper)) {
            if (sensorsListener != null) {

                LocationStateNotifier locationStateNotifier = new LocationStateNotifier(this);
                handler.post(locationStateNotifier);

            }
        }

        // BLE is usable only if the Bluetooth service exists, the LE feature is present and the
        // default adapter is on. A null adapter counts as off.
        boolean hasBle = contextWrapper.getSystemService(Context.BLUETOOTH_SERVICE) != null && contextWrapper.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean bleEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        boolean bleOk = hasBle && bleEnabled;

        if (bleOk) {
            return;
        }

        if (sensorsListener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    if (sensorsListener != null) {
                        sensorsListener.requiresBLEOn();
                    }

                }
            };

            handler.post(runnable);
        }
    }

    @Override
    public void onBleActivated()
    {
    }

    @Override
    public void onRequestedWifi(String message)
    {
        // ask for location when no location provider is enabled
        if (!OsLocSensor.isAnyProviderEnabled(contextWrapper))
        {
            if (sensorsListener != null) {

                LocationStateNotifier locationStateNotifier = new LocationStateNotifier(this);
                handler.post(locationStateNotifier);

            }
        }

        // Unlike onRequestedBle, the Wi-Fi state is not checked, so every request prompts when a
        // listener is set.
        if (sensorsListener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (sensorsListener != null) {
                        sensorsListener.requiresWifiOn();
                    }
                }
            };

            handler.post(runnable);
        }

    }

    @Override
    public void onWifiActivated()
    {
    }

    @Override
    public void onRequestedLocation(String message)
    {
        // Location requests skip the provider check and prompt whenever a listener is set.
        if (sensorsListener != null) {

            LocationStateNotifier locationStateNotifier = new LocationStateNotifier(this);
            handler.post(locationStateNotifier);

        }
    }

    @Override
    public void onLocationActivated()
    {
    }

    /**
     * externalListener may be null, but the handler and wrapper are used without null checks.
     */
    public SensorRequestHandler(Handler mainHandler, NAOSensorsListener externalListener, ContextWrapper wrapper)
    {

        handler = mainHandler;
        sensorsListener = externalListener;
        contextWrapper = wrapper;
    }
}
