/*
 * Shows one ongoing notification that reports whether the host app is in the foreground or the
 * background, for integration testing. showApplicationStateStickyNotification must run first: it
 * gets the NotificationManager, registers this object with the SDK's AppObserver and posts the
 * first text. Until that happens, both state callbacks return without doing anything. After it,
 * onEnterForeground and onEnterBackground rewrite the text on the same stored builder and post it
 * again under one fixed id. Each update therefore replaces the previous notification instead of
 * adding a new one.
 */
package com.dortaro.moca.debug;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.R;
import com.dortaro.moca.stateobservers.AppObserver;
import com.dortaro.moca.utils.logger.MLog;

import androidx.core.app.NotificationCompat;

public class IntegrationTestingUtils implements AppObserver.Listener {

    /**
     * Every notify call in this class uses this one id, so each post replaces the notification
     * already shown.
     */
    private static final int STICKY_APP_STATE_NOTIFICATION_ID = 6709243;
    private static final String TESTING_CHANNEL_ID = "com.mocaplatform.sdk.testing";
    private static final String DEBUG_CHANNEL_NAME = "MOCA SDK debug notifications";
    private static final String APP_STATE_TITLE = "App State: ";

    /**
     * Both fields stay null until showApplicationStateStickyNotification gets past its checks, and
     * the state callbacks test them to skip work before that.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder appStateNotificationBuilder;

    /**
     * Create testing notification channel. Only API 26 and over have notification channels.
     */
    private void createNotificationChannel() {
        // This runs every time a builder is created, and NotificationManager treats a channel id
        // that already exists as that existing channel, not as a new one.
        NotificationChannel notificationChannel = new NotificationChannel(TESTING_CHANNEL_ID,
                DEBUG_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableVibration(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Create test notification builder. Make it sticky as it should always be visible.
     */
    private NotificationCompat.Builder createStickyNotification(Context context, String contextText) {
        // Notification channels only exist from API 26; below that level NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, TESTING_CHANNEL_ID);
        notificationBuilder.setContentText(APP_STATE_TITLE + contextText);
        notificationBuilder.setSmallIcon(R.drawable.ic_moca_logo);
        // An ongoing notification can't be swiped away by the user, so the state line stays
        // visible.
        notificationBuilder.setOngoing(true);

        return notificationBuilder;
    }

    private NotificationManager getNotificationManager(final Context context) {
        // The Class-based getSystemService overload only exists from API 23, which is why the
        // public entry point returns early below that level.
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * Show sticky notification to debug when application went to background state and how long
     * it was in foreground.
     *
     * @param timeInForegroundTillOnStop Session length in milliseconds.
     */
    @Override
    public void onEnterBackground(final long timeInForegroundTillOnStop) {

        if (appStateNotificationBuilder == null || notificationManager == null) {
            return;
        }

        // The milliseconds are converted with integer division, so 125400 ms is shown as "125s".
        appStateNotificationBuilder.setContentText(APP_STATE_TITLE +
                "Background. " + "(session length: " + (timeInForegroundTillOnStop / 1000L) + "s)");

        notificationManager.notify(STICKY_APP_STATE_NOTIFICATION_ID,
                appStateNotificationBuilder.build());
    }

    /**
     * Show sticky notification to debug when application went to foreground state.
     */
    @Override
    public void onEnterForeground() {

        if (appStateNotificationBuilder == null || notificationManager == null) {
            return;
        }

        appStateNotificationBuilder.setContentText(APP_STATE_TITLE + "Foreground");

        notificationManager.notify(STICKY_APP_STATE_NOTIFICATION_ID,
                appStateNotificationBuilder.build());
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    /**
     * Display sticky notification that shows application state.
     *
     * @param context To be used from the application context.
     */
    public void showApplicationStateStickyNotification(final Context context) {

        // The SDK must be initialized because the AppObserver is read from its library context
        // below.
        if (!MOCA.initialized()) {
            MLog.e("Cannot show application state sticky notification " +
                    "MOCA SDK has not been initialized.");
            return;
        }

        // Only supported on API 23 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        notificationManager = getNotificationManager(context);

        AppObserver appObserver = ((MOCA.LibContext) MOCA.getLibContext()).getAppObserver();
        // After this registration, AppObserver calls onEnterForeground and onEnterBackground on
        // this object. The notification manager is already set above, but the builder is only
        // assigned a few lines later.
        appObserver.registerListener(this);

        // "(first init)" marks the text of the first post, before any state change has been
        // reported.
        String appState = appObserver.isApplicationInForeground() ?
                "Foreground (first init)" : "Background (first init)";

        appStateNotificationBuilder = createStickyNotification(context, appState);
        notificationManager.notify(STICKY_APP_STATE_NOTIFICATION_ID,
                appStateNotificationBuilder.build());
    }
}
