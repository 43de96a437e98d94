package com.lorlavan.tpvvinapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorlavan.tpvvinapplibrary.webviewPayment.WebViewPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.tpvv.Gateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Browser.class)
public class WebViewPaymentTest extends PaymentTest {

    private ActivityController<WebViewPaymentActivity> pay() throws InterruptedException {
        TPVV.doWebViewPayment(RuntimeEnvironment.getApplication(), "0303100530", 1250.0, "0", "REQUIRED", "", null, app);
        ActivityController<WebViewPaymentActivity> screen = startedScreen(WebViewPaymentActivity.class);
        awaitAnswer();
        return screen;
    }

    @Test
    public void theGatewayDeclinesByDefault() throws Exception {
        ActivityController<WebViewPaymentActivity> screen = pay();
        assertNull(paid);
        assertEquals("0190", refused.getCode());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPaidPaymentReachesTheAppWithANewCardReference() throws Exception {
        Gateway.pay("4548812049400004", "2812");
        pay();
        assertNull(refused);
        assertEquals("0000", paid.getResponseCode());
        assertEquals("0303100530", paid.getOrder());
        assertEquals("454881******0004", paid.getCardNumber());
        assertEquals("2812", paid.getExpiryDate());
        assertEquals(32, paid.getIdentifier().length());
        assertEquals(6, paid.getAuthorisationCode().length());
    }
}
