package com.lorlavan.tpvvinapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.utils.ResponseMqtt;

import com.lorlavan.tpvvinapplibrary.webviewPayment.WebViewPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.tpvv.Gateway;

/**
 * Drives the web-view card payment through the host app's TPV class, with the gateway and payment
 * settings from PaymentTest set up before each test and the gateway stopped after it. pay() starts
 * an authorised payment from a ResponseMqtt, takes the WebViewPaymentActivity the library asked
 * the host to start, and idles the main looper until the IPaymentResult records paid or refused.
 * The tests check the order number TPVVConfiguration keeps between payments, the default decline,
 * and the fields of a paid result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewPaymentTest extends PaymentTest {

    /** A QR payment's card payment, as BipPayPinActivity starts it from the payment request it received. */
    private ActivityController<WebViewPaymentActivity> pay() throws InterruptedException {
        Activity payPin = Robolectric.buildActivity(Activity.class).setup().get();
        // The token here ends with a space, and the paid test expects the identifier without it.
        new TPV(payPin).createTPVIntentAuth(new ResponseMqtt("tok-0001 ", "343487641", "12.5"), "0303100530", "es", "Visa", "cliente-1", app);
        ActivityController<WebViewPaymentActivity> screen = startedScreen(WebViewPaymentActivity.class);
        // awaitAnswer gives up after 1000 idle-and-sleep rounds, about ten seconds, so a test may
        // still find both paid and refused null.
        awaitAnswer();
        return screen;
    }

    /** Two cards added one after the other, as NewPaymentMethodActivity starts each. */
    @Test
    public void eachCardPaymentHasANewOrderThatTheGatewayTakes() {
        Activity newPaymentMethod = Robolectric.buildActivity(Activity.class).setup().get();
        CachedData.getInstance(newPaymentMethod).setAppConfiguration(new AppConfiguration());
        new TPV(newPaymentMethod).createTPVIntent("0.001", "es", "Visa", "cliente-1", app, false, false);
        String first = TPVVConfiguration.getOrder();
        new TPV(newPaymentMethod).createTPVIntent("0.001", "es", "Visa", "cliente-1", app, false, false);
        assertNotEquals(first, TPVVConfiguration.getOrder());
        // Each call must give a different order of four digits followed by up to eight letters or
        // digits; '0303ab12' fits, while '030' does not.
        assertTrue(TPVVConfiguration.getOrder().matches("[0-9]{4}[0-9A-Za-z]{0,8}"));
    }

    @Test
    public void theGatewayDeclinesByDefault() throws Exception {
        ActivityController<WebViewPaymentActivity> screen = pay();
        assertNull(paid);
        assertEquals("0190", refused.getCode());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPaidPaymentReachesTheAppWithTheCardReference() throws Exception {
        // Gateway.pay is called before pay() so this card and expiry are paid rather than
        // declined; without it the decline path expects code 0190.
        Gateway.pay("4548812049400004", "2812");
        pay();
        assertNull(refused);
        assertEquals("0000", paid.getResponseCode());
        assertEquals("0303100530", paid.getOrder());
        assertEquals("454881******0004", paid.getCardNumber());
        assertEquals("2812", paid.getExpiryDate());
        assertEquals("tok-0001", paid.getIdentifier());
        // Only the authorisation code's length is fixed, at six characters, not its value.
        assertEquals(6, paid.getAuthorisationCode().length());
    }
}
