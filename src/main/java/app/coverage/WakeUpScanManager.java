package app.coverage;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.ServiceHelper;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

import app.beacon.BeaconController;
import app.beacon.RegionListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The background BLE scan of the on-site wake-up: from Android 8 on, iBeacon advertisements are
 * delivered to BackgroundScanReceiver, which tells the registered region listeners.
 */
public class WakeUpScanManager {

    /**
     * Told when the device enters the beacon area; the application names its class when it
     * enables the wake-up.
     */
    public interface WakeUpNotifier {
        void onEnterBeaconArea();
    }

    public static List<WeakReference<RegionListener>> listeners;

    public final Context context;

    public WakeUpScanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void startCoverageService(Context context, boolean checkExit, int timeoutMillis) {
        Intent intent = new Intent(context, AndroidCoverageService.class);
        intent.putExtra("check_exit", checkExit);
        intent.putExtra("timeout", timeoutMillis);
        ServiceHelper.startServiceWithSdkVersion(context, intent);
    }

    public static boolean isInsideBeaconRegion(Context context) {
        return PrefHelper.get(context, PrefHelper.PREF_INSIDE_MONITORING_REGION, false);
    }

    /**
     * The application's notifier, or null when none is set or it cannot be created.
     */
    public static WakeUpNotifier createWakeUpNotifier(Context context) {
        String className = PrefHelper.get(context, PrefHelper.PREF_WAKE_UP_NOTIFIER_NAME, null);
        if (className == null) {
            return null;
        }
        try {
            return (WakeUpNotifier) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.alwaysWarn(WakeUpScanManager.class.getSimpleName(), "Cannot create wake up notifier " + className + ": " + e);
            return null;
        }
    }

    public boolean isWakeUpActive() {
        return PrefHelper.get(context, PrefHelper.PREF_WAKE_UP_NOTIFIER_NAME, null) != null;
    }

    public void addListener(RegionListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(new WeakReference<>(listener));
        }
        startBackgroundScan();
    }

    /**
     * Drops the listener (and the collected ones); the scan stops when asked, or when no listener
     * is left and the wake-up is off.
     */
    public void removeListener(RegionListener listener, boolean stopScan) {
        if (listeners != null) {
            for (WeakReference<RegionListener> ref : listeners) {
                if (ref.get() == null || ref.get() == listener) {
                    listeners.remove(ref);
                }
            }
        }
        if (stopScan || ((listeners == null || listeners.isEmpty()) && !isWakeUpActive())) {
            BluetoothLeScanner scanner = getScanner();
            if (scanner != null) {
                scanner.stopScan(scanIntent());
            }
        }
    }

    /**
     * Starts the iBeacon scan that wakes BackgroundScanReceiver; false when it cannot run.
     */
    public boolean startBackgroundScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return false;
        }
        PrefHelper.put(context, PrefHelper.PREF_BACKGROUND_SCAN_RECEIVER, BeaconController.class.getName());
        // Apple's company id with the iBeacon type 0x02 0x15
        ScanFilter iBeacons = new ScanFilter.Builder()
                .setManufacturerData(0x004C, new byte[]{0x02, 0x15}, new byte[]{(byte) 0xff, (byte) 0xff}).build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        return scanner.startScan(Collections.singletonList(iBeacons), settings, scanIntent()) == 0;
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private PendingIntent scanIntent() {
        // mutable, since the system adds the scan results to it
        return PendingIntent.getBroadcast(context, 2, new Intent(context, BackgroundScanReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
