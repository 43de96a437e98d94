/*
 * Runs a cell-id wifi sensor on its own looper thread and periodically sends the current wifi
 * record to an observer. The constructor starts the worker thread, whose run() builds the looper,
 * the updateHandler used for delayed WifiUpdater posts, and the static WifiCellHandler that
 * serializes start, stop, reset, publish and quit commands. start2, stop2 and reset only post
 * messages; the handler then calls startMeasuring, stopMeasuring or publishCellInfo on the looper
 * thread. sensorType acts as the state: -1 without a context, 1 ready or stopped, 2 running, and
 * publishing and rescheduling happen only in state 2.
 */
package app.sensor.wificell;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.BeaconScanRecord;
import app.beacon.SensorWorker;

import java.lang.ref.WeakReference;

public class WifiCellSensor extends SensorWorker {

    // message types handled by wifi cell handler
    private final static int MESSAGE_FIRE_WIFI_CELL = 1;
    private final static int MESSAGE_START_WIFI_CELL = 2;
    private final static int MESSAGE_STOP_WIFI_CELL = 5;
    private static final int MESSAGE_QUIT = 7;
    private static final int MESSAGE_RESET_LVL1 = 6;
    public final BeaconScanRecord cellInfo;
    /**
     * Static, so every instance shares it and the most recently started instance's run() replaces
     * it; it stays null until run() has executed on the worker thread.
     */
    public static WifiCellHandler handler;
    public WifiManager wifiManager = null;
    /**
     * Delay in milliseconds before each WifiUpdater post, 1100 by default.
     */
    public long delayMillis = 1100;
    public Handler updateHandler;

    public static class WifiCellHandler extends Handler {
        
        /**
         * Held weakly so a queued message does not keep the sensor alive; once the sensor is
         * collected, handleMessage returns without acting.
         */
        public WeakReference<WifiCellSensor> sensorRef;
        
        public WifiCellHandler(WifiCellSensor sensor) {
            sensorRef = new WeakReference<WifiCellSensor>(sensor);
        }

        @Override
        public void handleMessage(Message msg) {

            WifiCellSensor sensor = sensorRef.get();
            if (msg == null || sensor == null)
                return;

            switch (msg.what) {
                case MESSAGE_RESET_LVL1:
                    Log.restricted(WifiCellSensor.class.getName(), "reset lvl1");
                    // restart only a running sensor
                    if (sensor.sensorType == 2) {
                                               sensor.stopMeasuring();
                        sensor.startMeasuring();
                    }
                break;
                case MESSAGE_STOP_WIFI_CELL:
                    // remove pending requests
                    sensor.stopMeasuring();
                    break;
                case MESSAGE_START_WIFI_CELL:
                    sensor.startMeasuring();
                    break;
                case 3:
                case 4:
                    // accepted without action
                    break;
                case MESSAGE_FIRE_WIFI_CELL:
                    // Takes the same lock that publishCellInfo takes; Java monitors are reentrant,
                    // so the nesting does not block.
                    synchronized (sensor.cellInfo) {
                        publishCellInfo(sensor);
                    }
                    break;
                case MESSAGE_QUIT:
                    if (sensor.looper != null) {
                        Log.alwaysWarn(WifiCellSensor.class.getName(), "Wifi Cell-id Sensor Looper quit");
                        sensor.looper.quit();
                    }
                    break;
                default:
                    Log.alwaysError(WifiCellHandler.class.getName(), "Unexpected message!");
                    break;
            }
        }
    };

    // create wifi cell sensor
    public WifiCellSensor(ContextWrapper context, ISensorObserver observer) {
        this.observer = observer;

        this.thread = new Thread(this);
        this.thread.setName("WIFI_CELL_ID_Thread");
        // The thread starts before context and wifiManager are assigned, and handler and
        // updateHandler exist only once run() executes, so start2 returns false until then.
        this.thread.start();

        this.sensorType = 0;
        // -1 marks a missing context
        int state;
        if (context == null) {
            state = -1;
        } else {
            this.context = context;
            state = 1;
        }
        this.sensorType = state;

        if (this.context != null)
            this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.cellInfo = new BeaconScanRecord();
    }

