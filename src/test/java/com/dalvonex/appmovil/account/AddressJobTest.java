package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** Job 2: the client gives a new contact address (it also bills there) and sees it in their data after reopening. */
public class AddressJobTest extends Account {

    @Test
    public void newContactAddressIsShownInTheProfile() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        app.waitForText("Mallorca").waitForText(string(R.string.edit));

        app.tap(R.id.toolbar_edit_textView);
        edit(app, R.id.address_editText, "Diagonal");
        edit(app, R.id.number_editText, "640");
        edit(app, R.id.postal_code_editText, "08017");
        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.mydata_confirm_message));
        app.tapText(string(R.string.accept));

        app.tap(R.id.toolbar_home_imageView).waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        app.waitForText("Diagonal").waitForText("640").waitForText("08017");
    }
}
