/*
 * Cancels the helper's current progress dialog, if any, which fires its cancel listener; the timed
 * waiting screen runs it once its delay expires.
 */
package app.ui;

public class TimeoutCancelRunnable implements Runnable {
    public final UiHelper.ActivityUiHelper activityHelper;

    public TimeoutCancelRunnable(UiHelper.ActivityUiHelper activityHelper) {
        this.activityHelper = activityHelper;
    }

    @Override
    public void run() {
        if (activityHelper.progressDialog != null) {
            activityHelper.progressDialog.cancel();
        }
    }
}
