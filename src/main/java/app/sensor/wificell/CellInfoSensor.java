/*
 * Polls the TelephonyManager for cell info on its own looper thread and passes snapshots to the
 * observer. The constructor starts that thread. Its run creates updateHandler and the static
 * CellHandler, and start2, stop2 and reset reach the thread only through messages 2, 5 and 6.
 * scheduleCollect posts a CellInfoCollector and sets sensorType to 2, which keeps collectors
 * rescheduling; stopPolling clears updateHandler and drops sensorType to 1.
 */
package app.sensor.wificell;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import app.beacon.CellSnapshot;
import app.beacon.CellSnapshotList;
import app.beacon.SensorWorker;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sensor reporting cell information collected through the TelephonyManager.
 */

public class CellInfoSensor extends SensorWorker {
    /**
     * Static, so it points at the handler created by the most recently started sensor thread; it
     * stays null until run sets it.
     */
    public static CellHandler handler;

    /**
     * Sends the buffer as bytes only while sensorType is 2 and an observer is set, then clears the
     * cells; while the sensor is not running, the cells are kept.
     */
    public static void notifyObserver(CellInfoSensor sensor) {

        CellSnapshotList buffer = sensor.cellBuffer;
        synchronized (buffer) {

            if(sensor.sensorType == 2) {
                if (sensor.observer != null) {
                    String name = sensor.getClass().getName();
                    sensor.cellBuffer.toString();
                    Log.restricted(name, "");
                    sensor.observer.notifyOfNewData(TSENSORTYPE.CELLINFO, sensor.cellBuffer.toBytes());
                }

                List<CellSnapshot> cells = buffer.cells;
                if (cells != null) {
                    buffer.cells.clear();
                }
            }
        }
    }

    /**
     * CellInfoSensor class wraps registering Cell Info data collected from phone
     * @param context reference to android context
     * @param observer reference to parent object as observer
     */
    public CellInfoSensor(ContextWrapper context, ISensorObserver observer) {
        this.observer = observer;
        thread = new Thread(this);
        thread.setName("CELL_INFO_ID_Thread");
        thread.start();

        this.sensorType= 0;

        // sensorType ends as 1 with a context and -1 without one; without a context, telephony
        // stays null.
        if (context != null) {
            this.context = context;
            this.sensorType= 1;
        } else {
            this.sensorType= -1;
        }
         this.telephony = context == null ? null : (TelephonyManager)
            this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.cellBuffer = new CellSnapshotList();
    }

    @Override
    public void finalize() {
        // Just make sure this object is de-initialized.
        this.sensorType= 0;
        context = null;
        telephony = null;
    }

    /**
     * Returns early when polling already runs, so a second start message does not begin a second
     * collector chain; otherwise the first collection comes pollIntervalMs (5000 ms by default)
     * later, not at once.
     */
    public boolean scheduleCollect() {
        if (this.sensorType == 2)
            return true;

        this.sensorType= 1;
        // Posted on updateHandler, so stopPolling can cancel it.
        updateHandler.postDelayed(
            new CellInfoCollector(this),
            pollIntervalMs);
        this.sensorType= 2;
        this.mode = 0;
        return true;
    }

    /**
     * Removes the posted collector, so polling started again runs as one chain.
     */
    public void stopPolling() {
        // Messages 2 and 7 are left queued; the others are dropped, so no stale report, stop or
        // reset runs after polling ends.
        if (CellInfoSensor.handler != null) {
            CellInfoSensor.handler.removeMessages(1);
            CellInfoSensor.handler.removeMessages(4);
            CellInfoSensor.handler.removeMessages(3);
            CellInfoSensor.handler.removeMessages(6);
            CellInfoSensor.handler.removeMessages(5);
        }
        if (updateHandler != null) {
            // A null token removes every callback on updateHandler, including the next
            // CellInfoCollector already posted.
            updateHandler.removeCallbacksAndMessages(null);
        }
        this.mode = 1;
        // Leaving sensorType 2 is what ends the wait loop in stop2.
        this.sensorType= 1;
    }

