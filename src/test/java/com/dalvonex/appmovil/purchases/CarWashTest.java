package com.dalvonex.appmovil.purchases;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedWithRatingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseProductsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseUseStepsInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseWashingProcessActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/** A car wash bought at a centre on the map, its use steps and QR code, its card on the map while pending, and the washing process. */
@RunWith(RobolectricTestRunner.class)
public class CarWashTest {

    /** A bought wash stays the client's pending one in the back end: the next test starts it afresh. */
    @After
    public void freshBackEnd() {
        BackendServer.setCardPaymentsPaid(false);
        BackendServer.stop();
    }

    /** Signed in beside the wash centre, with the card paid, at the centre's products. */
    private static App buyAt(double latitude, double longitude, String centre) {
        App app = Journeys.signedInAt(latitude + 0.0001, longitude - 0.0001);
        BackendServer.setCardPaymentsPaid(true);
        Journeys.tapPointOnMap(app, R.string.home_menu_item_washing, latitude, longitude, centre);
        app.waitForText(App.string(R.string.wash_poi_info_fragment_button_text)).tapText(App.string(R.string.wash_poi_info_fragment_button_text));
        return app;
    }

    /** Bought, then left for later: the washing map shows the pending wash's card, which starts it. */
    @Test
    public void aBoughtWashIsStartedLaterFromTheMapAndWashes() {
        App app = buyAt(40.458, -3.685, "Lavado Express Chamartín");
        // The savings tutorial lies over the car washes; a person taps it away first.
        app.tapText(App.string(R.string.showcase_saving_value_title_text));
        app.waitForText("Lavado completo").tapText("Lavado completo").tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseDetailsActivity.class);
        app.waitForText("1234KLM").tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseUseStepsInfoActivity.class);
        app.current().onBackPressed();
        app.waitForText(App.string(R.string.exit)).tapText(App.string(R.string.exit));
        for (int back = 0; back < 5 && !(app.current() instanceof MenuActivity); back++) app.current().onBackPressed();
        app.waitFor(MenuActivity.class);
        app.waitForText(App.string(R.string.home_menu_item_washing)).tapText(App.string(R.string.home_menu_item_washing));
        app.waitForText(App.string(R.string.pending_wash_card_top_side_title_text)).tap(R.id.bottom_side_action_button);
        app.waitFor(WashPurchaseUseStepsInfoActivity.class);
        app.tapText(App.string(R.string.wash_purchase_use_steps_info_button_text_app));
        app.waitFor(WashPurchaseWashingProcessActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        app.waitFor(ProcessCompletedWithRatingActivity.class);
        app.waitForText(App.string(R.string.wash_purchase_completed_title));
    }

    @Test
    public void aWashWithAQrEntranceShowsItsCode() {
        App app = buyAt(40.449, -3.692, "Lavado QR Castellana");
        app.waitFor(WashPurchaseProductsFilterActivity.class);
        app.tapText(App.string(R.string.showcase_saving_value_title_text));
        app.tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseDetailsActivity.class);
        app.waitForText("1234KLM").tapText(App.string(R.string.continue_text));
        app.waitFor(WashPurchaseUseStepsInfoActivity.class);
        app.tapText(App.string(R.string.wash_purchase_use_steps_info_button_text_qr));
        WashPurchaseQRCodeActivity code = app.waitFor(WashPurchaseQRCodeActivity.class);
        app.waitForText(App.string(R.string.wash_purchase_qr_code_header_title));
        assertNotNull(((ImageView) code.findViewById(R.id.qr_code_imageView)).getDrawable());
    }
}
