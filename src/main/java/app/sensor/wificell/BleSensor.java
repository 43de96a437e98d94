/*
 * Base for a BLE scanner whose control runs on its own looper thread. The constructor starts a
 * thread whose run() creates the static ScanHandler. From then on, start2, stop2, pause, resume,
 * reset and quitLooper only post numbered messages, which that thread executes one at a time. Scan
 * results are added to measurementBuffer under its lock, only while sensorType is 2. They are
 * later flushed as bytes to the observer and the batch processor. Subclasses supply the scan
 * filters, the availability check and the scan stop.
 */
package app.sensor.wificell;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;

import app.device.net.RadioController;
import app.beacon.AdvertisementPacket;
import app.beacon.BeaconAdvertisement;
import app.beacon.PacketMarker;
import app.beacon.SensorWorker;
import app.nao.tasks.BleBatchProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// sensorType: -1 broken, 0 disabled, 1 ready, 2 active, 3 working
// mode: -1 none, 0 active, 1 passive
public abstract class BleSensor extends SensorWorker
{

    public enum ScanMode {
        VERY_LOW,
        LOW,
        HIGH
    }

    /**
     * Time of the last restart by message 6, in SystemClock.elapsedRealtime milliseconds.
     */
    public long lastResetTime = 0;
    /**
     * Minimum gap between two restarts by message 6 on Android N and above.
     */
    public long resetIntervalMs= 6000;
    public UuidMap uuidMap;
    public ScanMode scanMode= ScanMode.HIGH;

    public HandlerThread scanThread;
    public Handler scanHandler;
    public BluetoothAdapter bluetoothAdapter;
    public PendingIntent pendingIntent;
    public boolean resetEnabled=true;

    /**
     * Static, so one handler serves every instance, and each new sensor's run() replaces it. It
     * stays null until the looper thread has started, and until then the posting methods do
     * nothing.
     */
    public static ScanHandler handler;


    // variables used to reset scan.
    public long lastMeasurementTime;
    /**
     * Only read once, to seed measurementThresholdMs; later changes to this field do not move the
     * flush threshold.
     */
    public long measurementIntervalMs = 1100;
    public PacketMarker batchProcessor;

    public double measurementThresholdMs = (double) measurementIntervalMs; // in ms. Once this time has passed since the last flush, the buffered measurements are flushed

    /**
     * Wall-clock time of the latest scan result, written by the scan callback.
     */
    public long sessionFlag;

    public long scanStartTime;

    /**
     * Also used as the lock that serialises adding, counting and flushing of measurements across
     * threads.
     */
    public final AdvertisementPacket measurementBuffer;

    public static class ScanHandler extends Handler
    {
        /**
         * A weak reference keeps queued messages from holding the sensor alive; messages arriving
         * after it is collected are dropped.
         */
        public WeakReference<BleSensor> owner;

        public ScanHandler(BleSensor owner) {
            this.owner = new WeakReference<BleSensor>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int sdk = Build.VERSION.SDK_INT;
            if (msg == null )
                return;
            BleSensor sensor = owner.get();
            if (sensor == null)
                return;
            switch (msg.what) {
                case 1:
                    // flushMeasurements locks the same buffer again, which is allowed because Java
                    // monitors are reentrant.
                    synchronized (sensor.measurementBuffer) {
                        if (sensor.measurementBuffer.getAdvertisementCount() > 0) {
                            sensor.flushMeasurements();
                        }
                    }
                    break;
                case 2:
                    sensor.startBle();
                    break;
                case 3:
                    sensor.stopScan2();
                    break;
                case 4:
                    // Location counts as satisfied with no context or below Android M; from M on,
                    // at least one location provider must be on.
                    boolean locationEnabled = sensor.context==null || sdk< Build.VERSION_CODES.M || OsLocSensor.isAnyProviderEnabled(sensor.context);

                    boolean isBluetoothEnable = locationEnabled && sensor.hasBleFeature() && sensor.bluetoothAdapter!=null && sensor.bluetoothAdapter.isEnabled();


                    boolean enabled = locationEnabled &&  isBluetoothEnable;

                    // isAvailable is only asked again when the sensor is not already active.
                    if(enabled && sensor.sensorType != 2)
                    {
                        sensor.isAvailable();
                    }

                    break;
                case 5:
                    sensor.stopBle();
                    break;
                case 6:
                    // A reset only acts while the sensor is running (2 or 3) in active mode 0.
                    if( (sensor.sensorType == 2 ||
                            sensor.sensorType == 3)
                            &&  sensor.mode == 0)
                    {
                        if (sdk >= Build.VERSION_CODES.N && sensor.scanMode != ScanMode.VERY_LOW) {
                            // Restarts of the scan are throttled on Android N and above.

                            long currentRealtimeTime = SystemClock.elapsedRealtime();
                            long timePast = currentRealtimeTime - sensor.lastResetTime;

                            // For example, with a last reset at 10000 ms and now at 14000 ms, 4000
                            // < 6000, so this reset is skipped.
                            if(timePast >= sensor.resetIntervalMs) {
                                sensor.stopBle();
                                sensor.startBle();
                                sensor.lastResetTime = SystemClock.elapsedRealtime();
                            } else
                            {
                                Log.alwaysWarn(sensor.getClass().getSimpleName(), "Reset BLE ignored to prevent reset scan too frequently on Android N ");
                            }

                        } else {
                            // Below N, or in VERY_LOW mode, the reset only turns Bluetooth back on
                            // if it was switched off while started.
                            if ( sensor.started && sensor.bluetoothAdapter != null && !sensor.bluetoothAdapter.isEnabled() )
                            {
                                sensor.startHardware();
                            }
                        }
                    }
                    break;
                case 7:
                    sensor.stopHardware();
                    break;
                case 8:
                    RadioController.enableBluetooth(sensor.context);
                    break;
                case 9:
                    if ( sensor.looper != null)
                    {
                        Log.alwaysWarn(sensor.getClass().getName(), "BLE Sensor Looper quit");
                        // Quitting ends Looper.loop in run(), so the BL_Thread finishes and later
                        // messages are not handled.
                        sensor.looper.quit();
                    }
                    break;
                default:
                    Log.alwaysError(ScanHandler.class.getName(),"Unexpected message!");
            }
        }
    }


