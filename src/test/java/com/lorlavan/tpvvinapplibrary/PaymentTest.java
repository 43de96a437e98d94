package com.lorlavan.tpvvinapplibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dalvonex.appmovil.testing.App;

import backend.tpvv.Gateway;

/**
 * Shared by the payment tests: the gateway stand-in where the setting points (for one test at a time), the payment set up
 * as the app's tpv/TPV sets it, and the app's IPaymentResult, which records the answer.
 */
abstract class PaymentTest {

    ResultResponse paid;
    ErrorResponse refused;
    final IPaymentResult app = new IPaymentResult() {
        @Override
        public void paymentResultOK(ResultResponse result) {
            paid = result;
        }

        @Override
        public void paymentResultKO(ErrorResponse error) {
            refused = error;
        }
    };

    @Before
    public void setUpPayment() throws Exception {
        App.startGateway();
        TPVVConfiguration.setLicense("YOUR_TPV_LICENSE");
        TPVVConfiguration.setEnvironment("2");
        TPVVConfiguration.setMerchantData("cliente-1");
        TPVVConfiguration.setFuc("343487641");
        TPVVConfiguration.setTerminal("2");
        TPVVConfiguration.setCurrency("978");
        TPVVConfiguration.setGroup("343487641");
        TPVVConfiguration.setPaymentMethods("T");
        TPVVConfiguration.setLanguage("1");
    }

    @After
    public void stopGateway() {
        Gateway.stop();
    }

    /** The screen that the library asked the host to start. */
    <T extends Activity> ActivityController<T> startedScreen(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Runs the main thread until the app has its answer. */
    void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 1000 && paid == null && refused == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
