/*
 * Shows a multi-language notification as a local system notification, or handles the user's tap on
 * it. The notification text is picked by the device's current language at fire time, and each
 * successful path records a tracking event. OpenUrlAction and ShowHtmlAction also call fire on
 * this class when they need their notification shown first.
 */
package com.dortaro.moca.campaigns.action;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MOCANotification;
import com.dortaro.moca.campaigns.action.content.MultiLanguageNotification;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.ui.util.MOCAUiUtils;
import com.dortaro.moca.utils.SystemInfo;
import com.dortaro.moca.utils.logger.MLog;

public class LocalNotificationAction extends BaseAction {

    private final MultiLanguageNotification notification;

    public LocalNotificationAction(final MultiLanguageNotification notification, final String notificationId, final MOCA.LibContext libContext) {
        super(notificationId, libContext);
        this.notification = notification;
    }

    @Override
    public boolean fire(final FireReason fireReason, final BusEvent projection) {

        final EventTracker eventTracker = libContext.getEventTracker();
        if (eventTracker == null) {
            MLog.e("Event tracker is null. Unable to fire action.");
            return false;
        }

        // After a tap the notification has already been seen. Instead of posting it again, the app
        // is brought to the foreground and the tap is tracked as a displayed action.
        if (fireReason == FireReason.MOCAFiredByNotificationClicked) {

            MOCAUiUtils.bringAppToFront(libContext.getApplication());
            eventTracker.trackActionDisplayed(this, "show_message", null, projection, fireReason, isAutomatedCampaign());
            return true;
        }

        final String systemLanguage = SystemInfo.getLanguage();
        // Null when the notification has no text for the current language. This is reported as an
        // internal error rather than shown.
        final MOCANotification localNotification = notification.notificationForLanguage(systemLanguage);

        if (localNotification == null) {
            eventTracker.trackInternalError("LocalNotificationAction: Unable to launch as notification is null", getActionId());
            return false;
        }

        // When the push service declines to show the notification, fire returns false and nothing
        // is tracked.
        if (!libContext.getRemotePushNotificationsService().showLocalNotification(localNotification)) {
            return false;
        }

        // A shown notification is tracked as a notification action, while the tap path above is
        // tracked as a displayed action.
        eventTracker.trackNotificationAction(this, "show_message", null, projection, fireReason, isAutomatedCampaign());
        return true;
    }

    @Override
    public MOCANotification getLocalNotification() {
        // Resolved again on every call, so the result follows the current system language.
        return notification.notificationForLanguage(SystemInfo.getLanguage());
    }

    @Override
    public String getCaption() {
        return "send local notification";
    }

    @Override
    public Object getContent() {
        return null;
    }
}
