/*
 * Each test edits an address form and saves through the toolbar view and the confirmation dialog.
 * It then leaves the screen and opens it again from the drawer, so the values it checks come from
 * a fresh load. The empty postal code case stops at the field error instead.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertEquals;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyPrivateDataActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.testing.App;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/**
 * The client gives a new contact address (it also bills there), or a split client the invoice
 * address of their personal profile, and sees it in their data after reopening.
 */
public class AddressJobTest extends Account {

    @Test
    public void newContactAddressIsShownInTheProfile() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        // A seeded street and the edit label show the data loaded and the form not yet in editing.
        app.waitForText("Mallorca").waitForText(string(R.string.edit));

        app.tap(R.id.toolbar_edit_textView);
        app.type(R.id.address_editText, "Diagonal");
        app.type(R.id.number_editText, "640");
        app.type(R.id.postal_code_editText, "08017");
        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.mydata_confirm_message));
        app.tapText(string(R.string.accept));

        // Going home and reopening loads the profile anew, so the check sees what was saved rather
        // than what is still typed in the form.
        app.tap(R.id.toolbar_home_imageView).waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        app.waitForText("Diagonal").waitForText("640").waitForText("08017");
    }

    @Test
    public void anEmptyPostalCodeIsMarkedWhenSaving() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        app.waitForText("Mallorca").waitForText(string(R.string.edit));

        app.tap(R.id.toolbar_edit_textView);
        // Clearing the field before saving triggers the postal code check.
        app.type(R.id.postal_code_editText, "");
        app.tap(R.id.toolbar_edit_textView);
        EditText postalCode = (EditText) app.find(R.id.postal_code_editText);
        // String.valueOf turns a missing error into the text null, so the assertion fails with a
        // readable message rather than a NullPointerException.
        assertEquals(string(R.string.newproduct_postal_code_invalid), String.valueOf(postalCode.getError()));
    }

    @Test
    public void personalInvoiceAddressIsShownInThePrivateData() {
        // The company client signs in here directly, since the base class helper only signs in the
        // demo client.
        App app = App.launch().signIn("empresa@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_private_data, MyPrivateDataActivity.class);
        // Waits for the loaded data before switching to editing.
        app.waitForText("87654321X").tap(R.id.toolbar_edit_textView);

        app.type(R.id.phone_number_editText, "612345678");
        app.type(R.id.address_editText, "Gran Via");
        app.type(R.id.number_editText, "12");
        app.type(R.id.locality_editText, "Madrid");
        app.type(R.id.postal_code_editText, "28013");
        ((Spinner) app.find(R.id.province_spinner)).setSelection(1);
        ((Spinner) app.find(R.id.road_spinner)).setSelection(1);
        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.mydata_confirm_message));
        app.tapText(string(R.string.accept));

        // This screen goes home by the bottom menu rather than the toolbar home icon.
        app.tapText(string(R.string.bottom_main_menu_home)).waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_private_data, MyPrivateDataActivity.class);
        app.waitForText("612345678").waitForText("Gran Via").waitForText("28013");
    }
}
