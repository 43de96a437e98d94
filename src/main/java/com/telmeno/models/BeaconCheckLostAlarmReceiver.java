/*
 * Runs when the lost-beacon alarm fires and decides whether the beacon region has been left. It
 * builds a fresh area tracker over the stored area state and expires old areas. On exit it handles
 * the region exit and cancels the alarm. While still inside the region it re-arms an exact,
 * idle-allowed alarm one exit period ahead; otherwise it cancels the alarm.
 */
package com.telmeno.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;

import app.beacon.BeaconAreaStore;
import app.beacon.BeaconController;
import app.beacon.RegionTriggerState;
import app.coverage.WakeUpScanManager;

import java.util.Calendar;

public class BeaconCheckLostAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.writeToLog(getClass().getSimpleName(), "Check beacon lost: ");


        RegionTriggerState areaTracker = new RegionTriggerState(new BeaconAreaStore(context));
        Intent alarmIntent = new Intent(context, BeaconCheckLostAlarmReceiver.class);

        // Request code 1 with an intent for this same receiver gives a matching PendingIntent each
        // time, so rescheduling replaces the pending alarm and cancel removes it.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Unlike BackgroundScanReceiver, the result is ignored here, so the exit check runs even
        // when no area expired.
        areaTracker.expireOldAreas();

        boolean trigExitArea = areaTracker.shouldTriggerExit();
        if (trigExitArea) {
            BeaconController.handleExitMonitoringRegion(context);
            if (mAlarmManager != null && mPendingIntent != null) {
                mAlarmManager.cancel(mPendingIntent);
            }
        } else if (WakeUpScanManager.isInsideBeaconRegion(context)) { // still inside the region: check again after the exit period
            Calendar cal = Calendar.getInstance();
            // The default is 90000 ms (90 s). A stored exit_period_job is in seconds, so 30 gives
            // 30000 ms.
            int exitPeriod = 90000;
            int exitPeriodSet = ((BeaconAreaStore) areaTracker.host).defaultPrefs.getInt("exit_period_job", -1);
            if (exitPeriodSet > -1) {
                exitPeriod = exitPeriodSet * 1000;
            }
            cal.setTimeInMillis(cal.getTimeInMillis() + exitPeriod);
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mPendingIntent);
        } else {
            if (mAlarmManager != null && mPendingIntent != null) {
                mAlarmManager.cancel(mPendingIntent);
            }
        }
    }
}
