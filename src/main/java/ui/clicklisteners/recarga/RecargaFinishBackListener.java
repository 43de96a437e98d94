/*
 * Click handler for the recharge finish screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package ui.clicklisteners.recarga;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.RecargaFinishActicity;

public final class RecargaFinishBackListener implements View.OnClickListener {

    public final RecargaFinishActicity activity;

    public RecargaFinishBackListener(RecargaFinishActicity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
