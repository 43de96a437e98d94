package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.ConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;

/** Job 6: the client switches the app to English in the settings and the screens show in it. */
public class LanguageJobTest extends Account {

    @Test
    public void screensShowInTheChosenLanguage() {
        App app = openFromDrawer(R.string.my_profile_item_text_configuration, ConfigurationActivity.class);
        app.waitForText("Español");
        choose(app, R.id.configuration_sp_languages, "en");
        app.tap(R.id.configuration_button_save).waitFor(MenuActivity.class);

        openFromDrawer(app, R.string.my_profile_item_text_my_vehicles, MyVehiclesActivity.class);
        app.waitForText("My vehicles");
    }
}
