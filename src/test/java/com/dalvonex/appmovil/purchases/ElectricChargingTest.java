package com.dalvonex.appmovil.purchases;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.RecargaFinishActicity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Tutorial_Activity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 4: charging points filtered by connector, a charge started at a connector, stopped, and its finished charge. */
@RunWith(RobolectricTestRunner.class)
public class ElectricChargingTest {

    @After
    public void unpaid() {
        BackendServer.setCardPaymentsPaid(false);
    }

    @Test
    public void aChargeIsStartedStoppedAndShownFinished() {
        App app = Journeys.signedInAt(40.4531, -3.6881);
        BackendServer.setCardPaymentsPaid(true);
        app.waitForText(App.string(R.string.home_menu_item_recharge_points)).tapText(App.string(R.string.home_menu_item_recharge_points));
        app.waitFor(Recarga_Tutorial_Activity.class);
        app.tap(R.id.imgini);
        app.waitFor(MapsAroundMeActivity.class);
        app.tap(R.id.conector_button);
        app.waitFor(Recarga_Filter_Activity.class);
        app.waitForText("CCS").tapText("CCS").tap(R.id.toolbar_home_imageView);
        Journeys.tapPoint(app, 40.453, -3.688, "Electrolinera Castellana");
        app.waitForText("CAST-01").tapText("CAST-01");
        app.waitFor(Recarga_Detail_Conector_Activity.class);
        app.waitForText(App.string(R.string.recarga_iniciar_button)).tapText(App.string(R.string.recarga_iniciar_button));
        app.waitForText(App.string(R.string.recarga_states_b_init_ok)).waitForText(App.string(R.string.cerrar)).tapText(App.string(R.string.cerrar));
        app.waitForText(App.string(R.string.fin_recarga)).tapText(App.string(R.string.fin_recarga));
        app.waitForText(App.string(R.string.recarga_states_c_stop_ok)).tapText(App.string(R.string.fin_recarga));
        app.waitFor(RecargaFinishActicity.class);
        app.waitForText(App.string(R.string.recarga_finis_info_title)).waitForText("Electrolinera Castellana");
    }
}
