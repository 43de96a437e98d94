/*
 * Each test signs the demo client in beside Estación Castellana and opens a single fuel screen
 * directly through NavigationHandler, with extras taken from the back end's seed JSON instead of
 * being reached through the map. The helpers chain: station builds the station extra, amountScreen
 * adds dispenser 3101's first entry and its first hose and opens the amount screen, and typeAmount
 * types a figure and taps continue. The assertions then check whether the screen moved on or
 * stayed.
 */
package com.dalvonex.appmovil.purchases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelDispenserActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelPayActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelResumeActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelSelectionImporteActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;
import com.dalvonex.appmovil.utils.Common_operations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fuel screens' rules: the dispenser's maximum amount, and the dispensers' states. */
@RunWith(RobolectricTestRunner.class)
public class FuelRulesTest {

    /**
     * The station goes in as its seed element's JSON text; the path is split on dots, numeric
     * parts index arrays, so "pois.gasolinera.0" is the first station.
     */
    private static Bundle station(String path) {
        Bundle extras = new Bundle();
        extras.putString("poigasolinera", Journeys.seed(path).toString());
        return extras;
    }

    private static FuelSelectionImporteActivity amountScreen(App app) {
        Bundle extras = station("pois.gasolinera.0");
        // The hose's path nests under the same dispenser entry, so surtido and manguera agree.
        extras.putString("surtido", Journeys.seed("surtidores.3101.0").toString());
        extras.putString("manguera", Journeys.seed("surtidores.3101.0.mangueras.0").toString());
        return Journeys.open(app, FuelSelectionImporteActivity.class, extras);
    }

    private static void typeAmount(App app, FuelSelectionImporteActivity screen, String amount) {
        app.type(R.id.edtx_importe_user, amount).done(R.id.edtx_importe_user);
        app.tapText(App.string(R.string.continue_text));
    }

    @Test
    public void anAmountOverTheDispenserMaximumIsRefused() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        typeAmount(app, amountScreen(app), "95");
        // The error string carries a %@ placeholder; stripping it leaves the message's fixed text,
        // and the same line must also show 90, the dispenser's maximum.
        app.waitFor("the maximum", () -> app.texts().stream().anyMatch(t -> t.startsWith(App.string(R.string.fuel_error_maximo_importe).replace("%@", "")) && t.contains("90")));
        // Refusal means the screen stays: 95 is over the 90 limit.
        assertTrue(app.current() instanceof FuelSelectionImporteActivity);
    }

    @Test
    public void anAmountUpToTheMaximumGoesToTheResume() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        // 90 equals the maximum, so it is accepted and the resume shows it with two decimals as
        // 90.00.
        typeAmount(app, amountScreen(app), "90");
        app.waitFor(FuelResumeActivity.class);
        app.waitForText("90.00");
    }

    @Test
    public void aLonePointTypedAsTheAmountIsRefused() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        // A lone "." is not a number, so the amount screen must not move on.
        typeAmount(app, amountScreen(app), ".");
        assertTrue(app.current() instanceof FuelSelectionImporteActivity);
    }

    @Test
    public void theFullTankTurnedOffAgainLeavesNoAmountChosen() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        amountScreen(app);
        // Two taps turn full tank on and off; with no amount left chosen, the amount button must
        // be disabled.
        app.tap(R.id.tx_full).tap(R.id.tx_full);
        assertFalse(app.find(R.id.bt_surtidor_selection_importe).isEnabled());
    }

    @Test
    public void thePinScreenShowsTheAmountChosenToTheCent() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        Bundle extras = station("pois.gasolinera.0");
        // The amount goes in as the text "20.3"; the expected text comes from the app's own
        // formatAmount for the session language, so the check holds whatever decimal separator
        // that language uses.
        extras.putString("importe", "20.3");
        Journeys.open(app, FuelPayActivity.class, extras);
        app.waitForText(Common_operations.formatAmount(20.3, SessionData.getInstance(app.current()).getLanguage()));
    }

    @Test
    public void aBlockedDispenserTappedAfterAFreeOneLeavesTheFreeOneChosen() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        Journeys.open(app, FuelDispenserActivity.class, station("pois.gasolinera.0"));
        // D3 is waited for so every dispenser is shown; tapping the blocked D3 after D1 must keep
        // D1, whose name appears quoted in the next screen's surtido JSON.
        app.waitForText("D3").tapText("D1").tapText("D3").tapText(App.string(R.string.continue_text));
        assertTrue(app.waitFor(FuelSelectionActivity.class).getIntent().getStringExtra("surtido").contains("\"D1\""));
    }

    @Test
    public void dispensersInMaintenanceShowTheMaintenanceMessage() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        // The seed's second station has its dispensers in maintenance.
        Journeys.open(app, FuelDispenserActivity.class, station("pois.gasolinera.1"));
        app.waitForText(App.string(R.string.fuelinapp_maintenance_msg));
    }
}
