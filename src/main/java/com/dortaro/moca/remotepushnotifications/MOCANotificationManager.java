package com.dortaro.moca.remotepushnotifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.core.MOCAContext;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.trackers.ProfileTracker;
import com.dortaro.moca.utils.SystemInfo;
import com.dortaro.moca.utils.logger.MLog;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

/**
 * Provides methods to send notifications to the user.
 */
public class MOCANotificationManager {

    private final MOCAConfig config;
    private final Application application;
    private final ProfileTracker profileTracker;
    /**
     * The fixed prefix and the app name are joined with no separator. A different app name yields
     * a different channel, and this id differs from MOCA_LOCAL_NOTIFICATION_CHANNEL_ID.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.mocaplatform.mocasdk" + SystemInfo.getAppName();
    private int pushIcon;

    public MOCANotificationManager(final MOCAContext mocaContext) {
        application = mocaContext.getApplication();
        config = mocaContext.getConfig();
        profileTracker = mocaContext.getProfileTracker();

        // NotificationChannel exists only from API 26. Older versions go through
        // createNotificationPreOreo, which passes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The app icon is the fallback. It stays in effect when the custom property is missing or
        // cannot be resolved.
        pushIcon = application.getApplicationInfo().icon;
        String customPushIcon = config.getCustomProperty("moca.CUSTOM_PUSH_ICON");
        loadCustomPushIcon(customPushIcon);
    }

    private boolean isInQuietTime() {
        return false;
    }

    private CharSequence getTicker(final String appTitle) {
        String locale = Locale.getDefault().getLanguage();
        if (locale == null) {
            locale = "en";
        }

        switch (locale) {
            case "fr": return "Message du " + appTitle;
            case "es": return "Mensaje de " + appTitle;
            case "ca": return "Missatge de " + appTitle;
            default: return appTitle + " message";
        }
    }

    /**
     * Sets the notification icon from the specified custom property value. It is possible to set a
     * numeric icon identifier or an icon name that has been set in the properties file.
     *
     * @param customIconName the icon identifier or drawable name.
     */
    private void loadCustomPushIcon(final String customIconName) {
        // A numeric value is used as the resource id as is, with no check that the resource
        // exists. Any other value is looked up as a drawable name.
        if (customIconName != null) {
            try {
                // Try interpreting it as a numeric icon ID
                Integer customPushIconID = Integer.parseInt(customIconName);
                pushIcon = customPushIconID;
            } catch (Exception e) {
                // Unable to parse it as a numeric icon ID. Try to load it as a drawable.
                loadFromPropertiesFileOrDefault(customIconName);
            }
        }
    }

    private void loadFromPropertiesFileOrDefault(final String iconName) {
        try {
            // This only warns. The lookup still runs with the quotes in the name, and no drawable
            // name can contain them.
            if (iconName.contains("\"") || iconName.contains("'")) {
                MLog.e("Do not use quotation marks for the icon name in the MOCA.properties file");
            }
            final int icon =
                    application.getResources().getIdentifier(iconName, "drawable", application.getPackageName());
            // getIdentifier returns 0 when nothing matches. The throw is caught below, so pushIcon
            // keeps its previous value.
            if (icon == 0) {
                throw new IllegalArgumentException(
                        "Icon " + iconName + " not found. Make sure the icon name is correct");
            }
            pushIcon = icon;
        } catch (Exception e) {
            MLog.e("Invalid custom icon identifier in %s property. \n %s",
                    "moca.CUSTOM_PUSH_ICON", e.getMessage());
        }
    }

    /**
     * Creates a new notification channel
     */
    private void createNotificationChannel() {
        final NotificationManager systemNotificationManager = getSystemNotificationManager();
        if (systemNotificationManager == null) {
            MLog.e("Cannot create notification channel. Manager not available.");
            return;
        }
        final String channelTitle = SystemInfo.getAppName();
        final String channelDescription = "Channel description";
        final NotificationChannel notificationChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelTitle,
                                        NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);

        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        // Vibration is read from config only when the channel is created. Android keeps an
        // existing channel's vibration settings when the same id is created again, so a later
        // config change won't reach it.
        if (config.isPushVibrateEnabled()) {
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
        }
        systemNotificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Creates a new notification for devices with Oreo or greater
     *
     * @param title the title of the notification
     * @param text the text of the notification
     * @param summary a short summary text
     * @param tag a tag for the notification
     * @param isAutoCancel true if autocancel is enabled, false otherwise
     * @param script the content intent
     * @param dismiss the delete intent, may be null
     * @param extender a notification extender
     * @return the created notification
     */
    private Notification createNotificationOreoOrGreater(final CharSequence title,
                                                         final CharSequence text,
                                                         final CharSequence summary,
                                                         final String tag,
                                                         final boolean isAutoCancel,
                                                         final PendingIntent script,
                                                         final PendingIntent dismiss,
                                                         final NotificationCompat.Style extender) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(application, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSubText(summary);
        builder.setAutoCancel(isAutoCancel);
        builder.setSmallIcon(pushIcon);
        builder.setContentIntent(script);
        builder.setGroup(tag);

        builder.setStyle(extender);

        final Notification notification = builder.build();
        // With null, the builder's own delete intent is left in place. createNotification always
        // passes null here.
        if (dismiss != null) {
            notification.deleteIntent = dismiss;
        }
        return notification;
    }

