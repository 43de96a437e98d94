/*
 * Tests of what survives between launches and what the start forms allow. SessionData's single
 * instance is the shared state: each App.launch starts the back end and the launcher again, and
 * the new start reads what the last run left in the session. The renewal test writes a token and
 * clears the password in the session directly, then relaunches to see how the start handles them.
 * The form test walks both tabs through the same field ids. The tests use StartTest's EMAIL,
 * PASSWORD and signedIn.
 */
package com.dalvonex.appmovil.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start rests on: the session kept and cleared, the token renewed, the forms' checks. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private static SessionData session() {
        // The tests read and write the same store the app keeps its session in, through the
        // Robolectric application.
        return SessionData.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theSessionIsKeptAcrossStartsUntilTheUserLogsOut() {
        StartTest.signedIn();

        // Started again with the stored session, the app signs in by itself.
        App restarted = App.launch();
        // No form is filled in this launch, so reaching the home can only come from the session
        // stored by signedIn.
        restarted.waitFor(MenuActivity.class);

        restarted.tapDescription(App.string(R.string.navigation_drawer_open));
        restarted.tap(R.id.bt_nav_close_session);
        // Closing the session asks for confirmation in a dialog, so the confirm button must be
        // tapped before the landing screen returns.
        restarted.tap(R.id.confirm_button);
        restarted.waitFor(LandingActivity.class);

        App again = App.launch();
        assertTrue(again.current() instanceof LandingActivity);
        // The tab layout of the sign-in and sign-up forms shows that this launch stayed on the
        // forms rather than passing through.
        assertNotNull(again.find(R.id.authentication_tab_layout));
    }

    @Test
    public void anExpiredSessionIsRenewedOnlyWithTheRememberedPassword() {
        App app = App.launch();
        app.tapText(App.string(R.string.sign_in_text)).waitForWhole(R.id.sign_in_button);
        app.type(R.id.username_editText, StartTest.EMAIL);
        app.type(R.id.password_editText, StartTest.PASSWORD);
        // Ticking remember me keeps the password, which is what lets the expired token below be
        // replaced.
        app.tap(R.id.remember_me_checkBox);
        app.tap(R.id.sign_in_button);
        app.waitFor(MenuActivity.class);

        session().setToken("caducado");
        App.launch().waitFor(MenuActivity.class);
        // The token written above must have been replaced on the way to the home.
        assertNotEquals("caducado", session().getToken());

        // Without "remember me" no password is kept, and the expired session ends on the landing screen.
        session().setRememberMe(false);
        // An empty password together with remember me off leaves nothing to renew the session
        // with.
        session().setPassword("");
        session().setToken("caducado");
        App expired = App.launch();
        // The launcher is LandingActivity, so waiting on its class would pass at once; the tab
        // layout shows only once the start has given up on the session.
        expired.waitFor("the landing screen", () -> expired.find(R.id.authentication_tab_layout) != null);
        assertTrue(expired.current() instanceof LandingActivity);
        assertNull(session().getToken());
    }

    @Test
    public void theFormsEnableTheirButtonOnlyWithEmailAndPassword() {
        App app = App.launch();
        // Pairs of tab title and that form's button; both forms use the same username and password
        // field ids.
        int[][] forms = {{R.string.sign_in_text, R.id.sign_in_button}, {R.string.sign_up_text, R.id.sign_up_button}};
        for (int[] form : forms) {
            app.tapText(App.string(form[0]));
            // Clearing both fields first removes what the previous form left in them.
            app.type(R.id.username_editText, "");
            app.type(R.id.password_editText, "");
            // The button follows the fields: both empty, disabled; email only, disabled; both
            // filled, enabled; email emptied again, disabled.
            assertFalse(app.find(form[1]).isEnabled());
            app.type(R.id.username_editText, StartTest.EMAIL);
            assertFalse(app.find(form[1]).isEnabled());
            app.type(R.id.password_editText, StartTest.PASSWORD);
            assertTrue(app.find(form[1]).isEnabled());
            app.type(R.id.username_editText, "");
            assertFalse(app.find(form[1]).isEnabled());
        }
        // The last step emptied the username, so the field found now must read empty.
        assertTrue(((TextView) app.find(R.id.username_editText)).getText().length() == 0);
    }
}
