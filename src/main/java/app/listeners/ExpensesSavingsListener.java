/*
 * Click handler that opens the savings screen from the expenses screen through NavigationHandler's
 * animated start.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.savings.SavingsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class ExpensesSavingsListener implements View.OnClickListener {
    public final ExpensesActivity activity;

    public ExpensesSavingsListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Passes false as the third argument, unlike the menu's savings listener, which passes
        // true for the same target.
        NavigationHandler.startActivityAnimated(activity, SavingsActivity.class, false);
    }
}