    // publish cell info to the observer and clear it.
    public static void publishCellInfo(WifiCellSensor sensor) {
        synchronized (sensor.cellInfo) {
            // check wifi sensor state (2 means running)
            if (sensor.sensorType == 2) {
                if (sensor.observer != null) {
                    Log.restricted(sensor.getClass().getName(), "Wifi Cell id Meas : " + sensor.cellInfo.toString());
                    sensor.observer.notifyOfNewData(TSENSORTYPE.CELLID, sensor.cellInfo.toBytes());
                }

                // After each publish the record returns to placeholder values, so a later publish
                // without fresh data sends these defaults.
                sensor.cellInfo.timestamp = 0;
                sensor.cellInfo.secured = 0;
                sensor.cellInfo.ssid = "UNKNOWN";
                sensor.cellInfo.bssid = "000000000000";
                sensor.cellInfo.rssi = 0;
                // schedule the next update
                if (sensor.sensorType == 2)
                sensor.updateHandler.postDelayed(new WifiUpdater(sensor), sensor.delayMillis);

            }
        }
    }

    @Override
    public void finalize() {
        this.sensorType = 0;
        this.context = null;
        this.wifiManager = null;
    }

    // start sensor.

    public boolean startMeasuring() {
        // Returning early while running avoids posting a second updater, which would double the
        // publish rate.
        if (sensorType == 2) return true;
        sensorType = 1;
        // This is posted on updateHandler, so stopMeasuring can cancel it.
        updateHandler.postDelayed(new WifiUpdater(this), delayMillis);
        sensorType = 2;
        mode = 0;

        return true;
    }

    // stop sensor.
    public void stopMeasuring() {
        if (handler != null) {
            handler.removeMessages(MESSAGE_FIRE_WIFI_CELL);
            handler.removeMessages(4);
            handler.removeMessages(3);
            handler.removeMessages(MESSAGE_RESET_LVL1);
            handler.removeMessages(MESSAGE_STOP_WIFI_CELL);
        }
        if (updateHandler != null) {
            // Removing every callback with a null token cancels the pending WifiUpdater, which
            // stops the publish cycle.
            updateHandler.removeCallbacksAndMessages(null);
        }
        mode = 1;
        sensorType = 1;

    }

    @Override
    public boolean start2() {
        boolean started = false;
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_START_WIFI_CELL);
            started = true;
        }
        return started;
    }

    @Override
    public void stop2() {
        // Skips queuing a second stop while one is still pending.
        if (handler != null && !handler.hasMessages(MESSAGE_STOP_WIFI_CELL)) {
            handler.sendEmptyMessage(MESSAGE_STOP_WIFI_CELL);
        }

        // wait a little while the sensor is in state 2 or 3
        try {
            // Polls at most 10 times at 20 ms, about 200 ms in all, for sensorType to leave 2 or
            // 3, then returns whether or not it did.
            for (int i = 0; i < 10; i++) {
                if (sensorType != 2 &&
                        sensorType != 3) {
                    break;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
            // stop waiting
        }
    }

    @Override
    // check wifi enabled status.
    public boolean isActive() {
        // Reports whether the wifi radio is enabled, not whether measuring is running; isRunning
        // covers that.
        return wifiManager.isWifiEnabled();
    }

    @Override
    // check sensor running status.
    public boolean isRunning() {
        return (sensorType == 2);
    }

    @Override
    public void pause() {
    }

    @Override
    public void reset() {
        Log.alwaysWarn(WifiCellSensor.class.getName(),
                "Reset Wifi Cell-d sensors from native .....");
        if (handler != null) {
            // Dropping a queued reset before sending a new one merges bursts of reset calls into a
            // single restart.
            handler.removeMessages(MESSAGE_RESET_LVL1);
            handler.sendEmptyMessage(MESSAGE_RESET_LVL1);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void run() {
        // Must come before the Handler constructors, which bind to this thread's looper;
        // Looper.loop() then blocks until MESSAGE_QUIT calls quit.
        Looper.prepare();
        looper = Looper.myLooper();
        updateHandler = new Handler(looper);
        Log.restricted(WifiCellSensor.class.getName(), "Wifi Cell-id Looper.prepare() ");
        handler = new WifiCellHandler(this);
        mode = -1;
        Looper.loop();
    }

    @Override
    public void setConfigParam(SensorConfigParam configParam) {
    }

    @Override
    public void start() {
        Log.alwaysWarn(WifiCellSensor.class.getName(),
                "Starting Wifi Cell-Id sensors from native .....");
        // Passes 0 as the first argument for start, where stop passes 1.
        onStateChanged(0, 0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(WifiCellSensor.class.getName(),
                "Stoping Wifi cell-id sensors from native .....");
        onStateChanged(1, 0);
    }
}
