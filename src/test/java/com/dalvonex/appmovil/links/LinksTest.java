/*
 * Runs the whole app against its test back end to check entry by link: signed out, a link goes
 * through the landing screen's sign-in before its screen opens, while signed in it opens directly.
 * An invitation link fills its code, and a target named in launcher extras that no link opens
 * falls back to home. The last test stops the back end and serves its port from a local HTTPS stub
 * to reach the error screen. It then flips a shared flag so the stub answers every call with a
 * status the app shows as maintenance.
 */
package com.dalvonex.appmovil.links;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ErrorActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.testing.App;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import backend.BackendServer;
import backend.Mosquitto;

/** Entering the app by a link, and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    static final String EMAIL = "demo@dalvonex.example";
    static final String PASSWORD = "Demo1234";

    @Test
    public void aLinkSignsInFirstWhenSignedOutThenOpensItsScreen() {
        App app = App.launch();

        // Signed out, the link shows the landing screen first, and its target is reached after the
        // sign-in.
        app.openLink("DalvoNex://app/vehiculos");
        app.waitFor(LandingActivity.class);
        app.signIn(EMAIL, PASSWORD);
        app.waitFor(MyVehiclesActivity.class);

        // Now signed in, a second link opens its screen with no landing step.
        app.openLink("DalvoNex://app/reservations");
        app.waitFor(ReservationsActivity.class);
    }

    @Test
    public void anInvitationLinkOpensTheInviteScreenWithItsCode() {
        App app = App.launch().signIn(EMAIL, PASSWORD);
        app.waitFor(MenuActivity.class);

        // The code is the segment after mgm and must end up in the code field.
        app.openLink("DalvoNex://app/mgm/AMIGO5");

        MgMDiscountsActivity screen = app.waitFor(MgMDiscountsActivity.class);
        assertEquals("AMIGO5", ((EditText) screen.findViewById(R.id.edittx_mgm_code)).getText().toString());
    }

    /** Signed out, the link starts the sign-in twice in one step, the invitation's last: that one is the screen that opens. */
    @Test
    public void anInvitationLinkWhenSignedOutSignsInThenOpensTheInviteScreen() {
        App app = App.launch();

        app.openLink("DalvoNex://app/mgm/AMIGO5");
        app.waitFor(LandingActivity.class);
        app.signIn(EMAIL, PASSWORD);

        MgMDiscountsActivity screen = app.waitFor(MgMDiscountsActivity.class);
        assertEquals("AMIGO5", ((EditText) screen.findViewById(R.id.edittx_mgm_code)).getText().toString());
    }

    /** Another app names a screen that no link opens: after the sign-in the home screen opens instead. */
    @Test
    public void aScreenThatAnotherAppNamesAndNoLinkOpensGivesTheHomeScreen() {
        App app = App.launch();
        Bundle extras = new Bundle();
        // The error screen is named as a target that no link maps to.
        extras.putSerializable(LandingActivity.TARGET_ACTIVITY, ErrorActivity.class);

        app.openLauncher(extras);
        app.signIn(EMAIL, PASSWORD);

        app.waitFor(MenuActivity.class);
    }

    @Test
    public void caixaBankReturnSignsInThroughCaixaAndShowsItsRefusal() {
        App app = App.launch();

        // An access link with a token ends on the landing screen showing the login error rather
        // than signing in.
        app.openLink("DalvoNex://accessCaixa/accessCaixa/android?data=TOKEN-CAIXA");

        app.waitFor(LandingActivity.class);
        app.waitForText(App.string(R.string.login_error));
    }

    @Test
    public void aStoppedBackEndAndMaintenanceShowTheErrorScreen() throws Exception {
        App app = App.launch().signIn(EMAIL, PASSWORD);
        app.waitFor(MenuActivity.class);

        // The back end stops: its port, held here so that no other run's back end takes it, answers nothing;
        // then, down for maintenance, it answers every call with a maintenance status.
        BackendServer.stop();
        // A one-element array lets the handler lambda, which can capture only effectively final
        // locals, see the flag change made later.
        boolean[] maintenance = {false};
        // Binds the back end's configured port with its SSL context, so the app's calls reach this
        // stub as they would the back end.
        HttpsServer host = HttpsServer.create(new InetSocketAddress("127.0.0.1", BackendServer.configuredPort()), 0);
        host.setHttpsConfigurator(new HttpsConfigurator(Mosquitto.sslContext()));
        host.createContext("/", exchange -> {
            // Before the flag the exchange is closed with no response; after it, response headers
            // carry the status with no body (length -1).
            if (maintenance[0]) exchange.sendResponseHeaders(150, -1);
            exchange.close();
        });
        host.start();
        try {
            app.openLink("DalvoNex://app/reservations");
            app.waitFor(ErrorActivity.class);
            app.waitForText(App.string(R.string.error_message_generic_title));

            maintenance[0] = true;
            // Confirming makes the app call again, and the stub's new answer must bring the
            // maintenance title.
            app.tap(R.id.confirm_button);
            app.waitForText(App.string(R.string.activity_error_maintenance_title));
        } finally {
            // Stopped even when a check fails, so the port is freed.
            host.stop(0);
        }
    }
}
