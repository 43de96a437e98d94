/*
 * Handles the selection dialog's cancel button by reporting failure with an empty message to the
 * optional callback, then dismissing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.telmeno.naosdk.api.ICallback;

public class ListCancelListener implements DialogInterface.OnClickListener {
    public final ICallback callback;

    public ListCancelListener(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onFailure("");
        }
        dialog.dismiss();
    }
}
