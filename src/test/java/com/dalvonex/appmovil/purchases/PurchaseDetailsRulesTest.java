/*
 * Robolectric tests that open purchase detail screens directly, with seed entries passed as JSON
 * text in the extras through Journeys.open, then drive them with App's waits and taps. The wash
 * test changes the vehicle through PurchaseFilterActivity and checks that the details screen shows
 * the new plate. The two ITV tests share openItvBooking: one reads the offer's saving off the
 * details, the other turns the back end's card payments to unpaid and pays through the PIN screen
 * to reach the denial message.
 */
package com.dalvonex.appmovil.purchases;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchasePinActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseDetailsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.BackendServer;

/** A purchase's details: the vehicle chosen in the purchase filter, and a payment the card refuses. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailsRulesTest {

    @Test
    public void theVehicleChosenInTheFilterIsTheOneBought() {
        // Each extra is the text of a seed entry, the form in which the wash details screen reads
        // its products and station.
        App app = Journeys.signedInAt(40.4581, -3.6851);
        Bundle extras = new Bundle();
        extras.putString(WashPurchaseDetailsActivity.WASH_PRODUCTS, Journeys.seed("lavados.servicios.L300.1").toString());
        extras.putString(WashPurchaseDetailsActivity.POI, Journeys.seed("pois.lavados.0").toString());
        Journeys.open(app, WashPurchaseDetailsActivity.class, extras);
        // The details first show 1234KLM; Edit leads to the filter where another vehicle can be
        // chosen.
        app.waitForText("1234KLM").tapText(App.string(R.string.edit));
        app.waitFor(PurchaseFilterActivity.class);
        app.waitForText("5678NPR").tapText("5678NPR");
        app.waitFor(WashPurchaseDetailsActivity.class);
        // Waiting for the plate on the details screen, not in the filter, shows that the choice
        // made there reached the screen that bought it.
        app.waitForText("5678NPR");
    }

    @Test
    public void theItvOfferShowsTheWholeSaving() {
        App app = Journeys.signedInAt(40.49, -3.695);
        PurchaseDetailsActivity details = openItvBooking(app);
        // 42.35 before the offer, 38.50 with it.
        TextView badge = details.findViewById(R.id.tx_descuento_itv_corner);
        // The badge is read again after each idle until the back end's prices fill it; the match
        // is exact, minus sign and euro sign included: 42.35 - 38.50 = 3.85.
        app.waitFor("the saving of 3.85", () -> "-3.85\u20AC".equals(badge.getText().toString()));
    }

    @Test
    public void aPaymentTheCardRefusesShowsTheDenial() {
        App app = Journeys.signedInAt(40.49, -3.695);
        // Set before the booking opens, so the card's answer to this payment is a refusal.
        BackendServer.setCardPaymentsPaid(false);
        openItvBooking(app);
        // The savings tutorial lies over the details; a person taps it away first.
        app.tapText(App.string(R.string.showcase_saving_value_title_text));
        // 38.50 is the offer price, so waiting for it means the details have loaded before
        // Continue is tapped.
        app.waitForText("38.50").tapText(App.string(R.string.continue_text));
        app.waitFor(PurchasePinActivity.class);
        // 1234 must pass the PIN check, so the message that follows comes from the card and not
        // from the PIN.
        Journeys.typePin(app, "1234");
        app.waitForText(App.string(R.string.purchase_reservation_error_payment_denied));
    }

    /** The ITV booking details of the seeded station's 1APER inspection for the first vehicle, two days ahead at 10:00. */
    private static PurchaseDetailsActivity openItvBooking(App app) {
        // The date is built from now: run on day D at 15:42:07, it becomes D+2 at 10:00:07, since
        // seconds and milliseconds are left as they are.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 2);
        date.set(Calendar.HOUR_OF_DAY, 10);
        date.set(Calendar.MINUTE, 0);
        Bundle extras = new Bundle();
        extras.putString(PurchaseDetailsActivity.POI_KEY, Journeys.seed("pois.itvs.0").toString());
        extras.putString(PurchaseDetailsActivity.VEHICLE_KEY, Journeys.seed("usuarios.0.vehiculos.0").toString());
        // The date travels as a Serializable java.util.Date, not as text like the other extras.
        extras.putSerializable(PurchaseDetailsActivity.DATE_KEY, date.getTime());
        extras.putString(PurchaseDetailsActivity.PRODUCT_KEY, "1APER");
        // Journeys.open hands back the opened screen, typed as the class asked for, so the caller
        // can read its views.
        return Journeys.open(app, PurchaseDetailsActivity.class, extras);
    }
}
