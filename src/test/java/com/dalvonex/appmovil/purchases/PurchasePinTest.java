package com.dalvonex.appmovil.purchases;

import android.app.Activity;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NotificationsActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The purchase PIN reset from the payment methods; paying with the provisional PIN from the inbox asks
 * for a change, which sets the new PIN; the old PIN no longer pays. On a phone's screen (StartApp's), where the PIN
 * screen's keyboard shows whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PurchasePinTest {

    /** The PIN and the inbox live in the back end: this test and the next start it afresh. */
    @Before
    @After
    public void freshBackEnd() {
        BackendServer.stop();
    }

    @Test
    public void aResetPinIsChangedAndTheOldOneIsRefused() {
        App app = Journeys.signedInAt(40.4512, -3.6906);
        fromDrawer(app, R.string.my_profile_item_text_payment_methods, MyPaymentMethodsActivity.class);
        app.waitForText(App.string(R.string.item_pay_methods_state_pin_active)).tapText(App.string(R.string.item_pay_methods_pin_reset_text));
        app.waitForText(App.string(R.string.bip_pay_pin_reset_notification)).tapText(App.string(R.string.accept));
        app.waitForText(App.string(R.string.item_pay_methods_state_pin_updating));
        app.current().onBackPressed();
        String provisional = provisionalPin(app);

        PinRulesTest.atPin(app);
        Journeys.typePin(app, provisional);
        app.waitForText(App.string(R.string.bip_pay_pin_pending_to_be_changed)).tapText(App.string(R.string.accept));
        app.waitFor(BipPayConfigurationActivity.class);
        app.waitForText(App.string(R.string.bip_pay_configuration_pin_section_not_configured_text)).tap(R.id.pin_section_button);
        app.waitFor(BipPayPinConfigurationActivity.class);
        for (String pin : new String[]{provisional, "5827", "5827"}) {
            Journeys.typePin(app, pin);
            app.tap(R.id.pin_toolbar_confirmation_textView);
        }
        app.waitFor(BipPayConfigurationActivity.class);
        app.waitForText(App.string(R.string.bip_pay_configuration_pin_section_configured_text));

        PinRulesTest.atPin(app);
        Journeys.typePin(app, "1234");
        app.waitForText(app.current().getString(R.string.bip_pay_pin_available_tries, "2"));
    }

    /** The provisional PIN that the newest message of the inbox (opened from the drawer) gives. */
    private static String provisionalPin(App app) {
        fromDrawer(app, R.string.notifications, NotificationsActivity.class);
        Pattern message = Pattern.compile("PIN provisional de Bip!Pay es (\\d{4})");
        app.waitFor("the PIN's message", () -> app.texts().stream().anyMatch(t -> message.matcher(t).find()));
        String pin = null;
        for (String text : app.texts()) {
            Matcher found = message.matcher(text);
            if (found.find()) pin = found.group(1);
        }
        app.current().onBackPressed();
        return pin;
    }

    /** Opens a screen from the home's drawer, which stays open when a screen opened from it goes back. */
    private static void fromDrawer(App app, int entry, Class<? extends Activity> screen) {
        app.waitFor(MenuActivity.class);
        if (!app.texts().contains(App.string(entry))) app.tapDescription(App.string(R.string.navigation_drawer_open));
        app.tapText(App.string(entry)).waitFor(screen);
    }
}
