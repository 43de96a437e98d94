/*
 * Times how long each activity stays on screen and reports the total through the event tracker.
 * The tracker is registered with the app observer, which sends each resumed activity to
 * setCurrentScreen. There startScreenTracking decides whether to begin, rename, resume or replace
 * the single current TrackedScreen, and a "screen_open" bus event is published only when it
 * returns true. Replacing a screen or going to background runs stopTrackAndStartOver, which
 * finishes the current screen and passes it to trackScreenTime for reporting. Each foreground
 * entry schedules a delayed check on a background thread that logs an error if tracking has never
 * started, and optional Toast messages posted to the main thread echo each step.
 */
package com.dortaro.moca.stateobservers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;


import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScreenTimeTracker implements AppObserver.Listener {

    /**
     * Held weakly so the tracker does not keep the Context alive; once it is collected, debug
     * toasts are skipped with an error log.
     */
    private final WeakReference<Context> appContext;
    private final EventTracker eventTracker;
    /**
     * The one screen being timed; null before the first tracking and again after the app goes to
     * background.
     */
    private TrackedScreen currentlyActiveScreen ;
    /**
     * Set to true by the first accepted screen and never cleared here, so background handling and
     * the foreground check act only after tracking has begun once.
     */
    private boolean firstTrackingStarted = false ;
    private boolean toastDebugger;
    /**
     * Created on the first foreground entry and kept for the tracker's lifetime.
     */
    private HandlerThread handlerThread;
    private Handler trackingVerificationHandle;
    private static final String SCREEN_TRACK_VERB = "screen_view";
    /**
     * Delay of the foreground check: 10 seconds, i.e. 10 000 ms.
     */
    private static final long MAX_TIME_UNTIL_TRACKING_FAILS = TimeUnit.SECONDS.toMillis(10);
    private static final String GENERIC_SCREEN_TRACKING_ERROR = "This is a bug. If you see this message please file a report to support@sdkvendor.example." +
            "Please include details about how your application has been built. (E.G. built with Cordova, Uses native Android Fragments, built with Unity etc.";

    /**
     * The Screen tracker is listening in App Observer. When an activity is resumed tracking starts,
     * it lasts until another screen is set or the application goes to background.
     * Pretty names can be assigned to screens through setCurrentScreen.
     *
     * @param observer AppObserver object currently in use
     * @param eventTracker Event tracker used to report Screen time
     * @param context Android context used to show debug messages.
     */

    public ScreenTimeTracker(AppObserver observer, EventTracker eventTracker, Context context) {
        // After registration, the observer callbacks below are the only automatic drivers of
        // tracking.
        observer.registerListener(this);
        this.appContext = new WeakReference<>(context);
        this.eventTracker = eventTracker;

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes carry no pretty name. The duplicate check needs a non-null pretty name, so
        // resuming the activity already tracked without one still reports it and starts a fresh
        // screen. Resuming over a named screen drops the name.
        setCurrentScreen(activity, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onEnterBackground(long timeMs) {
        // Before any screen was tracked there is nothing to close.
        if (!firstTrackingStarted) {
            return;
        }
        // Reached when a second background entry arrives with no resume in between, since the
        // first one already cleared the screen.
        if (currentlyActiveScreen == null) {
            String errorMessage = "MOCA SDK has detected the application has gone to background, but no screen was being tracked.\n" +
                    GENERIC_SCREEN_TRACKING_ERROR;

            MLog.e(errorMessage);
            showEndTrackingToastInfo("MOCA SDK has detected the application has gone to background, but no screen was being tracked.");
            return;
        }
        // A null activity makes stopTrackAndStartOver report the screen and end the session
        // instead of starting a new one.
        stopTrackAndStartOver(null, null);

    }
    @Override
    public void onEnterForeground() {
        // The first foreground entry creates a thread whose only job is the delayed check below.
        // Later foreground entries reuse it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("moca-screen-tracker-thread");
            handlerThread.start();
        }
        // getLooper waits until the thread has prepared its looper, so the handler below always
        // gets one.
        Looper looper = handlerThread.getLooper();
        // Each entry makes a new Handler on the same looper; checks posted on earlier entries stay
        // queued and still run.
        trackingVerificationHandle = new Handler(looper);
        trackingVerificationHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once any screen has been tracked, this check never reports, including on later
                // foreground entries.
                if (!firstTrackingStarted) {
                    String errorMessage =
                            "Screen tracking started. But no activity has been detected";
                    MLog.e(errorMessage);
                    showEndTrackingToastInfo(errorMessage);
                }
            }
        }, MAX_TIME_UNTIL_TRACKING_FAILS);
    }

    private void emitEventToBus(Activity activity, String prettyName) {
        // Without an activity there is no programmatic name, so nothing is published.
        if (activity == null ) {
            return ;
        }
        BusEvent event = new BusEvent("screen_open");
        if (prettyName != null) {
            event.addProp("screenPrettyName", prettyName );
        }
        // The class name is always set; the pretty name only when given.
        event.addProp("screenProgrammaticName", activity.getLocalClassName() );
        MOCAEventBus.publish(event, TimeUnit.SECONDS.toMillis(10));

    }

    /**
     * Compares the activity only; pretty names are ignored.
     */
    private boolean isCurrentScreenAlreadyActiveScreen(Activity activity) {
        return (currentlyActiveScreen != null && currentlyActiveScreen.getActivity().equals(activity));
    }

    /**
     * True only for the same activity with equal, non-null pretty names. Tracked (A, "Home") with
     * call (A, "Home") gives true; tracked (A, null) with call (A, null) gives false.
     */
    private boolean isScreenPlusPrettyAlreadyBeingTracked(Activity activity, String prettyName) {
        if (activity == null || currentlyActiveScreen == null) {
            return false;
        }
        String prettyNameOfTrackedScreen = currentlyActiveScreen.getPrettyName();
        TrackedScreen currentlyActiveScreen = this.currentlyActiveScreen;
        return currentlyActiveScreen != null
                && currentlyActiveScreen.getActivity().equals(activity)
                && prettyNameOfTrackedScreen != null
                && prettyNameOfTrackedScreen.equals(prettyName);
    }
    /**
     * Shows nothing unless the toast debugger is on.
     */
    private void showEndTrackingToastInfo(final String message) {
        if (!toastDebugger) {
            return;
        }

        final Context context = appContext.get();

        if (context == null ) {
            MLog.e("Unable to show Toast debug. Android context is null");
            return;
        }
        // The toast is posted to the main looper because callers include the verification thread
        // created in onEnterForeground.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
        public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        mainHandler.post(myRunnable);
    }
    /**
     * Returns true when tracking state changed, which makes setCurrentScreen publish the bus
     * event. Cases are tried in order: a null activity or an identical screen is ignored; no
     * current screen starts a session; the same activity gaining its first name is renamed; the
     * same paused activity is resumed; anything else reports the current screen and starts a new
     * one.
     */
    private boolean startScreenTracking(Activity activity, String prettyName) {
        if (activity == null) {
            MLog.e("Attempting to track a null screen. Ignoring");
            return false;
        }

        if (isScreenPlusPrettyAlreadyBeingTracked(activity, prettyName)) {
            return false ;
        }

        // Set before the cases below, so any accepted call counts as tracking started.
        firstTrackingStarted = true ;
        MLog.v(new StringBuilder("Set Screen params:  ")
                .append(activity.getLocalClassName())
                .append(" , prettyName: ").append(prettyName)
                .toString());
        boolean hasOldPrettyName, hasInPrettyName ;

        // Tracking is starting for the first time.
        if (currentlyActiveScreen == null) {
            showEndTrackingToastInfo("Starting a new Screen Tracking session");
            MLog.v("Currently Active Screen is null, starting new tracking session");
            // The clock starts now; the name may be null.
            currentlyActiveScreen = new TrackedScreen(activity, new Date());
            currentlyActiveScreen.setCustomName(prettyName);
            return true ;
        }
        hasInPrettyName = prettyName != null;
        hasOldPrettyName =  currentlyActiveScreen.getPrettyName() != null ;

        // Assign pretty name for the first time. Keep tracking the current screen.
        if ( isCurrentScreenAlreadyActiveScreen(activity) &&
                !hasOldPrettyName && hasInPrettyName) {
            MLog.v(new StringBuilder("Assigning pretty name for the first time to activity ").append(activity.getLocalClassName()).toString());
            currentlyActiveScreen.setCustomName(prettyName);
            return true ;

        }

        // Resuming keeps the time already counted on the paused screen.
        if (currentlyActiveScreen.isTrackingPaused() &&
                isCurrentScreenAlreadyActiveScreen(activity)) {
            MLog.v("Tracking is paused and is the same activity ");
            currentlyActiveScreen.resumeTracking();
            return true ;
        }

        // The screen changed.
        MLog.v("Screen change detected. Saving last screen tracking info.");
        stopTrackAndStartOver(activity, prettyName);
        return true ;

    }

    private void stopTrackAndStartOver(Activity activity, String prettyName) {
        // Callers must ensure currentlyActiveScreen is non-null: onEnterBackground checks it, and
        // startScreenTracking returns earlier when it is null. Finishing first fixes finishTime,
        // so the reported time stops growing.
        currentlyActiveScreen.finishTracking();
        trackScreenTime(currentlyActiveScreen);
        if (activity == null) {
            currentlyActiveScreen = null ;
            showEndTrackingToastInfo("End of screen tracking session");
            return ;
        }
        // The new screen starts counting from now, after the old one was reported.
        currentlyActiveScreen = new TrackedScreen(activity, new Date())
                .setCustomName(prettyName);
    }

    private void trackScreenTime(TrackedScreen screen) {

        long finalScreenTimeMs;
        String msg;
        if (screen == null) {
            msg = "trackScreenTime() invoked with a null screen tracking object. This is a bug.";
            MLog.e(msg);
            showEndTrackingToastInfo(msg);
            return;
        }

        finalScreenTimeMs = screen.getTimeOnScreenMs() ;
        String screenProgrammaticName = screen.getProgrammaticName();
        String screenPrettyName = screen.getPrettyName();
        msg = "Tracking screen " + screenProgrammaticName + " with pretty name " +
                screenPrettyName + ". Total time: " + finalScreenTimeMs/1000 + " seconds";

        MLog.v(msg);
        showEndTrackingToastInfo(msg);

        this.eventTracker.trackScreen( screenProgrammaticName,  screenPrettyName, finalScreenTimeMs);
    }
    /**
     * IMPORTANT: if set to True, the tracker will pop up Toast messages signaling when screens are opened
     * and closed. This will not trigger any kind of network activity.
     * Setting this to true might save you some time if you are debugging your app
     * @param enabled whether debug Toast messages are shown
     */
    public void enableToastDebugger(boolean enabled) {
        this.toastDebugger = enabled;
    }

    /**
     * Public entry point, also used by onActivityResumed; a non-null prettyName gives the screen a
     * readable name.
     */
    public void setCurrentScreen(Activity activity, final String prettyName) {
        if (startScreenTracking(activity, prettyName)) {
            //emitEventToBus after screen tracker has handled the event.
            emitEventToBus(activity, prettyName);
        }

    }
    /**
     * Both getters return null when no screen is tracked.
     */
    public String getCurrentScreenProgrammaticName() {
        return currentlyActiveScreen == null ? null: currentlyActiveScreen.getProgrammaticName();
    }

    public String getCurrentScreenPrettyName() {
        return currentlyActiveScreen == null ? null: currentlyActiveScreen.getPrettyName();

    }

    public boolean isToastDebuggerEnabled() {
        return this.toastDebugger ;
    }

}
