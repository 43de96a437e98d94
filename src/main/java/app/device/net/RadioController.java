/*
 * Switches Wi-Fi and Bluetooth on or off and reports connectivity. The inner
 * AndroidConnectivityHelper implements IConnectivityHelper, answering state queries itself and
 * handing on/off requests to the static methods. Each toggle takes the RadioController class lock,
 * issues the request and then blocks the calling thread polling until the radio reaches the target
 * state or a timeout passes. All four toggles share that lock, so they run one at a time.
 */
package app.device.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.IConnectivityHelper;

public class RadioController {

    /**
     * Being a non-static inner class, an instance can only be created through an enclosing
     * RadioController instance.
     */
    public class AndroidConnectivityHelper extends IConnectivityHelper {
        public Context context;

        public AndroidConnectivityHelper(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public boolean isOnline() {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A null active network, meaning no network at all, reports offline; a connection
            // still being set up counts as online.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }

        @Override
        public boolean isBleON() {
            // TURNING_ON reports false here.
            BluetoothAdapter bluetooth = RadioController.getBluetoothAdapter(this.context);
            return bluetooth != null && bluetooth.getState() == BluetoothAdapter.STATE_ON;
        }

        @Override
        public boolean turnBleON() {
            return RadioController.enableBluetooth(this.context);
        }

        @Override
        public boolean turnBleOff() {
            return RadioController.disableBluetooth(this.context);
        }

        @Override
        public boolean isWifiON() {
            return ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        }

        @Override
        public boolean turnWiFiON() {
            return RadioController.enableWifi(this.context);
        }

        @Override
        public boolean turnWifiOFF() {
            return RadioController.disableWifi(this.context);
        }
    }

    /**
     * Returns true once Wi-Fi reports disabled. The result of setWifiEnabled is ignored, and
     * success is judged only by polling isWifiEnabled.
     */
    public static boolean disableWifi(Context context) {
        synchronized (RadioController.class) {
            int loopIndex = 0;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.alwaysError("d", "Cannot get WiFi manager");
                return false;
            }
            wifiManager.setWifiEnabled(false);
            // Polls up to 40 times at 250 ms, about 10 s in all. loopIndex grows even when a sleep
            // is interrupted, so interrupts shorten the wait rather than extend it.
            while (loopIndex < 40 && wifiManager.isWifiEnabled()) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loopIndex++;
            }
            if (wifiManager.isWifiEnabled()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Mirror of disableWifi: true only if isWifiEnabled holds after at most 40 polls of 250 ms.
     */
    public static boolean enableWifi(Context context) {
        synchronized (RadioController.class) {
            int loopIndex = 0;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Log.alwaysError("d", "Cannot get WiFi manager");
                return false;
            }
            wifiManager.setWifiEnabled(true);
            while (loopIndex < 40 && !wifiManager.isWifiEnabled()) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loopIndex++;
            }
            if (wifiManager.isWifiEnabled()) {
                return true;
            }
            return false;
        }
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // On a device without Bluetooth the adapter is null, and the callers check for that.
        return ((BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Both the static synchronized modifier and the inner block lock RadioController.class, so the
     * lock is simply re-entered.
     */
    public static synchronized boolean disableBluetooth(Context context) {
        synchronized (RadioController.class) {
            BluetoothAdapter bluetooth = getBluetoothAdapter(context);
            if (bluetooth == null) {
                Log.alwaysError("d", "Cannot get Bluetooth adapter");
                return false;
            }
            // Acts only when ON or TURNING_ON; any other state, including TURNING_OFF,
            // returns true at once.
            if (bluetooth.getState() == BluetoothAdapter.STATE_ON || bluetooth.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                Log.alwaysWarn("d", "bluetooth.disable()");
                bluetooth.disable();
                Log.alwaysWarn("d", "Waiting for bluetooth hardware to get stopped...");
                int i = 0;
                // Polls every 200 ms for STATE_OFF; i counts milliseconds slept, so the wait
                // ends after 16 sleeps (3.2 s), and an interrupted sleep adds nothing to i.
                while (bluetooth.getState() != BluetoothAdapter.STATE_OFF && i <= 3000) {
                    try {
                        Thread.sleep(200);
                        i += 200;
                        Log.alwaysWarn("d", "Waiting for bluetooth hardware to get stopped...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (bluetooth.getState() == BluetoothAdapter.STATE_OFF) {
                    Log.alwaysWarn("d", "Bluetooth hardware stopped !");
                    return true;
                }
                Log.alwaysWarn("d", "Failed to stop bluetooth hardware !");
                return false;
            }
            Log.alwaysWarn("d", "Bluetooth hardware already stopped !");
            return true;
        }
    }

    public static synchronized boolean enableBluetooth(Context context) {
        synchronized (RadioController.class) {
            BluetoothAdapter bluetooth = getBluetoothAdapter(context);
            if (bluetooth == null) {
                Log.alwaysError("d", "Cannot get Bluetooth adapter");
                return false;
            }
            // Returns true at once for TURNING_ON, so a true result does not guarantee the adapter
            // is already ON, unlike isBleON.
            if (bluetooth.getState() == BluetoothAdapter.STATE_ON || bluetooth.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                Log.alwaysWarn("d", "Bluetooth hardware already started !");
                return true;
            }
            Log.alwaysWarn("d", "bluetooth.enable()");
            bluetooth.enable();
            Log.alwaysWarn("d", "Waiting for bluetooth hardware to get started...");
            int i = 0;
            // Same bound as disabling: at most 16 sleeps of 200 ms while waiting for STATE_ON.
            while (bluetooth.getState() != BluetoothAdapter.STATE_ON && i <= 3000) {
                try {
                    Thread.sleep(200);
                    i += 200;
                    Log.alwaysWarn("d", "Waiting for bluetooth hardware to get started...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (bluetooth.getState() == BluetoothAdapter.STATE_ON) {
                Log.alwaysWarn("d", "Bluetooth hardware started !");
                return true;
            }
            Log.alwaysWarn("d", "Failed to start bluetooth hardware !");
            return false;
        }
    }
}
