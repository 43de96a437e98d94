package com.dalvonex.appmovil.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.activities.NewProductActivity;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayFinishPaymentActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterFinishActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProductsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ObeDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradeDataFormActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradeProcessDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.tpvv.Gateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The plans part's jobs, each from the launcher as a person goes, against the back end's replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PlansJobsTest {

    private static final String DEMO = "demo@dalvonex.example", PASSWORD = "Demo1234";

    /**
     * Register for Bip!Pay (opened as the purchase screens open it for a client without it): accept
     * the conditions, use the card on file, change the provisional PIN from the inbox; then it is active.
     */
    @Test
    public void registerForBipPay() throws Exception {
        App app = App.launch().signIn("alta@dalvonex.example", "Alta1234");
        MenuActivity home = app.waitFor(MenuActivity.class);
        // The home's payment banner, fetched over TLS from the banner's port, invites a client without Bip!Pay.
        app.waitFor("the payment banner", () -> home.findViewById(R.id.img_banner_pay_home).getVisibility() == View.VISIBLE);
        NavigationHandler.startActivityAnimated(home, BipPayRegisterActivity.class);
        app.waitFor(BipPayRegisterActivity.class);
        app.waitFor("the conditions", () -> app.find(R.id.conditions_section_checkbox) != null);
        app.tap(R.id.conditions_section_checkbox).tap(R.id.send_button);
        app.waitForText("TARJETA (5556)").tap(R.id.button);
        app.waitFor(BipPayRegisterFinishActivity.class);
        app.tap(R.id.close_imageView).waitFor(MenuActivity.class);

        NavigationHandler.startActivityAnimated(app.current(), BipPayRegisterActivity.class);
        app.waitFor(BipPayConfigurationActivity.class);
        app.waitForText(App.string(R.string.bip_pay_configuration_pin_section_not_configured_text)).tap(R.id.pin_section_button);
        app.waitFor(BipPayPinConfigurationActivity.class);
        for (String pin : new String[]{provisionalPin(), "7391", "7391"}) {
            for (char digit : pin.toCharArray()) app.tapText(String.valueOf(digit));
            app.tap(R.id.pin_toolbar_confirmation_textView);
        }
        app.waitFor(BipPayConfigurationActivity.class);
        app.waitForText(App.string(R.string.bip_pay_configuration_pin_section_configured_text));
        app.waitForText(App.string(R.string.bip_pay_configuration_pin_section_button_text));
        app.waitForText(App.string(R.string.bip_pay_configuration_payment_section_button_text));
    }

    /** The provisional PIN that the inbox's newest message gives, read as the app reads its inbox. */
    private static String provisionalPin() throws Exception {
        SessionData session = SessionData.getInstance(RuntimeEnvironment.getApplication());
        String inbox = ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getNotificacionesCliente(session.getToken(), session.getLanguage()).execute().body().getRespuesta();
        Matcher pin = Pattern.compile("PIN provisional de Bip!Pay es (\\d{4})").matcher(inbox);
        String last = null;
        while (pin.find()) last = pin.group(1);
        return last;
    }

    /** My products: the OBE and its details (alias saved), and a new device requested through the form. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myProducts() {
        App app = App.launch().signIn(DEMO, PASSWORD);
        app.waitFor(MenuActivity.class);
        app.tapDescription(App.string(R.string.navigation_drawer_open)).tapText(App.string(R.string.my_profile_item_text_bip_drive_plans));
        app.waitFor(MyDalvoNexPlansActivity.class);
        app.tapText(App.string(R.string.dalvonex_plans_products_title));
        app.waitFor(MyProductsActivity.class);
        app.waitForText("Coche de casa");
        app.tapText("Coche de casa");
        app.waitFor(ObeDetailsActivity.class);
        app.tapText(App.string(R.string.edit)).type(R.id.obe_details_alias_editText, "Furgoneta").tapText(App.string(R.string.save));
        app.waitForText(App.string(R.string.edit)).waitForText("Furgoneta");
        app.current().onBackPressed();
        app.waitFor(MyProductsActivity.class);
        app.tapText(App.string(R.string.my_products_new_product));
        NewProductActivity form = app.waitFor(NewProductActivity.class);
        app.waitForText("Mallorca Nº120, 3-2\n08036 Barcelona");
        Spinner products = form.findViewById(R.id.newproduct_product_type);
        app.waitFor("the product types", () -> products.getCount() > 1);
        products.setSelection(1);
        app.waitForText("€1.00");
        // An unknown code is refused on the code field with the back end's text; a promotion code brings its one promotion.
        app.tap(R.id.newproduct_promotional_code_btn).type(R.id.promotional_layout_et, "NOEXISTE22").tap(R.id.promotional_layout_send);
        app.waitFor("the refusal", () -> "El código promocional no es válido".equals(String.valueOf(((TextView) app.find(R.id.promotional_layout_et)).getError()).trim()));
        // The screenshot shows it as a phone does: the screen dimmed behind the code's dialog, the error bubble under the field.
        Bitmap screen = app.screenshot();
        View field = app.find(R.id.promotional_layout_et);
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        assertTrue(Color.luminance(screen.getPixel(2, screen.getHeight() - 2)) < 0.5);
        assertTrue(Color.luminance(screen.getPixel(at[0] + field.getWidth() * 3 / 4, at[1] + field.getHeight() + 15)) < 0.5);
        app.type(R.id.promotional_layout_et, "BIENVENIDA").tap(R.id.promotional_layout_send);
        app.waitFor("the code's promotion", () -> app.find(R.id.promotional_layout_et) == null && products.getCount() > 1);
        app.waitForText("€1.00");
        app.tap(R.id.newproduct_request_button);
        app.waitForText(App.string(R.string.newproduct_device_added_msg));
        // The confirmation fills the window, its Accept shown whole; accepting leaves the form.
        View accept = app.find(R.id.bt_cancelpk_ok);
        assertEquals(form.getWindow().getDecorView().getWidth(), accept.getRootView().getWidth());
        assertTrue(accept.getHeight() > 0);
        app.tap(R.id.bt_cancelpk_ok).waitFor(MyProductsActivity.class);
    }

    @After
    public void declineCardsAgain() {
        Gateway.reset();
    }

    /** Plans: choose an upgrade, fill the holder's data and the card, confirm and set the PIN; the plans screen then offers the products, not the upgrade. */
    @Test
    public void upgradePlan() throws Exception {
        App.startGateway();
        App app = App.launch().signUp("mejora@dalvonex.example", "Mejora1234");
        app.waitFor(MenuActivity.class);
        app.tapDescription(App.string(R.string.navigation_drawer_open)).tapText(App.string(R.string.my_profile_item_text_bip_drive_plans));
        app.waitFor(MyDalvoNexPlansActivity.class);
        app.tapText(App.string(R.string.dalvonex_plans_products_lite_title));
        app.waitFor(UpgradePromotionsSelectionActivity.class);
        app.waitForText("Vía-T Básico");
        app.tapText(App.string(R.string.upgrade_more_info)).tapText(App.string(R.string.activate));
        UpgradeDataFormActivity form = app.waitFor(UpgradeDataFormActivity.class);
        app.type(R.id.identity_number_editText, "11111111H").type(R.id.name_editText, "Elena")
                .type(R.id.first_surname_editText, "Gil").type(R.id.second_surname_editText, "Sanz").type(R.id.phone_number_editText, "600777888")
                .type(R.id.address_editText, "Mayor").type(R.id.number_editText, "5").type(R.id.locality_editText, "Madrid").type(R.id.postal_code_editText, "28013");
        ((Spinner) form.findViewById(R.id.road_spinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.province_spinner)).setSelection(2);
        Gateway.pay("4548812049400004", "2812");
        app.tap(R.id.action_button);
        app.waitFor(UpgradeProcessDetailsActivity.class);
        app.waitForText("Elena Gil Sanz").tapText(App.string(R.string.upgrade_confirm));
        app.waitFor(BipPayPinConfigurationActivity.class);
        for (char digit : "2468".toCharArray()) app.tapText(String.valueOf(digit));
        app.tap(R.id.pin_toolbar_confirmation_textView);
        app.waitFor(BipPayRegisterFinishActivity.class);
        app.tap(R.id.close_imageView).waitFor(MenuActivity.class);
        // The home shows the Bip!Pay tutorial over it now; a person closes it.
        app.tap(R.id.imgini);
        app.tapDescription(App.string(R.string.navigation_drawer_open)).tapText(App.string(R.string.my_profile_item_text_bip_drive_plans));
        app.waitFor(MyDalvoNexPlansActivity.class);
        app.waitForText(App.string(R.string.dalvonex_plans_products_title));
        assertFalse(app.texts().contains(App.string(R.string.dalvonex_plans_products_lite_title)));
    }

    /** Pay with the QR code at a fuel station: the code shows, the till asks for the PIN, the card pays. */
    @Test
    public void payWithTheQrCode() {
        backend.BackendServer.setCardPaymentsPaid(true);
        try {
            App app = App.launch().signIn(DEMO, PASSWORD);
            app.waitFor(MenuActivity.class);
            app.waitForText(App.string(R.string.bip_pay_button_text)).tapText(App.string(R.string.bip_pay_button_text));
            app.tapText(App.string(R.string.bip_pay_options_fuel));
            BipPayQRCodeActivity qr = app.waitFor(BipPayQRCodeActivity.class);
            app.waitFor(BipPayPinActivity.class);
            assertNotNull(((ImageView) qr.findViewById(R.id.qr_code_imageView)).getDrawable());
            app.waitForText("45.30");
            app.tapText("1").tapText("2").tapText("3").tapText("4");
            app.waitFor(BipPayFinishPaymentActivity.class);
            app.waitForText(App.string(R.string.bip_pay_finish_payment_main_message_success_text));

            // At a service area the till asks for the area's sale.
            app.tap(R.id.close_imageView).waitFor(MenuActivity.class);
            app.waitForText(App.string(R.string.bip_pay_button_text)).tapText(App.string(R.string.bip_pay_button_text));
            app.tapText(App.string(R.string.bip_pay_options_areas));
            app.waitFor(BipPayPinActivity.class);
            app.waitForText("18.75");
        } finally {
            backend.BackendServer.setCardPaymentsPaid(false);
        }
    }

    /** Invite a friend: the user's code shows, a friend's code brings its discount, and a used code is refused. */
    @Test
    public void inviteAFriend() {
        App app = App.launch().signIn(DEMO, PASSWORD);
        app.waitFor(MenuActivity.class);
        app.tapText(App.string(R.string.bottom_main_menu_descuentos));
        app.waitFor(MgMDiscountsActivity.class);
        app.waitForText("MGMC0A80101");
        app.type(R.id.edittx_mgm_code, "BIENVENIDA").tap(R.id.tx_mgm_validar);
        app.waitForText("10 € de descuento en su primer lavado");
        // Another client's invitation code.
        app.type(R.id.edittx_mgm_code, "MGMC0A80201").tap(R.id.tx_mgm_validar);
        app.waitForText("Invitación de un amigo: ganan los dos 5 €");
        // A used promotion that has ended is refused.
        app.type(R.id.edittx_mgm_code, "VERANO2019").tap(R.id.tx_mgm_validar);
        app.waitForText(App.string(R.string.mgm_error_confirmation_code));
    }
}
