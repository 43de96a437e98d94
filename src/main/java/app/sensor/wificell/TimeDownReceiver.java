/*
 * Handles the time-down alarm that BleSensor2.setPowerMode arms: it fetches the BLE sensor from
 * the service's sensor manager, clears its wake-up flag, schedules the time-up restart and
 * restarts the scan immediately.
 */
package app.sensor.wificell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class TimeDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.alwaysWarn(TimeDownReceiver.class.getName(),
                "TimeDownBroadcastReceiver::onReceive ... " + context.getApplicationContext());

        BleSensor2 bleSensor2 = (BleSensor2) NaoServiceManager.getService().getNaoContext()
                .getSensorsManager().bleSensor;

        if (bleSensor2 != null) {
            bleSensor2.wakeupPending = false;
            bleSensor2.scheduleRestart();
            bleSensor2.restartScan();
        }
    }
}
