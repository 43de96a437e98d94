/*
 * Takes in remote pushes from FCM and GCM, filters them, and acts on them, and also keeps the push
 * token and handles taps on the notifications it shows. The static entry points look up the shared
 * instance from the library context. handleFcmMessage and handleGcmMessage check that the service
 * runs, that a token is registered and that the sender matches the config. processMessage then
 * drops duplicates, expired pushes and foreign segments before running a command, a custom action
 * or showing a notification. For the token, startGcm sets the running and waiting flags;
 * saveOrRefreshPushToken reuses a cached token or asks Firebase, and updateRemotePushToken stores
 * the result on the Instance and uploads it when it changed.
 */
package com.dortaro.moca.remotepushnotifications;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.action.content.MOCANotification;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.PlayServicesUtils;
import com.dortaro.moca.utils.logger.MLog;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * Wrapper for the Firebase push messaging service
 */
public class RemotePushNotificationsService implements PushConstants {

    /**
     * Remembers recently seen canonical push IDs; its load from preferences starts in the
     * constructor, and lookups wait until that load finishes.
     */
    private final PushStore pushStore;
    private final MOCANotificationManager notificationManager;
    /**
     * Set by startGcm and cleared by stopGcm; message handling, token refresh and token upload all
     * return early while it is false.
     */
    private boolean remoteNotificationsServiceRunning = false;
    /**
     * True only while stopGcm is calling stopService; startGcm refuses to start during that
     * window.
     */
    private boolean fUnregistering = false;
    private boolean waitingForPushTokenAfterRequested = false;
    private final MOCA.LibContext libContext;
    /**
     * Last token and provider passed to updateRemotePushToken. They are kept even when the service
     * is stopped, and saveOrRefreshPushToken re-sends them instead of asking Firebase again.
     */
    private String pushToken;
    private String pushNotificationsProvider;

    public RemotePushNotificationsService(final MOCA.LibContext libContext) {
        this.libContext = libContext;
        pushStore = new PushStore();
        pushStore.loadSilent(); // async
        notificationManager = new MOCANotificationManager(libContext);
    }

    private boolean acceptSegment(final String segmentId) {
        return libContext.getSegmentService().acceptSegmentId(segmentId);
    }

    /**
     * Checks run in this order: null sender, service running, a token in the profile, sender equal
     * to the configured GCM sender, and non-null data. Each failure drops the message.
     */
    private void handleFcmMessage(final RemoteMessage message) {
        final String senderId = message.getFrom();
        MLog.d("FCM Message sender id: " + senderId);
        if(senderId == null) {
            MLog.e("Received a FCM message with null senderId. Ignore and continue");
            return;
        }

        // A message arriving while the service is stopped is dropped without any log entry.
        if (!this.remoteNotificationsServiceRunning) {
            return;
        }

        if (libContext.getInstance().getProfile().getPushToken() == null) {
            MLog.e("Received intent from GCM without registering.");
            return;
        }

        if (!senderId.equals(libContext.getConfig().getGcmSender())) {
            MLog.i("Ignoring FCM Message from sender: %s", senderId);
            return;
        }
        final Map<String, String> data = message.getData();
        if(data == null) {
            MLog.e("Received FCM Message with null data.");
            return;
        }
        // The FCM data map is copied into a Bundle by PushMessage, so from here on FCM and GCM
        // messages take the same path.
        processMessage(new PushMessage(data, libContext));
    }

    /**
     * Static entry point used when no service reference is at hand. It does nothing, apart from
     * logging, if the SDK is not initialized or has no push service.
     */
    public static void handleIncomingFcmMessage(final RemoteMessage message) {
        if (!MOCA.initialized()) {
            MLog.e("Can't handle incoming FCM message, MOCA SDK is not running");
            return;
        }
        final RemotePushNotificationsService remotePushNotificationsService
                = MOCA.getLibContext().getRemotePushNotificationsService();
        if (remotePushNotificationsService == null) {
            MLog.e("Can't handle incoming remote notification, MOCA PushManager not available");
            return;
        }
        remotePushNotificationsService.handleFcmMessage(message);
    }


    public static void handleIncomingGcmMessage(final Bundle extras) {
        if (!MOCA.initialized()) {
            MLog.e("Can't handle incoming remote notification, MOCA SDK is not running");
            return;
        }
        final RemotePushNotificationsService remotePushNotificationsService
                = MOCA.getLibContext().getRemotePushNotificationsService();
        if (remotePushNotificationsService == null) {
            MLog.e("Can't handle incoming remote notification, PushManager not available");
            return;
        }
        remotePushNotificationsService.handleGcmMessage(extras);
    }

