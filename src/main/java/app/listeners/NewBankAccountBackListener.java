/*
 * Click handler for the new bank account screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.NewBankAccountActivity;

public final class NewBankAccountBackListener implements View.OnClickListener {

    public final NewBankAccountActivity activity;

    public NewBankAccountBackListener(NewBankAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
