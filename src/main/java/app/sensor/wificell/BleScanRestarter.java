/*
 * Delayed task that, when a BleSensor2 wake-up is still pending, clears the flag, schedules the
 * time-up restart and, from Android N, restarts scanning.
 */
package app.sensor.wificell;

import android.os.Build;

public class BleScanRestarter implements Runnable {

    public final BleSensor2 sensor;

    public BleScanRestarter(BleSensor2 sensor) { this.sensor = sensor; }

    @Override
    public void run() {
        if (sensor.wakeupPending) {
            sensor.wakeupPending = false;
            sensor.scheduleRestart();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensor.restartScan();
            }

        }
    }

}
