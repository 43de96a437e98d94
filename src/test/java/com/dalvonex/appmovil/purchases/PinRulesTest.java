package com.dalvonex.appmovil.purchases;

import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelPayActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The purchase PIN: a wrong PIN leaves the tries the server counts, and the last wrong try blocks the client. */
@RunWith(RobolectricTestRunner.class)
public class PinRulesTest {

    /** The PIN's tries and a blocked client live in the back end: the next test starts it afresh. */
    @After
    public void freshBackEnd() {
        BackendServer.stop();
    }

    private static App atPin() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        Bundle extras = new Bundle();
        extras.putString("importe", "20.0");
        extras.putString("poigasolinera", Journeys.seed("pois.gasolinera.0").toString());
        extras.putString("surtido", Journeys.seed("surtidores.3101.0").toString());
        extras.putString("manguera", Journeys.seed("surtidores.3101.0.mangueras.0").toString());
        extras.putString("pay", Journeys.seed("usuarios.0.mediosPago.0").toString());
        Journeys.open(app, FuelPayActivity.class, extras);
        return app;
    }

    @Test
    public void aWrongPinShowsTheTriesLeft() {
        App app = atPin();
        Journeys.typePin(app, "1111");
        app.waitForText(app.current().getString(R.string.bip_pay_pin_available_tries, "2"));
    }

    @Test
    public void theLastWrongTryBlocksTheClientAndSignsOut() {
        App app = atPin();
        Journeys.typePin(app, "1111");
        app.waitForText(app.current().getString(R.string.bip_pay_pin_available_tries, "2"));
        Journeys.typePin(app, "2222");
        app.waitForText(app.current().getString(R.string.bip_pay_pin_available_tries, "1"));
        Journeys.typePin(app, "3333");
        app.waitForText(App.string(R.string.bip_pay_blocked_user_error_message)).tapText(App.string(R.string.accept));
        app.waitFor(LandingActivity.class);
    }
}
