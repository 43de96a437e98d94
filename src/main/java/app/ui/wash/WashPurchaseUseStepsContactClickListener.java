/*
 * Opens the contact form from the wash use-steps screen with the wash petitions query type already
 * set.
 */
package app.ui.wash;

import android.os.Bundle;
import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactFormActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseUseStepsInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class WashPurchaseUseStepsContactClickListener implements View.OnClickListener {
    // parameters

    public final WashPurchaseUseStepsInfoActivity activity;


    public WashPurchaseUseStepsContactClickListener(WashPurchaseUseStepsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Bundle params = new Bundle();
        // The value is the localized text, not a resource id, so what is sent depends on the
        // device language.
        params.putString(ContactFormActivity.QUERY_TYPE, activity.getString(R.string.contact_activity_washes_petitions_text));
        // This overload takes no booleans or number, unlike the payment and vehicle listeners, and
        // the activity itself serves as the context.
        NavigationHandler.startActivityAnimated(activity, ContactFormActivity.class, params);
    }

}
