/*
 * Click handler that shows the toll-estimation disclaimer in a RouteNotificationDialog with an
 * accept button.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsRouteActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.RouteNotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public final class MapsRouteTollDisclaimerListener implements View.OnClickListener {
    public final MapsRouteActivity activity;

    public MapsRouteTollDisclaimerListener(MapsRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NotificationDialog dialog = new RouteNotificationDialog(activity, activity);
        // The third argument is null, so only the disclaimer text and the accept label are set
        // before the dialog is shown.
        dialog.setMessages(activity.getString(R.string.toll_estimation_disclaimer), activity.getString(R.string.accept), null);
        dialog.show();
    }
}
