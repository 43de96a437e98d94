/*
 * One round trip: the same toolbar view enters editing and then saves, the confirmation is
 * accepted, and the screen is reopened from home to read the stored number.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfessionalDataActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** The client sees their data, edits the mobile phone and saves it; it comes back after reopening. */
public class ProfileJobTest extends Account {

    @Test
    public void editedPhoneIsSavedAndShownAgain() {
        App app = openFromDrawer(R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        // The seeded name and phone show the data has loaded.
        app.waitForText("Lucía Martín Soler").waitForText("600111222");

        app.tap(R.id.toolbar_edit_textView);
        app.type(R.id.mobile_number_editText, "699888777");
        app.tap(R.id.toolbar_edit_textView).waitForText(string(R.string.mydata_confirm_message));
        app.tapText(string(R.string.accept));

        app.tap(R.id.toolbar_home_imageView).waitFor(MenuActivity.class);
        openFromDrawer(app, R.string.my_profile_item_text_my_data, MyProfessionalDataActivity.class);
        app.waitForText("699888777");
        // Reads the mobile field itself, not just any view that shows the number.
        assertEquals("699888777", ((EditText) app.find(R.id.mobile_number_editText)).getText().toString());
    }
}
