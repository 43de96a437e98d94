/*
 * Handles a completed Play services task and ignores success. On failure, it launches the
 * resolution the exception offers against the held activity with request code 0, or shows a short
 * "Save failed" toast. The toast also appears when starting that resolution throws, so every
 * failure path gives the user some feedback.
 */
package app.ui.activity.listeners;

import android.widget.Toast;

public final class SaveFailureCompleteListener implements com.google.android.gms.tasks.OnCompleteListener {
    public final android.app.Activity activity;

    @java.lang.Override
    public final void onComplete(final com.google.android.gms.tasks.Task task) {
        if (!task.isSuccessful()) {
            java.lang.Exception e = task.getException();
            if (e instanceof com.google.android.gms.common.api.ResolvableApiException) {
                com.google.android.gms.common.api.ResolvableApiException rae =
                        (com.google.android.gms.common.api.ResolvableApiException) e;
                try {
                    // The activity receives request code 0 back when the resolution flow returns.
                    rae.startResolutionForResult(activity, 0);
                } catch (android.content.IntentSender.SendIntentException ex) {
                    android.widget.Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                android.widget.Toast.makeText(activity, "Save failed", Toast.LENGTH_SHORT).show();
            }

            if (task.getException() != null) {
                task.getException().getLocalizedMessage();
            }
        }
    }

    public SaveFailureCompleteListener(final android.app.Activity activity) {
        this.activity = activity;
    }
}
