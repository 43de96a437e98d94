/*
 * Click handler on the products list that starts the new-product screen for a result, using plain
 * startActivityForResult rather than NavigationHandler, so the products activity receives the
 * outcome in its result callback.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dalvonex.appmovil.activities.NewProductActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProductsActivity;

public final class MyProductsNewProductListener implements View.OnClickListener {
    public final MyProductsActivity activity;

    public MyProductsNewProductListener(MyProductsActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        // Request code 2 identifies the new-product result in the activity
        activity.startActivityForResult(new Intent(activity, NewProductActivity.class), 2);
    }
}
