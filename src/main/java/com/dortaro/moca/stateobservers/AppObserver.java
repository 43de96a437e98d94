/*
 * Counts started activities through the application's lifecycle callbacks to decide whether the
 * app is in the foreground, and passes each relevant callback on to the registered listeners. The
 * first start records a timestamp and announces the foreground; the stop that brings the count
 * back to zero announces the background, with the time elapsed since that first start. The
 * callbacks are registered in the constructor and removed by shutdown, which also drops all
 * listeners.
 */
package com.dortaro.moca.stateobservers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dortaro.moca.MOCA;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the app is in the foreground while any activity is started.
 * Listeners hear when it enters the foreground, when it leaves it (with the milliseconds it spent
 * there) and when an activity is paused, resumed or stopped.
 */
public class AppObserver implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onEnterForeground();

        void onEnterBackground(long timeInForegroundMs);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);
    }

    private final Application application;
    /**
     * A copy-on-write list, so a listener may register or unregister itself while a callback loop
     * is running.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private long foregroundSince;
    /**
     * Weak, so holding it never keeps a finished activity alive; it is replaced on each resume and
     * is not cleared on pause or stop.
     */
    private WeakReference<Activity> currentActivityOnTop = new WeakReference<>(null);

    public AppObserver(MOCA.LibContext libContext) {
        this.application = libContext.getApplication();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isApplicationInForeground() {
        return startedActivities > 0;
    }

    /** The last resumed activity, while it lives. */
    public WeakReference<Activity> getCurrentActivityOnTop() {
        return currentActivityOnTop;
    }

    public void shutdown() {
        application.unregisterActivityLifecycleCallbacks(this);
        listeners.clear();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the change from 0 to 1 starts the foreground period.
        if (startedActivities++ == 0) {
            foregroundSince = System.currentTimeMillis();
            for (Listener l : listeners) {
                l.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Listeners hear the stop before the count drops, so isApplicationInForeground still
        // returns true during the last activity's stop.
        for (Listener l : listeners) {
            l.onActivityStopped(activity);
        }
        // The guard keeps the count from going negative on a stop that had no counted start; e.g.
        // A starts at t0, B starts, A stops, B stops: the background is announced once, with now
        // minus t0.
        if (startedActivities > 0 && --startedActivities == 0) {
            long time = System.currentTimeMillis() - foregroundSince;
            for (Listener l : listeners) {
                l.onEnterBackground(time);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivityOnTop = new WeakReference<>(activity);
        for (Listener l : listeners) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Listener l : listeners) {
            l.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
