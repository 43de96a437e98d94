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
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        activity.onRouteEditorAction(textView, i, keyEvent);
        // Returning false reports the action as unhandled, so the TextView still runs its default
        // handling for it.
        return false;
    }
}
