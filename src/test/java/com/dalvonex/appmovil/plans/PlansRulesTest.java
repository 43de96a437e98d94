package com.dalvonex.appmovil.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.NewProductActivity;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivityCustom;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradeDataFormActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.TutorialPay;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.testing.App;
import com.dalvonex.appmovil.utils.Common_operations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** The rules the plans part's jobs rest on: the PIN's steps, the forms' checks, the choice of plan and promotion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PlansRulesTest {

    /**
     * Changing the PIN: fewer than four digits go nowhere, a confirmation that differs sends the
     * person back to the new PIN, a wrong current PIN is refused by the server and the change starts
     * again, the right one changes it and the screen closes.
     */
    @Test
    public void changingThePin() {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        Bundle modify = new Bundle();
        modify.putString("pinMethodKey", "pinMethodModify");
        NavigationHandler.startActivityAnimated(app.waitFor(MenuActivity.class), BipPayPinConfigurationActivity.class, modify);
        app.waitFor(BipPayPinConfigurationActivity.class);

        enter(app, "987");
        app.waitForText(App.string(R.string.bip_pay_pin_current_message));
        enter(app, "6");
        enter(app, "5678");
        enter(app, "5679");
        app.waitForText(App.string(R.string.bip_pay_pin_new_and_confirm_fail)).waitForText(App.string(R.string.bip_pay_pin_new_message));
        enter(app, "5678");
        enter(app, "5678");
        // The tries left show in a message over the keypad, which a person closes.
        app.waitForText(RuntimeEnvironment.getApplication().getString(R.string.bip_pay_pin_available_tries, "2")).tap(R.id.promotional_layout_send);
        app.waitForText(App.string(R.string.bip_pay_pin_current_message));

        for (String pin : new String[]{"1234", "1234", "1234"}) enter(app, pin);
        app.waitFor(MenuActivity.class);
    }

    /**
     * The upgrade's holder data: with a NIF both surnames are needed, the phone must be a phone, and
     * a CIF (a company) asks for no surnames; the form stays until it is right.
     */
    @Test
    public void holderDataChecks() {
        App app = App.launch();
        upgradePlans(app);
        app.tapText(App.string(R.string.upgrade_more_info)).tapText(App.string(R.string.activate));
        UpgradeDataFormActivity form = app.waitFor(UpgradeDataFormActivity.class);
        app.type(R.id.identity_number_editText, "11111111H").type(R.id.name_editText, "Elena")
                .type(R.id.first_surname_editText, "Gil").type(R.id.phone_number_editText, "600777888");
        app.tap(R.id.action_button);
        assertNotNull(((EditText) form.findViewById(R.id.second_surname_editText)).getError());

        app.type(R.id.second_surname_editText, "Sanz").type(R.id.phone_number_editText, "12345").tap(R.id.action_button);
        assertEquals(App.string(R.string.validator_incorrect_phone_generic), String.valueOf(((EditText) form.findViewById(R.id.phone_number_editText)).getError()));

        ((Spinner) form.findViewById(R.id.identity_document_spinner)).setSelection(2);
        app.idle();
        assertEquals(View.GONE, form.findViewById(R.id.first_surname_editText).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.second_surname_editText).getVisibility());
        assertTrue(app.current() instanceof UpgradeDataFormActivity);
    }

    /** A plan opens on its first press; opening another closes it, and only a second press goes on. */
    @Test
    public void onePlanOpenAtATime() {
        App app = App.launch();
        UpgradePromotionsSelectionActivity plans = upgradePlans(app);
        app.tapText(App.string(R.string.upgrade_more_info));
        app.waitForText(App.string(R.string.activate));
        RecyclerView list = plans.findViewById(R.id.recyclerView);
        list.scrollToPosition(1);
        // A person taps the next plan once the list has stopped moving.
        app.waitFor("the plans at rest", () -> !list.isAnimating() && !list.hasPendingAdapterUpdates() && app.texts().contains("Vía-T Plus"));
        app.tapText(App.string(R.string.upgrade_more_info));
        app.waitForText(App.string(R.string.upgrade_to_contract));
        // The first plan closes as its row's change plays out.
        app.waitFor("the first plan closed", () -> !app.texts().contains(App.string(R.string.activate)));
        assertTrue(app.current() instanceof UpgradePromotionsSelectionActivity);
    }

    /** The promotion plan takes a code: a used one or an unknown one is refused with its reason, a valid one goes on. */
    @Test
    public void promotionCode() {
        App app = App.launch();
        UpgradePromotionsSelectionActivity plans = upgradePlans(app);
        ((RecyclerView) plans.findViewById(R.id.recyclerView)).scrollToPosition(2);
        app.waitForText(App.string(R.string.servicelistpromobttext));

        app.type(R.id.edittextpromocode, "VERANO2019").tapText(App.string(R.string.servicelistpromobttext));
        app.waitForText(App.string(R.string.codigopromo_caducado)).tapText(App.string(R.string.close_session_lbl_cancel));
        app.type(R.id.edittextpromocode, "NOEXISTE").tapText(App.string(R.string.servicelistpromobttext));
        app.waitForText("El código promocional no es válido").tapText(App.string(R.string.close_session_lbl_cancel));
        app.type(R.id.edittextpromocode, "BIENVENIDA").tapText(App.string(R.string.servicelistpromobttext));
        app.waitFor(UpgradeDataFormActivity.class);
    }

    /**
     * The new-product form is ready once its replies are in, whichever comes last (here the
     * provinces'), and asks for a product before anything is requested.
     */
    @Test
    public void newProductNeedsAProduct() {
        App app = plans(App.launch().signIn("demo@dalvonex.example", "Demo1234"));
        provincesAnsweredLast();
        app.tapText(App.string(R.string.dalvonex_plans_products_title));
        app.waitForText(App.string(R.string.my_products_new_product)).tapText(App.string(R.string.my_products_new_product));
        NewProductActivity form = app.waitFor(NewProductActivity.class);
        // A person waits for the loading spinner over the form to go.
        app.waitFor("the form loaded", () -> !((ProgressDialog) ReflectionHelpers.getField(form, "custom_progress_diag")).isShowing());
        app.waitForText(App.string(R.string.newproduct_spinner)).tap(R.id.newproduct_request_button);
        assertEquals(App.string(R.string.newproduct_choosepromotion_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof NewProductActivity);
    }

    /**
     * The Bip!Pay tutorial opens from the content the server sends even when the banner's row, or
     * every image row, is left out; then no banner or slide loads.
     */
    @Test
    public void payTutorialWithoutImages() {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        MenuActivity home = app.waitFor(MenuActivity.class);
        PayTutorialContent given = BaseActivity.payTutorialContent;
        List<String[]> slidesOnly = Collections.singletonList(new String[]{"https://127.0.0.1:18443/imagenes/tutorial_pago_1.png"});
        try {
            for (List<String[]> url : Arrays.asList(slidesOnly, null)) {
                BaseActivity.payTutorialContent = new PayTutorialContent(new String[]{"Pague con el móvil"}, url);
                new TutorialPay(home, (View) ReflectionHelpers.getField(home, "bottomBipButtonItem"));
                SliderPay slides = (SliderPay) app.waitForText(App.string(R.string.pay_tutorial_no_mostrar)).find(R.id.pay_slider);
                app.waitFor("the slides laid out", () -> ReflectionHelpers.getField(slides, "items") != null);
                app.tap(R.id.imgini);
            }
        } finally {
            BaseActivity.payTutorialContent = given;
        }
    }

    /** An information message with no text closes on its confirm button, and the screen under it stays. */
    @Test
    public void anInformationMessageWithoutTextCloses() {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        MenuActivity home = app.waitFor(MenuActivity.class);
        Common_operations.makeInfoMessage(home, null, false);
        app.tap(R.id.confirm_button);
        app.waitFor("the message closed", () -> app.find(R.id.confirm_button) == null);
        assertTrue(app.current() instanceof MenuActivity);
    }

    /** The custom discounts screen heads with the server's title, not with the text to share. */
    @Test
    public void theDiscountsScreenKeepsItsTitle() {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        NavigationHandler.startActivityAnimated(app.waitFor(MenuActivity.class), MgMDiscountsActivityCustom.class);
        app.waitFor(MgMDiscountsActivityCustom.class);
        app.waitForText("MGMC0A80101");
        assertEquals("Invite a sus amigos", ((TextView) app.find(R.id.tx_mgm_a)).getText().toString());
    }

    /** The provinces' request goes out once the other calls in flight are answered, so its reply comes last. */
    private static void provincesAnsweredLast() {
        Object crm = RestClient.get(RestClient.RestClientType.CRM_V2);
        Retrofit retrofit = ReflectionHelpers.getField(Proxy.getInvocationHandler(crm), "this$0");
        OkHttpClient client = (OkHttpClient) retrofit.callFactory();
        OkHttpClient provincesLast = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("getProvincias")) {
                long end = System.currentTimeMillis() + 10_000;
                do LockSupport.parkNanos(200_000_000); while (client.dispatcher().runningCallsCount() > 1 && System.currentTimeMillis() < end);
            }
            return chain.proceed(chain.request());
        }).build();
        ReflectionHelpers.setStaticField(RestClient.class, "crmAPIv2", retrofit.newBuilder().client(provincesLast).build().create(CrmAPIv2.class));
    }

    /** A new client (of the basic collective) opens the upgrade plans from the plans screen. */
    private static UpgradePromotionsSelectionActivity upgradePlans(App app) {
        plans(app.signUp("plan" + System.nanoTime() + "@dalvonex.example", "Plan1234"));
        app.tapText(App.string(R.string.dalvonex_plans_products_lite_title));
        UpgradePromotionsSelectionActivity plans = app.waitFor(UpgradePromotionsSelectionActivity.class);
        app.waitForText("Vía-T Básico");
        return plans;
    }

    private static App plans(App app) {
        app.waitFor(MenuActivity.class);
        app.tapDescription(App.string(R.string.navigation_drawer_open)).tapText(App.string(R.string.my_profile_item_text_bip_drive_plans));
        app.waitFor(MyDalvoNexPlansActivity.class);
        return app;
    }

    /** Types the digits on the PIN keyboard and confirms them with the toolbar's confirmation. */
    private static void enter(App app, String digits) {
        for (char digit : digits.toCharArray()) app.tapText(String.valueOf(digit));
        app.tap(R.id.pin_toolbar_confirmation_textView);
    }
}
