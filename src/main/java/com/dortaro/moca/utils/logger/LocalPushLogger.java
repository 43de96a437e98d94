/*
 * Turns formatted debug messages into local notifications, but only when a fixed stack frame
 * belongs to the location stats limits enforcer class. MLog installs it for the LocalPush level
 * and forwards locPush to it only while it is the current logger. Setup needs MOCA to be
 * initialized first. Every other logging method is inherited from LogVerbose.
 */
package com.dortaro.moca.utils.logger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.remotepushnotifications.MOCANotificationManager;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class LocalPushLogger extends LogVerbose {

	private final Context context;

	private NotificationManager notificationManager = null;
	private MOCANotificationManager pushManager = null;

	public LocalPushLogger(Context context) {
		this.context = context;

		this.initialize();
	}

	/**
	 * Returns false without touching either field when MOCA is not yet initialized, so both stay
	 * null and locPush can try again later.
	 */
	private boolean initialize() {
		if (!MOCA.initialized())
			return false;

		MOCA.LibContext libCtx = (MOCA.LibContext) MOCA.getLibContext();

		pushManager = new MOCANotificationManager(libCtx);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		return true;
	}

	private boolean isClassAllowed() {
		final StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();

		// The depth is fixed, so it hits the intended caller only through the usual MLog.locPush
		// path; an extra wrapper in between shifts which frame's class is checked.
		final StackTraceElement stelem = stack[5];
		final String className = stelem.getClassName();

		return "com.dortaro.moca.location.LocationStatsLimitsEnforcer".equals(className);
	}

	public void locPush(Integer id, String msg, Object... args) {

		if (!isClassAllowed())
			return;

		// If construction ran before MOCA was ready, the first call after MOCA initializes fills
		// in both managers; until then messages are dropped.
		if ((notificationManager == null || pushManager == null)
				&& !initialize())
			return;

		String s = String.format(msg, args);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(s);

		// use the style for notifications
		Notification notification = pushManager.createNotification(null,
				"Debug", s, s, true, style, "mocaDebug");

		// A null id draws a random int, so each such message usually gets its own notification;
		// reusing an id replaces the notification shown under it.
		if (id == null)
			id = new Random().nextInt();

		notificationManager.notify(id.intValue(), notification);
	}

}
