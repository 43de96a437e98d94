package com.dalvonex.appmovil.purchases;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedWithRatingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseUseStepsInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseWashingProcessActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/** Job 3: a car wash bought at a centre on the map, its use steps, and the washing process. */
@RunWith(RobolectricTestRunner.class)
public class CarWashTest {

    @After
    public void unpaid() {
        BackendServer.setCardPaymentsPaid(false);
    }

    @Test
    public void aBoughtWashIsStartedAndWashes() {
        App app = Journeys.signedInAt(40.4581, -3.6851);
        BackendServer.setCardPaymentsPaid(true);
        Journeys.tapPointOnMap(app, R.string.home_menu_item_washing, 40.458, -3.685, "Lavado Express Chamartín");
        app.waitForText(App.string(R.string.wash_poi_info_fragment_button_text)).tapText(App.string(R.string.wash_poi_info_fragment_button_text));
        app.waitForText("Lavado completo").tapText("Lavado completo").tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseDetailsActivity.class);
        app.waitForText("1234KLM").tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseUseStepsInfoActivity.class);
        app.tapText(App.string(R.string.wash_purchase_use_steps_info_button_text_app));
        app.waitFor(WashPurchaseWashingProcessActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        app.waitFor(ProcessCompletedWithRatingActivity.class);
        app.waitForText(App.string(R.string.wash_purchase_completed_title));
    }
}
