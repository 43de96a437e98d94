/*
 * One test changes the language through the settings spinner, reads English texts on another
 * screen and in the drawer, and taps the privacy link to catch the page intent it starts. The
 * other parses the string resource files and compares string names across the default, English and
 * Catalan folders.
 */
package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.ConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

/** The client switches the app to English in the settings and the screens show in it. */
public class LanguageJobTest extends Account {

    @Test
    public void screensShowInTheChosenLanguage() {
        App app = openFromDrawer(R.string.my_profile_item_text_configuration, ConfigurationActivity.class);
        app.waitForText("Español");
        // The spinner entry is picked by its key, en, and saving returns to the home.
        choose(app, R.id.configuration_sp_languages, "en");
        app.tap(R.id.configuration_button_save).waitFor(MenuActivity.class);

        openFromDrawer(app, R.string.my_profile_item_text_my_vehicles, MyVehiclesActivity.class);
        // The vehicles screen title in English shows the choice took effect.
        app.waitForText("My vehicles");

        // The drawer's privacy policy link opens its page, served by the back end.
        app.back().waitFor(MenuActivity.class);
        TextView privacy = (TextView) app.waitForText("Privacy policy").find(R.id.tx_nav_politicas);
        // A down and an up event two pixels inside the padding land on the first characters of the
        // text and are sent straight to the view's onTouchEvent.
        long now = SystemClock.uptimeMillis();
        privacy.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, privacy.getTotalPaddingLeft() + 2, privacy.getTotalPaddingTop() + 2, 0));
        privacy.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, privacy.getTotalPaddingLeft() + 2, privacy.getTotalPaddingTop() + 2, 0));
        // Robolectric records the started intent instead of opening it, so the link's target can
        // be read back.
        Intent page = shadowOf(app.current()).getNextStartedActivity();
        assertNotNull("the tap opens nothing", page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link must point at the loopback host and the privacy page path.
        assertEquals("127.0.0.1", page.getData().getHost());
        assertEquals("/web/politicaPrivacidad", page.getData().getPath());
    }

    /** An English or Catalan device shows no Spanish: each string a person reads has its text in both (screen names for analytics aside). */
    @Test
    public void everyStringHasItsEnglishAndCatalanText() throws Exception {
        // Each pass starts from the default folder's translatable names and removes those the
        // language's folder defines, so whatever remains is untranslated.
        for (String language : new String[]{"en", "ca"}) {
            Set<String> missing = new TreeSet<>(translatable("src/main/res/values"));
            missing.removeAll(translatable("src/main/res/values-" + language));
            // The language serves as the failure message, and the TreeSet lists the missing names
            // sorted.
            assertEquals(language, Collections.emptySet(), missing);
        }
    }

    private static Set<String> translatable(String folder) throws Exception {
        Set<String> names = new HashSet<>();
        // Every file in the folder is parsed as XML and only its string elements are read, so
        // plurals and arrays are not compared.
        for (File file : new File(folder).listFiles()) {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element string = (Element) strings.item(i);
                String name = string.getAttribute("name");
                // Names marked translatable false are skipped, and so are names ending in
                // _tracking or _traking, with or without Name after, such as home_trackingName.
                if (!"false".equals(string.getAttribute("translatable")) && !name.matches(".*_trac?king(Name)?")) names.add(name);
            }
        }
        return names;
    }
}
