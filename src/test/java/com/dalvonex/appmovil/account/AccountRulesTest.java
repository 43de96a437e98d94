/*
 * Each test signs in as the demo client through the base class and opens one account screen from
 * the drawer. It then types values into the screen's form and reads the verdict from a field's
 * error, the toolbar button's label or enabled state, or a dialog. The toolbar edit view acts
 * twice: first to enter editing, then to save.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewBankAccountActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** The checks the account screens make on what the client types: phones, plates and IBANs. */
public class AccountRulesTest extends Account {

    @Test
    public void phonesOfTheWrongKindAreRefused() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        // Waiting for the seeded phone shows the data has loaded before the edit tap makes the
        // form editable.
        app.waitForText("600111222").tap(R.id.toolbar_edit_textView);

        // Each number sits in the other's field, a 6 prefix in the landline field and a 9 prefix
        // in the mobile one, so both are refused.
        app.type(R.id.phone_number_editText, "612345678");
        app.type(R.id.mobile_number_editText, "912345678");
        app.tap(R.id.toolbar_edit_textView);

        assertEquals(string(R.string.validator_incorrect_phone), ((EditText) app.find(R.id.phone_number_editText)).getError().toString());
        assertEquals(string(R.string.validator_incorrect_mobile), ((EditText) app.find(R.id.mobile_number_editText)).getError().toString());
        // The button still reads save, so the refused save left the form in editing.
        assertEquals(string(R.string.save), ((android.widget.TextView) app.find(R.id.toolbar_edit_textView)).getText().toString());

        // With 9 for the landline and 7 for the mobile, both pass and the save reaches the
        // confirmation message.
        app.type(R.id.phone_number_editText, "912345678");
        app.type(R.id.mobile_number_editText, "712345678");
        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.mydata_confirm_message));
    }

    @Test
    public void aPlateOfNoKnownFormatIsSavedOnlyWhenConfirmed() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_vehicles, MyVehiclesActivity.class);
        app.waitForText("Seat León").tap(R.id.toolbar_edit_textView).waitFor(VehicleDetailsActivity.class);
        // ZZ12 matches no plate format, so saving asks for confirmation rather than refusing.
        app.type(R.id.registration_editText, "ZZ12");
        choose(app, R.id.vehicle_type_filter_spinner, "MOTO");

        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.vehicle_registration_popup_tit));
        // Declining keeps the details screen open.
        app.tapText(string(R.string.vehicle_registration_popup_ko));
        assertTrue(app.current() instanceof VehicleDetailsActivity);

        // Confirming saves the plate, returns to the list, and the list shows it.
        app.tap(R.id.toolbar_edit_textView).tapText(string(R.string.vehicle_registration_popup_ok));
        app.waitFor(MyVehiclesActivity.class);
        app.waitForText("ZZ12");
    }

    @Test
    public void anIbanNeedsItsTwentyFourCharacters() {
        App app = openFromDrawer(R.string.my_profile_item_text_payment_methods, MyPaymentMethodsActivity.class);
        app.waitForText("0200 **** **** **** 1332");
        // Rows repeat the change button's id, so the button is found through the row showing the
        // masked account number.
        tapInRow(app, "0200 **** **** **** 1332", R.id.bt_change_pay_method).waitFor(NewBankAccountActivity.class);

        // 23 characters keep save disabled; the 24 characters of a Spanish IBAN enable it with no
        // error on the field.
        app.type(R.id.bank_account_editText, "ES762077002400310257576");
        assertFalse(app.find(R.id.toolbar_save_textView).isEnabled());
        app.type(R.id.bank_account_editText, "ES7620770024003102575766");
        assertTrue(app.find(R.id.toolbar_save_textView).isEnabled());
        assertNull(((EditText) app.find(R.id.bank_account_editText)).getError());
    }
}
