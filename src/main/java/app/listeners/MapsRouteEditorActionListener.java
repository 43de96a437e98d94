/*
 * Editor-action handler for the route screen's text field that forwards every action to
 * MapsRouteActivity.onRouteEditorAction.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvonex.appmovil.plataformaServicios.activities.MapsRouteActivity;

public final class MapsRouteEditorActionListener implements TextView.OnEditorActionListener {
    public final MapsRouteActivity activity;

    public MapsRouteEditorActionListener(MapsRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        activity.onRouteEditorAction(textView, actionId, keyEvent);
        // Returning false reports the action as not consumed, so the text view still runs its
        // default handling.
        return false;
    }
}
