/*
 * One test follows a charge end to end: signed in beside Electrolinera Castellana with card
 * payments paid, it filters the charging map by CCS connector and 50kW power, checks that the
 * connector's name fits its cell, starts and stops the charge, and opens the finished charge's PDF
 * ticket. The after-hook resets the back end's paid flag and the JVM's default time zone, both of
 * which outlive a single test.
 */
package com.dalvonex.appmovil.purchases;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.RecargaFinishActicity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Tutorial_Activity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.testing.App;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.TimeZone;

import backend.BackendServer;

/** Charging points filtered by connector and power, a charge started at a connector, stopped, and its finished charge and ticket. */
@RunWith(RobolectricTestRunner.class)
public class ElectricChargingTest {

    /**
     * Read when the test instance is built, before the test switches to Madrid, so unpaid can
     * restore the default that later tests read.
     */
    private final TimeZone original = TimeZone.getDefault();

    /**
     * Runs after the test even when it fails, so neither the paid flag nor the time zone leaks
     * into other tests.
     */
    @After
    public void unpaid() {
        BackendServer.setCardPaymentsPaid(false);
        TimeZone.setDefault(original);
    }

    /**
     * Native graphics gives real layout sizes and text measurements, which the width check on the
     * connector's name relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChargeIsStartedStoppedAndShownFinished() {
        // The charge's start comes in UTC; the phone is on Spain's time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        App app = Journeys.signedInAt(40.4531, -3.6881);
        // Set after sign-in and before the start, so the pre-authorisation succeeds here, where
        // ChargeRulesTest's unpaid card is refused.
        BackendServer.setCardPaymentsPaid(true);
        app.waitForText(App.string(R.string.home_menu_item_recharge_points)).tapText(App.string(R.string.home_menu_item_recharge_points));
        app.waitFor(Recarga_Tutorial_Activity.class);
        app.tap(R.id.imgini);
        app.waitFor(MapsAroundMeActivity.class);
        // Each filter opens Recarga_Filter_Activity; the toolbar's home image then returns to the
        // map.
        app.tap(R.id.conector_button);
        app.waitFor(Recarga_Filter_Activity.class);
        app.waitForText("CCS").tapText("CCS").tap(R.id.toolbar_home_imageView);
        app.waitFor(MapsAroundMeActivity.class);
        app.tap(R.id.potencia_button);
        app.waitFor(Recarga_Filter_Activity.class);
        app.waitForText("50kW").tapText("50kW").tap(R.id.toolbar_home_imageView);
        // tapPoint waits for the map to be ready and laid out, sends a fresh location fix, then
        // taps until the point's card titled Electrolinera Castellana shows.
        Journeys.tapPoint(app, 40.453, -3.688, "Electrolinera Castellana");
        app.waitForText("CAST-01");
        ArrayList<View> names = new ArrayList<>();
        // findViewsWithText collects every view under the window whose text contains CAST-01; the
        // first is taken as the connector's label.
        app.current().getWindow().getDecorView().findViewsWithText(names, "CAST-01", View.FIND_VIEWS_WITH_TEXT);
        TextView name = (TextView) names.get(0);
        // The name fits when its measured width is at most the view's width less both paddings,
        // e.g. a 200 px view with 16 px each side leaves 168 px; a zero width means it was never
        // laid out.
        assertTrue("the connector's name shows whole on its cell", name.getWidth() > 0
                && name.getPaint().measureText("CAST-01") <= name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight());
        app.tapText("CAST-01");
        app.waitFor(Recarga_Detail_Conector_Activity.class);
        app.waitForText(App.string(R.string.recarga_iniciar_button)).tapText(App.string(R.string.recarga_iniciar_button));
        // The start's success message is closed with cerrar before the running charge is checked.
        app.waitForText(App.string(R.string.recarga_states_b_init_ok)).waitForText(App.string(R.string.cerrar)).tapText(App.string(R.string.cerrar));
        // The elapsed time must read 00, two digits, then " m", so it must be under an hour; the
        // Madrid zone set above is what the start, sent in UTC, is read against.
        app.waitFor("the charge's time counted from its start, in minutes", () -> app.find(R.id.tx_time_recarga) != null
                && ((TextView) app.find(R.id.tx_time_recarga)).getText().toString().matches("00:\\d\\d m"));
        // fin_recarga is tapped twice: once to ask for the stop, then again on the stop-confirmed
        // message.
        app.waitForText(App.string(R.string.fin_recarga)).tapText(App.string(R.string.fin_recarga));
        app.waitForText(App.string(R.string.recarga_states_c_stop_ok)).tapText(App.string(R.string.fin_recarga));
        app.waitFor(RecargaFinishActicity.class);
        app.waitForText(App.string(R.string.recarga_finis_info_title)).waitForText("Electrolinera Castellana");
        app.tap(R.id.action_button);
        // The ticket's page count rises above zero only once the PDF opened from action_button has
        // loaded.
        PDFView ticket = app.waitFor(PdfViewerActivity.class).findViewById(R.id.pdfView);
        app.waitFor("the charge's ticket", () -> ticket.getPageCount() > 0);
    }
}