    /**
     * Returns false when run has not yet created the handler; in that case no start is queued.
     */
    @Override
    public boolean start2() {
        if (CellInfoSensor.handler != null) {
            CellInfoSensor.handler.sendEmptyMessage(2);
            return true;
        }
        return false;
    }

    /**
     * Queues message 5 unless one is already waiting, then checks sensorType every 20 ms and
     * returns early once it is neither 2 nor 3, or on interrupt; after the limit it returns
     * whether or not polling stopped.
     */
    @Override
    public void stop2() {
        if (CellInfoSensor.handler != null &&
                !CellInfoSensor.handler.hasMessages(5)) {
            CellInfoSensor.handler.sendEmptyMessage(5);
        }

        // wait up to 10 x 20 ms for the polling to stop
        for (int i=0; i<10; ++i) {
            try {
                if (this.sensorType == 2 || this.sensorType == 3) {
                    Thread.sleep(20);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public boolean isActive() {
        return (telephony.getSimState() == TelephonyManager.SIM_STATE_READY);
    }

    @Override
    public boolean isRunning() {
        return this.sensorType == 2;
    }

    @Override
    public void pause() {
    }

    @Override
    public void reset() {
        Log.alwaysWarn(CellInfoSensor.class.getName(), "Reset Wifi Cell-d sensors from native .....");

        // Replacing any queued message 6 keeps one reset pending; the looper restarts polling only
        // if sensorType is 2.
        if (CellInfoSensor.handler != null) {
            CellInfoSensor.handler.removeMessages(6);
            CellInfoSensor.handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void resume() {
    }

    /**
     * Runs on the sensor's own thread: looper and updateHandler are bound to it, and the static
     * handler is published before Looper.loop blocks until message 7 quits it.
     */
    @Override
    public void run() {
        Looper.prepare();
        this.looper = Looper.myLooper();
        this.updateHandler = new Handler(this.looper);
        Log.restricted(CellInfoSensor.class.getName(), "Wifi Cell-id Looper.prepare() ");
        CellInfoSensor.handler = new CellHandler(this);
        this.mode = -1;

        Looper.loop();
    }

    @Override
    public void start() {
        Log.alwaysWarn(CellInfoSensor.class.getName(), "Starting Wifi Cell-Id sensors from native .....");
        onStateChanged(0,0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(CellInfoSensor.class.getName(), "Stoping Wifi cell-id sensors from native .....");
        onStateChanged(1,0);
    }

    /**
     * Holds the sensor weakly, so messages that arrive after the sensor has been collected are
     * ignored.
     */
    public static class CellHandler extends Handler {

        public WeakReference<CellInfoSensor> sensorRef;

        public CellHandler(CellInfoSensor sensor) {
            sensorRef = new WeakReference(sensor);
        }

        @Override
        public void handleMessage(Message msg) {
            CellInfoSensor sensor = sensorRef.get();
            if (msg==null || sensor==null)
                return;

            switch (msg.what) {
                case 6: // reset
                    Log.restricted(CellInfoSensor.class.getName(), "reset lvl1");
                    if(sensor.sensorType != 2)
                        break;
                    sensor.stopPolling();
                    sensor.scheduleCollect();
                    break;
                case 1: // report collected cells
                    synchronized (sensor.cellBuffer) {
                        sensor.notifyObserver(sensor);
                    }
                    break;
                case 2: // start collecting
                    sensor.scheduleCollect();
                    break;
                case 5: // stop collecting
                    sensor.stopPolling();
                    break;
                case 7: // quit the looper
                    if (sensor.looper != null) {
                        Log.alwaysWarn(CellInfoSensor.class.getName(), "Wifi Cell-id Sensor Looper quit");
                        sensor.looper.quit();
                    }
                    break;
                // Messages 3 and 4 are accepted and ignored, so they do not reach the
                // unexpected-message log.
                case 3:
                case 4:
                break;
                default:
                    Log.alwaysError(CellHandler.class.getName(),"Unexpected message!");
            }
        }
    }

    public TelephonyManager telephony;

    public final CellSnapshotList cellBuffer;

    /**
     * Delay between collections in milliseconds, read by scheduleCollect and by each collector
     * when it reschedules.
     */
    public long pollIntervalMs = 5000;

    public Handler updateHandler;

}
