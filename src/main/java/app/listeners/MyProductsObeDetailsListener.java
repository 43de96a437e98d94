/*
 * Click handler bound to one Obe that opens its details screen; the Obe is fixed at construction,
 * so each list item needs its own listener instance.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyProductsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ObeDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;

public final class MyProductsObeDetailsListener implements View.OnClickListener {
    public final MyProductsActivity activity;
    public final Obe obe;

    public MyProductsObeDetailsListener(MyProductsActivity activity, Obe obe) {
        this.activity = activity;
        this.obe = obe;
    }

    @Override
    public final void onClick(View view) {
        // The OBE is passed to the details screen serialized as JSON
        Bundle bundle = new Bundle();
        // A new Gson serializes the Obe on every click, so edits made to the object after the
        // listener was created still reach the details screen.
        bundle.putString(ObeDetailsActivity.OBE_KEY, new Gson().toJson(obe));
        NavigationHandler.startActivityAnimated(activity, ObeDetailsActivity.class, bundle, false, true);
    }
}
