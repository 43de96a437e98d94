/*
 * Static helpers that set and clear AlarmManager alarms which deliver broadcasts to
 * MOCACoreReceiver, keyed by action string. Each PendingIntent uses request code 0 with the
 * receiver component, so alarms made with the same action share one PendingIntent identity and
 * replace each other. Repeating alarms are inexact, and one-shot alarms are exact. Both kinds run
 * on the elapsed-realtime clock and can wake the device.
 */
package com.dortaro.moca.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.utils.logger.MLog;

public final class AlarmScheduler {

	public static PendingIntent scheduleBroadcastEvery(Context context, String actionOfTheBroadcast, long interval) {
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, MOCACoreReceiver.class);
		intent.setAction(actionOfTheBroadcast);
		PendingIntent pending = android.app.PendingIntent.getBroadcast(
				context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		// With interval 60000, the alarm fires about a minute after now on the boot-relative
		// clock, then roughly each minute, and the system may batch or shift it.
		if (service != null) {
			// Inexact repeating alarm, first trigger after one interval
			service.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pending);
		}
		else {
			MLog.e("Failed to schedule an alarm for " + actionOfTheBroadcast);
			return null;
		}
		return pending;
	}
	
	public static PendingIntent scheduleBroadcastOnce(
			Context context,
			String actionOfTheBroadcast,
			long timeout){
		return scheduleBroadcastOnce(context, actionOfTheBroadcast, null, timeout);
	}
	
	public static PendingIntent scheduleBroadcastOnce(
			Context context,
			String actionOfTheBroadcast,
			Bundle extras,
			long timeout){
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (service == null) {
			MLog.e("❌ Failed to schedule an alarm for " + actionOfTheBroadcast);
			return null;
		}
		
		Intent intent = new Intent(actionOfTheBroadcast);
		intent.setClass(context, MOCACoreReceiver.class);
		if (extras!=null){
			intent.putExtras(extras);
		}
		
		// FLAG_CANCEL_CURRENT voids any earlier PendingIntent for this action before making a new
		// one, so the new extras are used and stale holders can no longer send it.
		PendingIntent pending = android.app.PendingIntent.getBroadcast(
				context, 
				0, 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		long timeInMs = SystemClock.elapsedRealtime() + timeout;
		long diff =  timeInMs - SystemClock.elapsedRealtime();
		MLog.v("Alarm Scheduled with Time difference " + diff);
		
		// One Shot Exact trigger
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// On API 23 and up, this variant lets the alarm fire during Doze idle.
			service.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMs, pending);
		} else{
			service.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMs, pending);
		}

		return pending;
		
	}
	
	public static void cancelBroadcast(Context context, String actionOfTheBroadcast) {
		Intent intent = new Intent(context, MOCACoreReceiver.class);
		intent.setAction(actionOfTheBroadcast);
		// FLAG_UPDATE_CURRENT returns the existing matching PendingIntent or makes one. Cancelling
		// it stops it from being sent, including by an alarm that holds it.
		PendingIntent pending = android.app.PendingIntent.getBroadcast(
				context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		pending.cancel();		
	}
	
	public static void cancelBroadcast(Context context, PendingIntent pending) {
		AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (service != null) {
			// This removes every alarm whose intent matches the given PendingIntent.
			service.cancel(pending);
		}
		else {
			MLog.e("Failed to cancel alarm " + pending.toString());
			return;
		}
		
	}
	
}
