/*
 * Arms one exact wake-up alarm that broadcasts to BeaconCheckLostAlarmReceiver intervalMillis
 * after the current wall-clock time. Every call reuses the same PendingIntent, so calling schedule
 * again replaces the pending alarm instead of adding another.
 */
package app.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telmeno.models.BeaconCheckLostAlarmReceiver;

import java.util.Calendar;

public class LostBeaconAlarmScheduler {
    public final PendingIntent alarmIntent;
    public final AlarmManager alarmManager;
    /**
     * 90000 ms is 90 seconds; a new value applies from the next schedule call.
     */
    public int intervalMillis = 90000;

    public LostBeaconAlarmScheduler(Context context) {
        alarmIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, BeaconCheckLostAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void schedule() {
        Calendar cal = Calendar.getInstance();

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + intervalMillis, alarmIntent);
    }
}
