/*
 * Runs the NAO sensors under Robolectric. The first test fakes a device with location permissions,
 * BLE, an enabled adapter, motion sensors and one Wi-Fi network, then starts listening through a
 * NAOLoggerManager. It turns every sensor on, feeds a Wi-Fi scan broadcast and one BLE
 * advertisement, checks what its NAOInternalListener receives, and turns every sensor off. The
 * sensors run on their own loopers, so each step waits through NaoHost.await. Two smaller tests
 * check a CellInfoSensor reset and WifiSensor.needsScan on one sensor each.
 */
package com.telmeno.naosdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.NAOInternalListener;
import com.telmeno.naosdk.api.NAOLoggerManager;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.nao.tasks.SensorsManager;
import app.sensor.wificell.BleSensor;
import app.sensor.wificell.CellInfoCollector;
import app.sensor.wificell.CellInfoSensor;
import app.sensor.wificell.OsLocSensor;
import app.sensor.wificell.WifiCellSensor;
import app.sensor.wificell.WifiSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logger switches the sensors on and off through NAOLoggerManager (SensorsToggleTask); Wi-Fi
 * and BLE scans reach it counted, and the BLE batch packed, translated by the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorsToggleTest {

    /**
     * NaoHost.install sets a system property that outlives the test; clearing it stops later tests
     * in the same JVM from binding real services.
     */
    @After
    public void tearDown() {
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    /**
     * These collect what the listener reports, in order, so whole sequences can be compared as
     * well as awaited.
     */
    private final List<Integer> wifiCounts = new ArrayList<>();
    private final List<Integer> bleCounts = new ArrayList<>();
    private final List<LoggerBeaconData> beacons = new ArrayList<>();

    @Test
    public void switchSensorsStartsAndStopsThemAndReportsScans() throws Exception {
        Application app = NaoHost.install();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        android.net.wifi.ScanResult network = new android.net.wifi.ScanResult();
        network.SSID = "Estacion";
        network.BSSID = "00:11:22:33:44:55";
        network.level = -60;
        network.frequency = 2437;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(network));

        // Any error reported to onError becomes an AssertionError carrying its message.
        NAOLoggerManager logger = new NAOLoggerManager(app, NaoHelperService.class, new NAOInternalListener() {
            public void onBleBeaconsNumberChanged(int num) { bleCounts.add(num); }
            public void onWifiAPsNumberChanged(int num) { wifiCounts.add(num); }
            public void deviceHasLimitedAccuracy() { }
            public void onError(NAOERRORCODE errorCode, String message) { throw new AssertionError(message); }
            public void onBleListChanged(ArrayList<LoggerBeaconData> bleList) { beacons.addAll(bleList); }
            public void onFilteredBleListChanged(ArrayList<LoggerBeaconData> bleList) { }
            public void onReplayComplete() { }
        }, (NAOSensorsListener) null);
        // Drains work already queued on the main looper before listening starts.
        shadowOf(Looper.getMainLooper()).idle();
        logger.startListeningSensors("emulator", true, true);
        // the first switch creates the sensors, whose loopers come up on their own threads
        logger.switchSensors(true, true, true, true);
        // The sensors are read from the running service's context; cellInfoSensor is checked for
        // null before any looper, since nothing exists before the first switch.
        final SensorsManager sensors = NaoServiceManager.getService().getNaoContext().getSensorsManager();
        // each sensor thread sets its looper, then its handler: the switch goes through the handler
        NaoHost.await(() -> sensors.cellInfoSensor != null && sensors.cellInfoSensor.looper != null && sensors.wifiSensor.looper != null
                && sensors.bleSensor.looper != null && sensors.osLocSensor.looper != null && sensors.wifiCellSensor.looper != null
                && ready(CellInfoSensor.handler, sensors.cellInfoSensor.looper) && ready(WifiSensor.handler, sensors.wifiSensor.looper)
                && ready(BleSensor.handler, sensors.bleSensor.looper) && ready(OsLocSensor.handler, sensors.osLocSensor.looper)
                && ready(WifiCellSensor.handler, sensors.wifiCellSensor.looper));
        // This second switch, sent once every static handler is bound to its sensor's looper, is
        // the one expected to start all six sensors.
        logger.switchSensors(true, true, true, true);
        NaoHost.await(() -> sensors.wifiSensor.isRunning() && sensors.bleSensor.isRunning() && sensors.memsSensor.isRunning()
                && sensors.osLocSensor.isRunning() && sensors.cellInfoSensor.isRunning() && sensors.wifiCellSensor.isRunning());

        // The broadcast reports scan results ready; the single network set above should come back
        // as a count of 1.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        NaoHost.await(() -> wifiCounts.contains(1));

        byte[] record = {0x02, 0x01, 0x06, 0x05, 0x09, 'N', 'A', 'O', '1'};
        ScanResult advertisement = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01"),
                ScanRecord.parseFromBytes(record), -67, 0);
        // The BLE scan registers a callback with the shadow scanner; once it appears, one
        // advertisement is delivered straight to it.
        Set<ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        NaoHost.await(() -> !scans.isEmpty());
        scans.iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        NaoHost.await(() -> !beacons.isEmpty());
        // The single advertisement yields exactly one count report, of 1.
        assertEquals(Arrays.asList(1), bleCounts);
        // The address AA:BB:CC:DD:EE:01 comes back as the number 0xAABBCCDDEE01, and the RSSI
        // unchanged.
        assertEquals(0xAABBCCDDEE01L, beacons.get(0).getBssid());
        assertEquals(-67, beacons.get(0).getRssi());

        // Switching all off is awaited too, since each sensor stops on its own thread.
        logger.switchSensors(false, false, false, false);
        NaoHost.await(() -> !sensors.wifiSensor.isRunning() && !sensors.bleSensor.isRunning() && !sensors.memsSensor.isRunning()
                && !sensors.osLocSensor.isRunning() && !sensors.cellInfoSensor.isRunning() && !sensors.wifiCellSensor.isRunning());
    }

    @Test
    public void aCellInfoResetKeepsOnePollingChain() throws Exception {
        // A sensor made alone starts its own looper thread; the static handler counts only once
        // bound to this sensor's looper.
        CellInfoSensor sensor = new CellInfoSensor(RuntimeEnvironment.getApplication(), null);
        NaoHost.await(() -> ready(CellInfoSensor.handler, sensor.looper));
        sensor.start2();
        // After start2 and reset, a posted runnable is awaited so their immediate messages are
        // handled before the queue is inspected.
        sensor.reset();
        CountDownLatch handled = new CountDownLatch(1);
        CellInfoSensor.handler.post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));

        StringBuilder queue = new StringBuilder();
        // The dump lists messages still queued, delayed ones included; the looper is quit only
        // afterwards.
        sensor.looper.dump(queue::append, "");
        sensor.quitLooper();
        // Limit -1 keeps trailing empty parts, so parts minus one counts every occurrence of the
        // collector's name, even one at the end; one means a single polling chain survived.
        assertEquals(1, queue.toString().split(CellInfoCollector.class.getName(), -1).length - 1);
    }

    /**
     * Comparing loopers rejects a static handler still bound to an earlier sensor's thread.
     */
    private static boolean ready(Handler handler, Looper looper) {
        return handler != null && handler.getLooper() == looper;
    }

    @Test
    public void wifiSensorWantsAScanWhenAStrongerAccessPointOfItsNetworkIsVisible() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Casa");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-80);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // Connected to Casa at -80 dBm while the scan shows another Casa access point at -60, 20
        // dB stronger.
        shadowOf(wifi).setConnectionInfo(info);
        android.net.wifi.ScanResult stronger = new android.net.wifi.ScanResult();
        stronger.SSID = "Casa";
        stronger.BSSID = "00:11:22:33:44:66";
        stronger.level = -60;
        shadowOf(wifi).setScanResults(Arrays.asList(stronger));

        assertTrue(new WifiSensor(app, null, false).needsScan());
    }
}
