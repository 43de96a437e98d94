/*
 * Bound to the progress dialog's Cancel button; pressing it calls onSuccess with an empty message
 * on the optional callback, if one was given.
 */
package app.ui;

import android.content.DialogInterface;

import com.telmeno.naosdk.api.ICallback;

public class ProgressCancelListener implements DialogInterface.OnClickListener {
    public final ICallback callback;

    public ProgressCancelListener(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onSuccess("");
        }
    }
}