    public abstract void configureFilters( List<String> uuids);

    /**
     * The looper thread starts before context and the buffer are set, so handler may still be null
     * for a moment after construction.
     */
    public BleSensor(ContextWrapper context, ISensorObserver observer)
    {
        super();

        this.observer = observer;
        thread = new Thread(this);
        thread.setName("BL_Thread");

        thread.start();


        scanThread = new HandlerThread("Scan result thread");
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());

        sensorType = 0;

        if (context == null)
        {
            sensorType = -1;
        }
        else
        {
            this.context = context;
            sensorType = 1;
        }

        try
        {
            // Any failure getting the adapter is caught and logged, which leaves bluetoothAdapter
            // null; later checks treat that as Bluetooth unavailable.
            final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter != null)
                bluetoothAdapter.isEnabled();

        }
        catch (Exception ex)
        {
            Log.alwaysWarn(getClass().getName(), "Cannot get bluetoothManager !");
        }

        measurementBuffer = new AdvertisementPacket();
    }

    @Override
    public void finalize()
    {

        // Marks the sensor disabled and drops the context when the object is collected.
        sensorType = 0;

        context = null;
    }



    public void addMeasurement(
            String mac,
            int rssi,
            long currentTime,
            byte[] rawTemp) {

        synchronized (measurementBuffer) {

            // Results arriving in any state other than 2 are discarded, not kept for later.
            if (sensorType == 2)
            {
                final BeaconAdvertisement advertisement = new BeaconAdvertisement(
                        currentTime,
                        mac,
                        rawTemp,
                        rssi);
                measurementBuffer.advertisements.add(advertisement);
            }

        }

    }





    public boolean startBle()
    {


        //if already started ..
        if(started)
        {
            // When already started, Bluetooth is switched on again first, retrying up to three
            // times.
            startHardware();
        }

        if (sensorType == 2)
        {
            return true;
        }

        // A disabled sensor is promoted to ready; every state other than 1 is then refused.
        if (sensorType == 0)
        {
            sensorType = 1;
        }

        if(bluetoothAdapter!=null) {
            int state = bluetoothAdapter.getState();
            if (state != BluetoothAdapter.STATE_ON)
                Log.writeToLog(getClass().getName(), "BLE hardware: " + bluetoothAdapter.getState());
        }

        if (sensorType != 1) {
            Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: previous state = " + sensorType);

            return false;
        }

        if (!isAvailable())
        {
            // A failed availability check marks the sensor broken (-1), so later startBle calls
            // are refused until sensorType is reset elsewhere.
            sensorType = -1;
            Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: not available = " + sensorType);
            return false;
        }


        // Success only selects active mode; sensorType is not changed here.
        this.mode = 0;
        return true;
    }


    public void flushMeasurements()   {
        synchronized (measurementBuffer) {
            // Outside state 2 the buffer is left untouched, so its contents wait for a later
            // flush.
            if (sensorType == 2) {

                if (batchProcessor != null) {
                    ((BleBatchProcessor) batchProcessor).notifyOfNewData(measurementBuffer);
                }

                if(observer!=null) {
                    Log.restricted(getClass().getName(), "*************** bleMeas : " + measurementBuffer.getAdvertisementCount());
                    observer.notifyOfNewData(TSENSORTYPE.BLE, measurementBuffer.toBytes());
                }

                // The buffer's own timestamp, not the current time, becomes the reference for the
                // next isMeasurementDue check.
                lastMeasurementTime = measurementBuffer.timestamp;

                measurementBuffer.reset();

            }
        }
    }

    public boolean isMeasurementDue(long currentTime) {
        // Strictly greater: with lastMeasurementTime 1000 and threshold 1100, a result at 2100 is
        // not due, and one at 2101 is.
        return (currentTime - lastMeasurementTime) > measurementThresholdMs;
    }



    @Override
    public boolean isActive()
    {
        // True here means location is required but every provider is off, so the sensor cannot be
        // active.
        boolean enabled = context!=null && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !OsLocSensor.isAnyProviderEnabled(this.context);

        if (enabled)
            return false;


        enabled = hasBleFeature() && bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        return enabled;
    }

    // Posts a start request to the BLE looper
    @Override
    public synchronized boolean start2()
    {
        if (handler != null)
        {
            // A start already queued is not queued twice. The method returns true whether it
            // posted or one was pending, and false while no looper exists.
            if (!handler.hasMessages(2))
                handler.sendEmptyMessage(2);
            return true;
        }

        return false;
    }

    @Override
    public void quitLooper() {
        // Posts a quit only once, even if called repeatedly before the looper handles it.
        if ( handler != null && !handler.hasMessages(9) )
            handler.sendEmptyMessage(9);
    }

    @Override
    synchronized public void stop2()
    {
        if (handler != null && !handler.hasMessages(5))
            handler.sendEmptyMessage(5);

        // wait briefly while the sensor is still running

        for(int i= 0;i < 10 ;i++ ) {
            try {
                if (sensorType != 2 &&
                        sensorType != 3) {
                    break;
                }
                Thread.sleep(20);
            } catch (InterruptedException excp) {
                break;
            }
        }


    }


    public abstract boolean isAvailable();




    public boolean hasBleFeature()
    {
        // Requires a context, a Bluetooth system service and the BLE package feature; a missing
        // context yields false.
        return (this.context != null
                && this.context.getSystemService(Context.BLUETOOTH_SERVICE) != null
                && this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }


    public final void startHardware()
    {
        boolean success = false;
        // Sleeps only after a failed attempt, so three failures block the caller for about 300 ms.
        // An interrupt is printed and the retries go on.
        for (int i = 0; !success && i < 3; i++) {
            success = RadioController.enableBluetooth(context);
            if (!success) {
                Log.alwaysWarn(getClass().getName(), "startSensor(): didnt suceed in start hardware, new try...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public final boolean stopHardware()
    {
        return RadioController.disableBluetooth(context);
    }


    public void stopBle()
    {
        //remove all remaining messages
        if ( handler != null) {
            // Drops queued flush, pause, resume, reset and stop messages, but not start (2) or
            // quit (9). A dropped flush leaves the buffered items in place.
            handler.removeMessages(1);
            handler.removeMessages(4);
            handler.removeMessages(3);
            handler.removeMessages(6);
            handler.removeMessages(5);
        }

        // When nothing is running, the radio is still switched off if the previous mode was
        // passive.
        if (sensorType != 2 &&
                sensorType != 3) {
            Log.alwaysWarn(getClass().getName(), "Cannot stop BLE sensor: previous state = " + sensorType);
            if (lastMode == 1) {
                stopHardware();
            }
            return;
        }



        // The order is scan stop, then radio off, then mode passive (1) and state ready (1).
        stopScan2();
        if (lastMode == 1) {
            stopHardware();
        }
        mode = 1;

        sensorType = 1;

    }

    public abstract void stopScan2();


    @Override
    public void pause() {
        Log.alwaysWarn(getClass().getName(), "Pause Ble sensors .....");
        if (handler != null)     {
            // Replaces any pending pause so only one is queued.
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }



    @Override
    public void reset() {
        Log.alwaysWarn(getClass().getName(), "Reset Ble sensors from native .....");
        // Does nothing while resetEnabled is false. A pending reset is replaced, so repeated calls
        // collapse to one.
        if (handler != null && resetEnabled)     {
            handler.removeMessages(6);
            handler.sendEmptyMessage(6);
        }


    }

    @Override
    public void resume() {
        Log.alwaysWarn(getClass().getName(), "Resume Ble sensors .....");
        if (handler != null)     {
            // Replaces any pending resume so only one availability re-check is queued.
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        }

    }


        public final List<ScanFilter> scanFilters = new ArrayList<>();


    public  boolean started2 = false;


    @Override
    public void run()
    {
        // Runs on BL_Thread: the looper must be prepared before ScanHandler is built, so the
        // handler binds to this thread.
        Looper.prepare();
        looper = Looper.myLooper();
        Log.restricted(getClass().getName(), "BLE Looper.prepare() ");
        handler = new ScanHandler(this);

        // Mode starts as none (-1) until startBle or stopBle sets it.
        mode = -1;
        // Blocks here handling messages until message 9 quits the looper.
        Looper.loop();



    }

}
