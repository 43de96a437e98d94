package ui.clicklisteners;

import android.view.View;

import com.dalvonex.appmovil.activities.ParkingMeterActivity;

public final class CityDialogClickListener implements View.OnClickListener {

    public final ParkingMeterActivity activity;
    public final String cities;

    /**
     * The cities text is captured here. The dialog gets this value, not one read at click time.
     */
    public CityDialogClickListener(ParkingMeterActivity activity, String cities) {
        this.activity = activity;
        this.cities = cities;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is shown by the activity
        activity.showCitiesDialog(cities);
    }
}
