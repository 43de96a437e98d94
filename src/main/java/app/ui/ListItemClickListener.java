/*
 * Handles a tap on a selection dialog row by passing that row's string to the optional callback's
 * success path, then dismissing the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.telmeno.naosdk.api.ICallback;

public class ListItemClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;
    public final ICallback callback;

    public ListItemClickListener(ArrayAdapter adapter, ICallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position, and rows were added in list order, so it indexes the list
        // given to showSelectionDialog.
        String name = (String) adapter.getItem(which);
        if (callback != null) {
            callback.onSuccess(name);
        }
        dialog.dismiss();
    }
}
