/*
 * Finishes the held activity when run, but skips the call if the reference is null or the activity
 * is already finishing or destroyed, so running it again does not call finish a second time.
 */
package app.ui.activity.listeners;

public final class ActivityFinishRunnable implements java.lang.Runnable {
    public final android.app.Activity activity;

    @java.lang.Override
    public final void run() {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.getClass().getSimpleName();
            activity.finish();
        }
    }

    public ActivityFinishRunnable(final android.app.Activity activity) {
        this.activity = activity;
    }
}
