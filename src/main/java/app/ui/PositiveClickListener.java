/*
 * Reports success with an empty message to the optional callback when the alert's OK button is
 * pressed; it does not dismiss the dialog itself.
 */
package app.ui;

import android.content.DialogInterface;

import com.telmeno.naosdk.api.ICallback;

public class PositiveClickListener implements DialogInterface.OnClickListener {
    public final ICallback callback;

    public PositiveClickListener(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onSuccess("");
        }
    }
}
