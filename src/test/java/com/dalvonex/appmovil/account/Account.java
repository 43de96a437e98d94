package com.dalvonex.appmovil.account;

import static com.dalvonex.appmovil.testing.App.string;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Spinner;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.FormSpinnerAdapter;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.testing.App;

import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import backend.BackendServer;

/**
 * The account tests: on a Spanish device, signed in as the demo client, from the home's drawer;
 * the back end they change stops after each test class, so the next starts from its seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+es")
abstract class Account {

    @AfterClass
    public static void freshBackEnd() {
        BackendServer.stop();
    }

    static App openFromDrawer(int entry, Class<? extends Activity> screen) {
        App app = App.launch().signIn("demo@dalvonex.example", "Demo1234");
        app.waitFor(MenuActivity.class);
        return openFromDrawer(app, entry, screen);
    }

    static App openFromDrawer(App app, int entry, Class<? extends Activity> screen) {
        // The drawer stays open when a screen opened from it goes back.
        if (!app.texts().contains(string(entry))) app.tapDescription(string(R.string.navigation_drawer_open));
        app.tapText(string(entry));
        app.waitFor(screen);
        return app;
    }

    /** Picks the entry of a form spinner by its key, as a person picks its text. */
    static App choose(App app, int spinner, String key) {
        Spinner view = (Spinner) app.find(spinner);
        view.setSelection(((FormSpinnerAdapter) view.getAdapter()).getKeyPosition(key));
        return app.idle();
    }

    /** Taps the view with that id in the list row that shows the text (rows repeat their ids). */
    static App tapInRow(App app, String rowText, int id) {
        View row = withText(app.current().getWindow().getDecorView(), rowText);
        while (row != null && row.findViewById(id) == null) row = (View) row.getParent();
        if (row == null) throw new AssertionError("No row shows \"" + rowText + "\" on " + app.current() + "; it shows " + app.texts());
        return app.click(row.findViewById(id));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
