/*
 * Shows a fixed failure toast through the activity helper whenever the dialog it is attached to is
 * cancelled.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelToastListener implements DialogInterface.OnCancelListener {
    public final UiHelper.ActivityUiHelper activityHelper;

    public CancelToastListener(UiHelper.ActivityUiHelper activityHelper) {
        this.activityHelper = activityHelper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activityHelper.showToast("Operation failed");
    }
}
