/*
 * Click handler that reads the eess_info_url property from the activity at click time and opens it
 * with an ACTION_VIEW intent. The system then picks an app that can show that URI.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;

public final class EessInfoListener implements View.OnClickListener {

    public final BipPayQRCodeActivity activity;

    public EessInfoListener(BipPayQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String url = activity.properties.getProperty("eess_info_url");
        Intent eessInfo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(eessInfo);
    }
}
