/*
 * Reports failure with an empty message to the optional callback when the alert's Cancel button is
 * pressed; it does not dismiss the dialog itself.
 */
package app.ui;

import android.content.DialogInterface;

import com.telmeno.naosdk.api.ICallback;

public class NegativeClickListener implements DialogInterface.OnClickListener {
    public final ICallback callback;

    public NegativeClickListener(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onFailure("");
        }
    }
}
