/*
 * Two tests share atConnector, which signs the demo client in at a given place, marks card
 * payments unpaid in the back end, opens the recharge map past its tutorial, taps Electrolinera
 * Castellana's connector CAST-01 and presses start. Only the device's place differs, so which
 * refusal shows depends on distance alone.
 */
package com.dalvonex.appmovil.purchases;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Tutorial_Activity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A charge's start: refused away from the point, and ended when the card refuses the pre-authorisation. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest {

    private static App atConnector(double latitude, double longitude) {
        App app = Journeys.signedInAt(latitude, longitude);
        // Unpaid cards let a start that passes the proximity check fail at the pre-authorisation,
        // which the second test waits for.
        BackendServer.setCardPaymentsPaid(false);
        app.waitForText(App.string(R.string.home_menu_item_recharge_points)).tapText(App.string(R.string.home_menu_item_recharge_points));
        app.waitFor(Recarga_Tutorial_Activity.class);
        // Tapping imgini leaves the charging tutorial for the map.
        app.tap(R.id.imgini);
        // The point is tapped at its own coordinates, not the device's, so the same point is
        // reached from either place.
        Journeys.tapPoint(app, 40.453, -3.688, "Electrolinera Castellana");
        app.waitForText("CAST-01").tapText("CAST-01");
        app.waitFor(Recarga_Detail_Conector_Activity.class);
        app.waitForText(App.string(R.string.recarga_iniciar_button)).tapText(App.string(R.string.recarga_iniciar_button));
        return app;
    }

    @Test
    public void farFromThePointTheChargeDoesNotStart() {
        // 40.4801 is some 0.027 degrees of latitude north of the point at 40.453, far enough for
        // the out-of-proximity message.
        App app = atConnector(40.4801, -3.6881);
        app.waitForText(App.string(R.string.recarga_out_proximity));
    }

    @Test
    public void aRefusedPreauthorisationEndsTheStart() {
        // Only 0.0001 degrees off in each direction, so proximity passes and the unpaid card ends
        // the start.
        App app = atConnector(40.4531, -3.6881);
        app.waitForText(App.string(R.string.recarga_states_a_init_fail));
    }
}
