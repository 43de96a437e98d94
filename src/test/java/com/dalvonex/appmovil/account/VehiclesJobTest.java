/*
 * One test runs a vehicle's life in order, with each step starting from the list screen. The
 * list's toolbar view opens the details form for a new vehicle, and tapping a row opens that
 * vehicle. In the details, the toolbar view first switches to editing and then saves.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertFalse;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** The client adds a vehicle, sees it in the list and in its details, edits it and deletes it. */
public class VehiclesJobTest extends Account {

    @Test
    public void vehicleIsAddedEditedAndDeleted() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_vehicles, MyVehiclesActivity.class);
        app.waitForText("Seat León").waitForText("1234KLM");

        app.tap(R.id.toolbar_edit_textView).waitFor(VehicleDetailsActivity.class);
        app.type(R.id.brand_editText, "Toyota");
        app.type(R.id.model_editText, "Corolla");
        app.type(R.id.registration_editText, "4321BCD");
        // The vehicle type spinner is set by its key, TUR.
        choose(app, R.id.vehicle_type_filter_spinner, "TUR");
        app.tap(R.id.toolbar_edit_textView).waitFor(MyVehiclesActivity.class);
        app.waitForText("Toyota Corolla").waitForText("4321BCD");

        app.tapText("Toyota Corolla").waitFor(VehicleDetailsActivity.class);
        // The edit label confirms the details are shown before the tap enters editing.
        app.waitForText(string(R.string.edit)).tap(R.id.toolbar_edit_textView);
        app.type(R.id.model_editText, "Corolla Touring");
        app.tap(R.id.toolbar_edit_textView).waitFor(MyVehiclesActivity.class);
        app.waitForText("Toyota Corolla Touring");

        app.tapText("Toyota Corolla Touring").waitFor(VehicleDetailsActivity.class);
        app.waitForText(string(R.string.edit)).tap(R.id.toolbar_edit_textView);
        // Delete asks for confirmation; accepting returns to the list, where the seeded vehicle
        // remains.
        app.tap(R.id.remove_button).tapText(string(R.string.accept));
        app.waitFor(MyVehiclesActivity.class);
        app.waitForText("Seat León");
        assertFalse(app.texts().contains("4321BCD"));
    }
}
