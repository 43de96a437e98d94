/*
 * End-to-end tests of the start, each beginning with App.launch, which starts the back end and the
 * launcher activity: the landing slides, sign-up, sign-in, a wrong password, the home menu's
 * screens, StartApp's steps command and logging out. seed() reads the same seed the back end
 * serves, so expected texts such as the first slide's title and the user's name come from that
 * data. signedIn and the credentials are shared with StartRulesTest.
 */
package com.dalvonex.appmovil.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsApplication;
import com.dalvonex.appmovil.plataformaServicios.MgM.MgMDiscountsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.testing.App;
import com.dalvonex.appmovil.testing.StartApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The jobs of the start, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The home's greeting is checked against the first seeded user's name, so these credentials
     * sign in as that user.
     */
    static final String EMAIL = "demo@dalvonex.example";
    static final String PASSWORD = "Demo1234";

    /** The back end's seed, whose content the screens show. */
    static JsonObject seed() {
        // The seed is parsed afresh on each call; a missing resource makes InputStreamReader throw
        // a NullPointerException.
        return JsonParser.parseReader(new InputStreamReader(StartTest.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static App signedIn() {
        // signIn returns once the button is tapped, so the home is waited for here.
        App app = App.launch().signIn(EMAIL, PASSWORD);
        app.waitFor(MenuActivity.class);
        return app;
    }

    @Test
    public void theAppStartsOnTheLandingScreenWithTheBackEndsSlides() {
        App app = App.launch();

        // The application object must be the app's own class, so its start-up code has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
        assertTrue(app.current() instanceof LandingActivity);
        // The first slide's title is the seed's pantallas.landing[0].titulo.
        app.waitForText(seed().getAsJsonObject("pantallas").getAsJsonArray("landing").get(0).getAsJsonObject().get("titulo").getAsString());

        // A swipe brings the next slide; the screenshot waits until it has settled in its place.
        app.swipe(R.id.view_pager, "left").screenshot();
        ViewPager slides = (ViewPager) app.find(R.id.view_pager);
        assertEquals(1, slides.getCurrentItem());
        // A scroll equal to the pager's width means exactly one page over, not stopped partway: a
        // width of 720 needs a scroll of 720.
        assertEquals(slides.getWidth(), slides.getScrollX());
    }

    @Test
    public void aNewUserSignsUpThroughTheFormAndReachesTheHome() {
        // The nano time makes a different address on each run, so it is not one already
        // registered.
        String email = "nuevo" + System.nanoTime() + "@dalvonex.example";

        App.launch().signUp(email, "Clave1234").waitFor(MenuActivity.class);

        SessionData session = SessionData.getInstance(RuntimeEnvironment.getApplication());
        // Sign-up leaves its email and a token in the session, as a sign-in does.
        assertEquals(email, session.getLastEmail());
        assertNotNull(session.getToken());
    }

    @Test
    public void signingInShowsTheHomeWithTheUsersGreeting() {
        MenuActivity home = (MenuActivity) signedIn().current();

        // The seed path is usuarios[0].cliente.nombre.
        String name = seed().getAsJsonArray("usuarios").get(0).getAsJsonObject().getAsJsonObject("cliente").get("nombre").getAsString();
        assertEquals(name, ((TextView) home.findViewById(R.id.header_greeting_username_textView)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheLoginErrorAndKeepsTheLandingScreen() {
        App app = App.launch().signIn(EMAIL, "Incorrecta1");

        app.waitFor("the error", () -> app.find(R.id.error_imageView) != null);
        assertTrue(app.current() instanceof LandingActivity);
        TextView info = (TextView) app.find(R.id.info_textView);
        assertFalse(info.getText().toString().isEmpty());
        // The info text must have moved past the validating message to the error itself.
        assertFalse(info.getText().toString().equals(App.string(R.string.validating_credentials_text)));
        assertNull(SessionData.getInstance(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void theHomeMenuOpensEachScreen() {
        App app = signedIn();
        // Once left, a drawer entry's screen leaves the drawer open over the home: back closes it, and the menu's next
        // tap waits until it has slid away.
        app.tapDescription(App.string(R.string.navigation_drawer_open)).tapText(App.string(R.string.my_profile_item_text_my_vehicles));
        app.waitFor(MyVehiclesActivity.class);
        app.back().waitFor(MenuActivity.class);
        app.back();

        app.tap(R.id.expenses_button).waitFor(ExpensesActivity.class);
        app.back().waitFor(MenuActivity.class);
        TextView bookings = app.tap(R.id.reservation_button).waitFor(ReservationsActivity.class).findViewById(R.id.toolbar_title);
        // The title's text starts inside the screen: its left edge plus its left padding must be
        // past zero.
        assertTrue("My bookings' title stands off the screen's edge", bookings.getLeft() + bookings.getTotalPaddingLeft() > 0);
        app.back().waitFor(MenuActivity.class);
        app.tap(R.id.profile_button).waitFor(MgMDiscountsActivity.class);
        app.back().waitFor(MenuActivity.class);

        // Each home entry with the filtro value its map screen must receive.
        String[][] services = {
                {App.string(R.string.home_menu_item_fuel_stations), "gasolineras"},
                {App.string(R.string.home_menu_item_car_gas_station), "gasineras"},
                {App.string(R.string.home_menu_item_recharge_points), "puntos_recarga_electrica"},
                {App.string(R.string.home_menu_item_washing), "lavados"},
                {App.string(R.string.home_menu_item_parkings), "parkings"},
                {App.string(R.string.home_menu_item_service_areas), "restauracion"},
                {App.string(R.string.home_menu_item_highway), "autopistas"},
                {App.string(R.string.home_menu_item_itv), "itvs"},
        };
        for (String[] service : services) {
            app.waitForText(service[0]).tapText(service[0]);
            assertEquals(service[1], app.waitFor(MapsAroundMeActivity.class).getIntent().getStringExtra("filtro"));
            // The map screen shows the same label before back is pressed, so the press goes to
            // that screen.
            app.waitForText(service[0]).back().waitFor(MenuActivity.class);
        }
        app.waitForText(App.string(R.string.home_menu_item_parkingmeters)).tapText(App.string(R.string.home_menu_item_parkingmeters));
        app.waitFor(MapsParkingMeterActivity.class);
        app.back().waitFor(MenuActivity.class);
        // The Bip!Pay button opens a card over the home, not a new screen.
        app.tap(R.id.main_menu_bip_button).waitFor("the Bip!Pay options", () -> app.find(R.id.main_menu_bip_cardView) != null);
    }

    @Test
    public void theStartCommandPrintsTheScreenOnceItIsAtRest() throws Exception {
        // The last back closes the drawer: the texts printed are the home's, as the screenshot shows it, not the drawer's.
        System.setProperty("steps", "signin:" + EMAIL + "=" + PASSWORD + ";screen:MenuActivity;tapDescription:" + App.string(R.string.navigation_drawer_open)
                + ";tapText:" + App.string(R.string.my_profile_item_text_my_vehicles) + ";screen:MyVehiclesActivity;back;screen:MenuActivity;back");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is replaced to capture what StartApp prints, and restored in the finally
        // block together with the property, so later tests print normally and see no steps.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new StartApp().start();
        } finally {
            System.setOut(out);
            System.clearProperty("steps");
        }
        List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\n"));
        assertTrue(lines.contains("Screen: " + MenuActivity.class.getName()));
        assertTrue(lines.contains("  " + App.string(R.string.home_menu_item_fuel_stations)));
        // Texts are printed indented by two spaces; the fuel entry printed and the vehicles entry
        // absent show the home's texts, not the drawer's.
        assertFalse(lines.contains("  " + App.string(R.string.my_profile_item_text_my_vehicles)));
    }

    @Test
    public void loggingOutReturnsToTheLandingScreen() {
        App app = signedIn();

        app.tapDescription(App.string(R.string.navigation_drawer_open));
        app.tap(R.id.bt_nav_close_session);
        // Back goes to the dialog on top, which cancels it; the drawer behind it stays open.
        app.back();
        // The dialog is gone, so its confirm button is no longer found.
        assertNull(app.find(R.id.confirm_button));
        assertTrue(((DrawerLayout) app.find(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        app.tap(R.id.bt_nav_close_session);
        app.tap(R.id.confirm_button);

        app.waitFor(LandingActivity.class);
        // Logging out clears the session's token.
        assertNull(SessionData.getInstance(RuntimeEnvironment.getApplication()).getToken());
    }
}