    /**
     * @return true if binary for GCM are available, false otherwise
     */
    private static boolean hasGcmLibraries(final Context applicationContext) {
        if (!PlayServicesUtils.isGCMDependencyAvailable(applicationContext)) {
            MLog.e("Google Play services for GCM is unavailable.");
            return false;
        }

        // Check if GCM service is too old.
        try {
            final String googlePlayServicesPackage = "com.google.android.gms";
            final PackageInfo packageInfo = applicationContext.getPackageManager()
                    .getPackageInfo(googlePlayServicesPackage, 0);
            // Play services with a versionCode below 8300000 are rejected, which the log reports
            // as older than GCM 8.3.
            if (packageInfo.versionCode < 8300000) {
                MLog.e("Google Play services GCM version is too old. GCM 8.3+ " +
                        "is required (found %s)", packageInfo.versionName);
                return false;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            MLog.e("GCM not available. Package com.google.android.gms not found", e);
            return false;
        }
        return true;
    }

    private static boolean hasGcmSenderId() {
        final String senderId = MOCA.getConfig().getGcmSender();
        // A sender made only of whitespace, such as "  ", counts as unset.
        if (senderId == null || senderId.trim().length() == 0) {
            MLog.e("Remote Push Service is active in the configuration, but " +
                    "the GCM Sender ID has not been set.");
            return false;
        }
        return true;
    }

    /**
     * Check if binaries and data available, required to access GCM service.
     * @return True if GCM Libs are OK and Sender is set, false otherwise.
     */
    public static boolean isGcmAvailable(final Context applicationContext) {
        try {
            // The sender ID is checked only once the libraries pass, and any unexpected exception
            // during either check yields false.
            return hasGcmLibraries(applicationContext) && hasGcmSenderId();
        } catch (Exception ex) {
            MLog.e("Unable to determine GCM availability. Assuming false.", ex.getMessage());
            return false;
        }
    }

    /**
     * @return True if passed ID is null, empty or was never seen before.
     */
    private boolean isUniqueCanonicalId(final String canonicalId) {
        // Null or empty IDs bypass the store, so they are never treated as duplicates and are
        // never recorded.
        return canonicalId == null || canonicalId.isEmpty() || pushStore.isUniqueCanonicalId(canonicalId);
    }

    private void onFirebaseGetInstanceIdCompleted(final Task<InstanceIdResult> task) {
        // The task result is processed on AsyncTask's executor rather than on the thread that
        // delivered the completion.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // On failure or a null result the waiting flag is cleared, so getPushStatus stops
                // reporting enabled while there is no token.
                if (!task.isSuccessful()) {
                    MLog.e("Firebase get Instance ID failed ", task.getException());
                    waitingForPushTokenAfterRequested = false;
                    return;
                }
                final InstanceIdResult result = task.getResult();
                if(result == null) {
                    MLog.e("Unable to parse token from Firebase task. Result is null.");
                    waitingForPushTokenAfterRequested = false;
                    return;
                }
                final String firebaseToken = result.getToken();
                MLog.d("Firebase token: " + firebaseToken);
                updateRemotePushToken(firebaseToken, "FCM");
            }
        });
    }

    private void processMessage(final PushMessage message) {
        // The duplicate check records the ID before the expiry and segment checks run, so an
        // expired or off-segment push is still remembered as seen.
        if (!isUniqueCanonicalId(message.getMOCANotificationId())) {
            MLog.i("Received a duplicate push with canonical ID: %s. Ignoring.", message.getMOCANotificationId());
            return;
        }
        if (message.isExpired()) {
            MLog.d("Received expired push message, ignoring.");
            return;
        }
        if (!acceptSegment(message.getSegmentId())) {
            MLog.v("Skipping message for segment %s", message.getSegmentId());
            return;
        }
        // Routing precedence: a command key wins over a custom action; anything else is shown as a
        // notification and broadcast.
        if (message.isCommand()) {
            libContext.getAdmin().executeCommand(message.getCommand());
        } else if (message.isCustomAction()) {
            libContext.getJourneyManager().handleActionFromRemotePushReceived(message.getAction());
        } else {
            notificationManager.showNotificationFromRemotePushAndBroadcast(message);
        }
    }

    private void requestFirebasePushToken() {
        MLog.d("PushManager: refreshing push token with FirebaseMessaging");
        // The request is asynchronous; the token arrives later through
        // onFirebaseGetInstanceIdCompleted, not from this call.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> results) {
                        onFirebaseGetInstanceIdCompleted(results);
                    }
                });
    }

    /**
     * Get the user's push notification status.
     * @return The user's push notification status.
     */
    public String getPushStatus() {
        final Instance instance = libContext.getInstance();
        // Reports "enabled" while the service runs and either a token is stored or startGcm is
        // still waiting for one. The wait flag is cleared once the token request ends.
        final boolean hasToken = isGcmRunning() && (instance.hasPushToken()
                || waitingForPushTokenAfterRequested);
        return hasToken ? "enabled" : "disabled";
    }

    /**
     * @return Firebase token obtained with last call to
     *         {@link RemotePushNotificationsService#updateRemotePushToken(String, String)}
     *         or null if never obtained or refreshed from Firebase.
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * @param extras A data bundle
     */
    public void handleGcmMessage(Bundle extras) {
        // Unlike the FCM path, the running flag is checked before anything else, and the sender
        // comes from the "from" extra.
        if (!this.remoteNotificationsServiceRunning) {
            return;
        }
        if (libContext.getInstance().getProfile().getPushToken() == null) {
            MLog.e("Received intent from GCM without registering.");
            return;
        }

        if (extras == null) {
            MLog.e("Received intent from GCM without data.");
            return;
        }

        final String senderId = extras.getString("from");
        if (senderId == null) {
            MLog.e("Received a push notification with null Sender Id. Rejecting message.");
            return;
        }

        if (!senderId.equals(libContext.getConfig().getGcmSender())) {
            MLog.i("Ignoring GCM message from sender: %s", senderId);
            return;
        }

        String messageType = extras.getString("message_type");
        // A "deleted_messages" notice only reports how many pending messages the server dropped;
        // it is logged and never processed as a push.
        if ("deleted_messages".equals(messageType)) {
            MLog.i("GCM deleted %s pending messages.",
                    extras.getString("total_deleted"));
            return;
        }

        processMessage(new PushMessage(extras, libContext));
    }

    /**
     * Handle a tap or click on the notification message.
     * @param extras Bundle containing MOCA extras for the click.
     */
    public void handleMessageClicked(Bundle extras) {
        MLog.d("Handle push notification clicked");
        if (extras == null) {
            MLog.w("Clicked message is null");
            return;
        }
        final EventTracker eventTracker = libContext.getEventTracker();
        // The open is tracked as soon as non-null extras arrive, before it is known whether any
        // action will handle it.
        eventTracker.trackPush(true, null, true, libContext.getApplicationState());
        libContext.getProfileTracker().trackPushOpened(null);

        final String mocaId = extras.getString("com.dortaro.moca.ui.ACTION_ID");
        final JourneyManager journeyManager = libContext.getJourneyManager();

        boolean isActionHandled = false;
        // Remote clicks use the PushMessage stored as a parcelable in the extras. Local clicks
        // look up the action by its ID. A missing parcel leaves the flag false, and the app is
        // simply opened.
        if(extras.getBoolean("com.moca.push.IS_REMOTE_ACTION")) {
            // Test & perform remotely configured action, "Custom action".
            PushMessage pushMessage = extras.getParcelable("com.moca.push.EXTRA_PUSH_MESSAGE");
            if(pushMessage != null) {
                isActionHandled = journeyManager.handleActionFromClickedRemoteNotification(pushMessage.getAction());
            }
        } else {
            isActionHandled = journeyManager.handleActionFromClickedLocalNotification(mocaId);
        }
        // Fallback when no action ran: start the app's launcher activity. If the package has none,
        // the click does nothing more.
        if (!isActionHandled) {
            // Just open the application
            Application applicationContext = libContext.getApplication();
            Intent launchIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            if (launchIntent != null) {
                applicationContext.startActivity(launchIntent);
            }
        }
    }

    public void handleMessageDismissed(Bundle extras) {
    }

    public boolean isGcmRunning() {
        return remoteNotificationsServiceRunning;
    }

    public void saveOrRefreshPushToken() {
        // Does nothing while the service is stopped. Otherwise it ends in one of four ways: GCM
        // unavailable clears the wait flag; a cached token is re-sent; Firebase is asked; or the
        // config disables the request and the wait flag is cleared.
        if (!this.remoteNotificationsServiceRunning) {
            return;
        }
        MLog.d("PushManager: refresh or save Push token");
        if (!isGcmAvailable(libContext.getApplication())) {
            waitingForPushTokenAfterRequested = false;
            return;
        }
        if (pushToken != null) {
            // updateRemotePushToken uploads only when the Instance reports the token changed, so
            // re-sending an unchanged token causes no upload.
            updateRemotePushToken(pushToken, pushNotificationsProvider);
            return;
        }
        // The "requestFirebasePushToken" config flag defaults to true. When it is false, a token
        // only comes in through a direct call to updateRemotePushToken.
        if(MOCA.getConfig().getBool("requestFirebasePushToken", true)) {
            requestFirebasePushToken();
        } else {
            waitingForPushTokenAfterRequested = false;
        }
    }

    /**
     * Show a local notification for the given notification descriptor.
     *
     * @param nc Descriptor for a notification.
     * @return False if the notification has no body, true otherwise.
     */
    public boolean showLocalNotification(MOCANotification nc) {
        final String message = nc.getBody();
        // A notification without a body is not shown at all, and the caller gets false.
        if (message == null) {
            return false;
        }
        MOCANotificationManager notificationManager = this.notificationManager;
        String mocaId = nc.getActionId();
        String subtitle = nc.getSubtitle();
        NotificationCompat.BigTextStyle bodyDescriptor = new NotificationCompat.BigTextStyle();
        bodyDescriptor.bigText(message);
        // Local notifications always play a sound, use the "msg" command and a big-text style, and
        // carry any attached remote push message.
        notificationManager.showLocalNotificationWithExistingAction(
                mocaId, message, subtitle, true, "msg",
                bodyDescriptor, nc.getRemotePushMessage());
        return true;
    }

    public void showLocalNotificationWithExistingAction(
            String mocaId, String message, boolean playSound, String cmd, NotificationCompat.Style bodyDescriptor) {
        // This shorter form shows no subtitle and attaches no push message.
        this.notificationManager.showLocalNotificationWithExistingAction(mocaId, message, null, playSound, cmd, bodyDescriptor, null);
    }

    /**
     * Start the Push notification service. This can be called even if Push notifications
     * are disabled; this is the starting the service, not registering for push notifications.
     */
    public void startGcm() {
        // Repeated calls do nothing while running. Start is refused only while stopGcm is
        // stopping the service.
        if (this.remoteNotificationsServiceRunning) {
            return;
        }
        if (this.fUnregistering) {
            MLog.w("Can't start Push Service, service shutdown is in progress. Try again later.");
            return;
        }
        // The wait flag makes getPushStatus report enabled until the token request ends.
        // saveOrRefreshPushToken may clear it before this method returns.
        this.waitingForPushTokenAfterRequested = true;
        this.remoteNotificationsServiceRunning = true;
        saveOrRefreshPushToken();
    }

    /**
     * Stop a Push Notification service.
     */
    public void stopGcm() {
        // The service and the running flag are stopped and cleared on every call.
        if (!this.fUnregistering) {
            // The flag is held only around stopService, so startGcm can be refused only during
            // that call.
            this.fUnregistering = true;
            Context context = this.libContext.getApplication();
            Intent intent = new Intent(context, PushService.class);
            context.stopService(intent);
            this.fUnregistering = false;
        }
        // Runs on every call, so the service is marked stopped even if another stop was in
        // progress.
        this.remoteNotificationsServiceRunning = false;
    }

    /*
     * Update the token for remote push registration and upload it
     * to the cloud if it changed.
     *
     * @param token Push token as received from the push provider
     * @param pushNotificationsProvider Name of the push provider
     */
    public void updateRemotePushToken(String token, String pushNotificationsProvider) {
        // Token and provider are stored before the running check, so a token that arrives while
        // stopped is kept for the next saveOrRefreshPushToken.
        this.pushToken = token;
        this.pushNotificationsProvider = pushNotificationsProvider;
        if (!this.remoteNotificationsServiceRunning) {
            MLog.e("Cannot update push token. Service is not running");
            return;
        }
        final Instance instance = this.libContext.getInstance();
        // The Instance's boolean decides whether anything is uploaded; a null token that counts as
        // a change removes the registration from the cloud.
        if(instance.setPushToken(token, "GCM")) {
            if (token == null) {
                MLog.d("Deleting token from MOCA Cloud");
            } else {
                MLog.d("Uploading changed push registration to cloud.");
            }
            instance.uploadAsync();
        }
        // Reached only while the service runs; the early return above leaves the wait flag
        // untouched.
        this.waitingForPushTokenAfterRequested = false;
    }

}
