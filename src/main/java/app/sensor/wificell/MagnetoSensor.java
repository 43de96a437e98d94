/*
 * Registers the device's default magnetic-field and gyroscope sensors with a MemsSensor listener
 * and unregisters them again; the constructor starts the sensor's own looper thread. start2 and
 * stop2 do the registering and unregistering and set sensorType and mode, which isRunning and
 * reset read. start and stop go through onStateChanged.
 */
package app.sensor.wificell;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import app.beacon.SensorWorker;

/**
 * Magnetometer and gyroscope sensor registered through a MemsSensor listener.
 */
public class MagnetoSensor extends SensorWorker{
    /**
     * @param context context used to get the sensor service
     * @param listener listener the sensors are registered with
     */
    public MagnetoSensor(
            ContextWrapper context,
            MemsSensor listener) {

        // Each sensor is looked up once; on a device lacking one, its field stays null and start2
        // does not register it.
        this.listener = listener;

        SensorManager magnetoManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        this.magneticSensor = magnetoManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.gyroscope = magnetoManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        this.thread = new Thread(this);
        this.thread.setName("MS_Magneto_Thread");
        this.thread.start();

        this.context = context;
        this.sensorType= 1;
    }

    @Override
    public void finalize() {
        stop2();
    }

    public Sensor magneticSensor;
    public Sensor gyroscope;
    public MemsSensor listener;

    /**
     * sensorType becomes 2 only when a listener is set, and the result is true even when no sensor
     * was registered.
     */
    @Override
    public boolean start2() {
        if (this.listener != null) {
            if (this.magneticSensor != null) this.listener.registerSensor(magneticSensor);
            this.sensorType = 2;
            this.mode = 0;
        }
        if (this.gyroscope != null) {
            this.listener.registerSensor(gyroscope);
            this.mode = 0;
        }

        return true;
    }

    /**
     * Unregisters through the listener's own sensorManager, then marks the sensor stopped with
     * sensorType 1 and mode 1, which reset checks.
     */
    @Override
    public void stop2() {
        if (this.listener != null)
            this.listener.sensorManager.unregisterListener(listener,magneticSensor);
        if (this.gyroscope != null)
            this.listener.sensorManager.unregisterListener(listener,gyroscope);

        this.sensorType= 1;
        this.mode = 1;
    }

    /**
     * Reports only that the sensor service exists, not that either sensor is present on the
     * device.
     */
    @Override
    public boolean isActive() {
        if (context.getSystemService(Context.SENSOR_SERVICE) != null)
            return true;
        else
            return false;
    }

    @Override
    public boolean isRunning() {
        return this.sensorType == 2;
    }

    @Override
    public void pause() {
    }

    /**
     * Stops and starts again through onStateChanged only while running with mode 0, so a stopped
     * sensor stays stopped.
     */
    @Override
    public void reset() {
        if(this.sensorType == 2 && this.mode == 0) {
            onStateChanged(1, 0);
            onStateChanged(0,0);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void run() {
        //Forcefully create a looper for this thread
        Looper.prepare();
        // Mode is set to 1 once the looper exists; start2 later sets it to 0.
        this.looper = Looper.myLooper();
        this.mode = 1;

        Looper.loop();
    }

    @Override
    public void setConfigParam(SensorConfigParam configParam) {
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE powerMode) {
    }

    @Override
    public void start() {
        Log.alwaysWarn(MagnetoSensor.class.getName(), "Starting Mems Magneto sensors from native .....");
        onStateChanged(0,0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(MagnetoSensor.class.getName(), "Stoping Mems Magneto sensors from native .....");
        onStateChanged(1,0);
    }
 }
