package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertFalse;


import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterFinishActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewBankAccountActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.After;
import org.junit.Test;

import backend.tpvv.Gateway;

/**
 * The client gives a bank account for the bills and a new card for paying in the app (the
 * card library's payment page, paid at the gateway); each new method becomes the one in use and
 * the list shows it.
 */
public class PaymentMethodsJobTest extends Account {

    @After
    public void declineAgain() {
        Gateway.reset();
    }

    @Test
    public void bankAccountAndCardAreAddedAndShown() throws Exception {
        App.startGateway();
        App app = openFromDrawer(R.string.my_profile_item_text_payment_methods, MyPaymentMethodsActivity.class);
        app.waitForText("Visa (4242)").waitForText("0200 **** **** **** 1332");

        tapInRow(app, "0200 **** **** **** 1332", R.id.bt_change_pay_method);
        app.waitFor(NewBankAccountActivity.class);
        app.type(R.id.bank_account_editText, "ES7620770024003102575766");
        app.tap(R.id.toolbar_save_textView).waitFor(BipPayRegisterFinishActivity.class);
        app.tap(R.id.close_imageView).waitFor(MyPaymentMethodsActivity.class);
        app.waitForText("3102 **** **** **** 5766");
        // The new account replaces the one the bills were charged to.
        assertFalse(app.texts().contains("0200 **** **** **** 1332"));

        Gateway.pay("4548812049400004", "2812");
        tapInRow(app, "Visa (4242)", R.id.bt_change_pay_method);
        app.waitFor(BipPayRegisterFinishActivity.class);
        app.tap(R.id.close_imageView).waitFor(MyPaymentMethodsActivity.class);
        app.waitForText("Visa (0004)").waitForText("Cad. 12/28");
        assertFalse(app.texts().contains("Visa (4242)"));
    }

    @Test
    public void companyClientPaysPersonalExpensesByCardAndBillsTheCompanyAccount() {
        App app = App.launch().signIn("empresa@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_payment_methods, MyPaymentMethodsActivity.class);
        app.waitForText("Cad. 12/29");
        assertFalse(app.texts().contains("0200 **** **** **** 1332"));

        app.tapText(string(R.string.professional).toUpperCase()).waitForText("0200 **** **** **** 1332");
        assertFalse(app.texts().contains("Cad. 12/29"));
    }
}
