package ui.clicklisteners;

import android.view.View;

import com.dalvonex.appmovil.activities.ParkingMeterActivity;

public final class CityDialogClickListener implements View.OnClickListener {

    public final ParkingMeterActivity callback;
    public final String cityName;

    /**
     * The city name is captured here. The dialog gets this value, not one read at click time.
     */
    public CityDialogClickListener(ParkingMeterActivity callback, String cityName) {
        this.callback = callback;
        this.cityName = cityName;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is shown by the activity that owns the callback
        callback.showCitiesDialog(cityName);
    }
}
