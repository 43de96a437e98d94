/*
 * Makes a tap act like the system back action in the HTML viewer by calling the activity's
 * onBackPressed, so any override there applies as well.
 */
package app.ui.htmlviewer;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.htmlViewer.HtmlViewerActivity;

public final class HtmlViewerBackClickListener implements View.OnClickListener {

    public final HtmlViewerActivity activity;


    public HtmlViewerBackClickListener(HtmlViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }

}
