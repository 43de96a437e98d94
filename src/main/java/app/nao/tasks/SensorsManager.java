package app.nao.tasks;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.WifiScanResults;
import app.sensor.wificell.BleSensor;
import app.sensor.wificell.BleSensor2;
import app.sensor.wificell.CellInfoSensor;
import app.sensor.wificell.MagnetoSensor;
import app.sensor.wificell.MemsSensor;
import app.sensor.wificell.OsLocSensor;
import app.sensor.wificell.WifiCellSensor;
import app.sensor.wificell.WifiSensor;

/**
 * Holds the SDK's sensors and collects what they report: it is the data sink of the Wi-Fi sensor
 * and the batch processor of the BLE sensor.
 */
public class SensorsManager extends BleBatchProcessor {

    public final ContextWrapper context;

    public WifiSensor wifiSensor;
    public BleSensor bleSensor;
    public MemsSensor memsSensor;
    public MagnetoSensor magnetoSensor;
    public OsLocSensor osLocSensor;
    public WifiCellSensor wifiCellSensor;
    public CellInfoSensor cellInfoSensor;

    public SensorsManager(ContextWrapper context) {
        this.context = context;
    }

    /**
     * Creates the BLE sensor; fails on a device without Bluetooth LE.
     */
    public boolean initBle(ContextWrapper context, ISensorObserver observer) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        bleSensor = new BleSensor2(context, observer);
        return true;
    }

    /**
     * A finished Wi-Fi scan: the logger listener is told how many access points it saw, and the
     * engine receives the scan packed.
     */
    public void addScanData(WifiScanResults data) {
        if (loggerListener != null) {
            loggerListener.NotifyWifiAPsNumberUpdate(data.size());
        }
        if (observer != null) {
            observer.notifyOfNewData(TSENSORTYPE.WIFI, data.toBytes());
        }
    }
}
