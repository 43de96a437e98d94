package com.dalvonex.appmovil.purchases;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelPayActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.tpvv.Gateway;

/** Fuel paid in the app at a station, from the map, with the PIN and the card. */
@RunWith(RobolectricTestRunner.class)
public class FuelInAppTest {

    @After
    public void stopGateway() {
        Gateway.stop();
    }

    /** Reaches the PIN screen for 20 € of the first fuel of dispenser D1 at Estación Castellana. */
    static App toPin() throws Exception {
        App.startGateway();
        App app = Journeys.signedInAt(40.4512, -3.6906);
        Journeys.tapPointOnMap(app, R.string.home_menu_item_fuel_stations, 40.451, -3.6905, "Estación Castellana");
        app.tapText(App.string(R.string.fuel_payment_inapp_actionbutton));
        app.waitForText("D1").tapText("D1").tapText(App.string(R.string.continue_text));
        app.waitForText("Sin plomo 95").tapText("Sin plomo 95").tapText(App.string(R.string.continue_text));
        app.waitForText("20 €").tapText("20 €").tapText(App.string(R.string.continue_text));
        app.waitForText("Estación Castellana").tapText(App.string(R.string.continue_text));
        app.waitFor(FuelPayActivity.class);
        return app;
    }

    @Test
    public void thePaidFuelShowsItsOperation() throws Exception {
        App app = toPin();
        Gateway.pay("4548812049400004", "2812");
        Journeys.typePin(app, "1234");
        app.waitFor("the operation", () -> app.texts().stream().anyMatch(t -> t.startsWith(App.string(R.string.tx_fuel_id_op_title) + " O")));
        assertTrue(app.texts().contains(App.string(R.string.fuel_activity_selection_importe_o)));
    }

    @Test
    public void aDeclinedCardShowsTheError() throws Exception {
        App app = toPin();
        Journeys.typePin(app, "1234");
        app.waitForText(App.string(R.string.bip_pay_finish_payment_main_message_failure_text));
        app.waitForText(App.string(R.string.fuel_bt_recargar));
        // The card charged is the one the back end names (tok-701, the client's default card).
        assertTrue(Gateway.received.stream().anyMatch(request -> request.get("mensaje").getAsString().contains("tok-701")));
        // No tint paints over the white background that the code gives the Bip!Pay button, so its teal text reads.
        assertNull(app.find(R.id.bt_fuel_error_qr).getBackgroundTintList());
    }
}
