/*
 * A Runnable that restarts the given sensor's scan each time it runs.
 */
package app.sensor.wificell;

public class ScanRestartTask implements Runnable{
    public final BleSensor2 sensor;

    public ScanRestartTask(BleSensor2 sensor) {
        this.sensor = sensor;
    }

    @Override
    public void run() {
        sensor.restartScan();
    }
}