    /**
     * Creates a new notification for devices with versions prior to Oreo.
     *
     * @param script the content intent
     * @param title the title of the notification
     * @param text the text of the notification
     * @param summary a short summary text
     * @param isAutoCancel true if autocancel is enabled, false otherwise
     * @param extender a notification extender
     * @param tag a tag for the notification
     * @return the created notification
     */
    private Notification createNotificationPreOreo(final PendingIntent script,
                                                   final String title,
                                                   final String text,
                                                   final String summary,
                                                   final boolean isAutoCancel,
                                                   final NotificationCompat.Style extender,
                                                   final String tag) {
        // Before API 26 there is no channel, so sound, vibration and defaults are set on the
        // notification itself.
        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(application, (String) null);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSubText(summary);
        builder.setContentIntent(script);

        builder.setDefaults(6);

        builder.setSound(soundUri);
        builder.setContentInfo(SystemInfo.getAppName());

        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(true);
        builder.setTicker(getTicker(SystemInfo.getAppName()));
        builder.setLocalOnly(false);

        builder.setSortKey(String.valueOf(System.currentTimeMillis()));

        builder.setGroup(tag);
        builder.setStyle(extender);
        builder.setDefaults(2);
        builder.setAutoCancel(isAutoCancel);
        builder.setGroupSummary(true);

        builder.setSmallIcon(pushIcon);

        final Notification notification = builder.build();

        // If vibrate disabled or in quiet time then remove vibrate settings.
        if (!config.isPushVibrateEnabled() || isInQuietTime()) {
            // DEFAULT_VIBRATE is also cleared, so the system default cannot bring vibration back.
            notification.vibrate = null;
            notification.defaults = notification.defaults & (~Notification.DEFAULT_VIBRATE);
        }

        // If sound disabled or in quiet time then remove ringtone settings
        if (!config.isPushSoundEnabled() || isInQuietTime()) {
            notification.sound = null;
            // DEFAULT_SOUND is also cleared, so the system default sound cannot replace the
            // removed ringtone.
            notification.defaults = notification.defaults & (~Notification.DEFAULT_SOUND);
        }

        return notification;
    }

    private NotificationManager getSystemNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Chooses the builder by API level. On API 26 and above the notification gets no delete
     * intent.
     */
    public Notification createNotification(final PendingIntent script,
                                           final String title,
                                           final String text,
                                           final String summary,
                                           final boolean isAutoCancel,
                                           final NotificationCompat.Style extender,
                                           final String tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createNotificationOreoOrGreater(title, text, summary, tag, isAutoCancel, script, null, extender);
        } else {
            return createNotificationPreOreo(script, title, text, summary, isAutoCancel, extender, tag);
        }
    }

    public boolean showLocalNotificationWithExistingAction(final String notificationId,
                                                            final String contentText,
                                                            final String title,
                                                            final boolean isAutoCancel,
                                                            final String tag,
                                                            final NotificationCompat.Style extender,
                                                            final PushMessage pushMessage) {
        // When muted, returns false before any intent, notification or tracking is made.
        if (MOCA.areNotificationsMuted()) {
            MLog.e("Experience Notification with id " +
                           notificationId +
                           " not shown. Notifications are muted in the SDK settings");
            return false;
        }

        final boolean isRemoteAction = pushMessage != null;
        final NotificationManager notificationManager = getSystemNotificationManager();

        if (notificationManager == null) {
            return false;
        }

        final Intent intent = new Intent(application, MOCANotificationTapReceiver.class);
        // The per-id data URI keeps each PendingIntent distinct. With request code 0 and no flags,
        // intents that differ only in extras would share one PendingIntent and carry the first
        // one's extras.
        intent.setData(Uri.parse("intent://moca/action/" + notificationId));
        intent.setAction(PushConstants.ACTION_PUSH_CLICKED);

        if (isRemoteAction) {
            intent.putExtra(PushConstants.MOCA_ACTION_IS_REMOTE, true);
            intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, pushMessage);
        }

        if (notificationId != null) {
            intent.putExtra("com.dortaro.moca.ui.ACTION_ID", notificationId);
        }

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                application, 0, intent, 0);

        // Without a title (a push without a subtitle passes an empty one), the app name shows.
        final String pushTitle = TextUtils.isEmpty(title) ? SystemInfo.getAppName() : title;

        // The tag falls back to "promo" when none is given.
        final Notification notification = createNotification(
                pendingIntent, pushTitle, contentText, null, isAutoCancel, extender, (tag == null) ? "promo" : tag);

        // The notification is keyed by tag notificationId and id 0. Showing the same id again
        // replaces the earlier notification.
        notificationManager.notify(notificationId, 0, notification);

        // Track
        profileTracker.trackPushDisplayed(notificationId);
        return true;
    }

    /**
     * Fires the action of a remote push message.
     *
     * @param pushMessage a push message
     */
    public void showNotificationFromRemotePushAndBroadcast(final PushMessage pushMessage) {

        // A null message or a null action is logged, and nothing is fired.
        if (pushMessage == null) {
            MLog.e("Attempted to show a null PushMessage");
            return;
        }
        // Handle custom action
        final Action action = pushMessage.getAction();

        if (action == null) {
            MLog.e("Attempted to show a notification with null action");
            return;
        }

        // Whatever is shown is decided by the action. This method posts no notification itself.
        action.fire(FireReason.MOCAFiredByRemotePushReceived, new BusEvent("remote-notification-received "));
    }
}
