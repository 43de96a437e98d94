/*
 * Click handler that empties the route origin field it was built with.
 */
package app.listeners;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class RouteOriginClearListener implements View.OnClickListener {
    public final AutoCompleteTextView textView;

    public RouteOriginClearListener(AutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // Focus moves to the field before it is cleared, so a new origin can be typed right away.
        textView.requestFocus();
        textView.setText("");
    }
}
