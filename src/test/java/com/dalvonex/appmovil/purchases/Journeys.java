package com.dalvonex.appmovil.purchases;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.testing.App;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;


/** What the purchase tests share: a signed-in person standing somewhere, the map's points, the PIN keyboard, the card gateway. */
final class Journeys {

    static final String EMAIL = "demo@dalvonex.example";
    static final String PASSWORD = "Demo1234";

    private static Location here;

    private Journeys() {
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS gives a fix of where the device is, as it does every few seconds. */
    private static void fix() {
        here.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(new Location(here));
    }

    /** The demo client, signed in on the home screen, with the device at the given place. */
    static App signedInAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        fix();
        App app = App.launch();
        app.signIn(EMAIL, PASSWORD);
        app.waitFor("the home screen", () -> "MenuActivity".equals(app.current().getClass().getSimpleName()));
        return app;
    }

    /** Opens a service's map from the home menu and taps the point at the given place, named title. */
    static MapsAroundMeActivity tapPointOnMap(App app, int service, double latitude, double longitude, String title) {
        app.waitForText(App.string(service)).tapText(App.string(service));
        return tapPoint(app, latitude, longitude, title);
    }

    /** Taps the point at the given place on the map screen until its card, named title, shows. */
    static MapsAroundMeActivity tapPoint(App app, double latitude, double longitude, String title) {
        MapsAroundMeActivity map = app.waitFor(MapsAroundMeActivity.class);
        MapFragment fragment = (MapFragment) map.getFragmentManager().findFragmentById(R.id.map_view);
        GoogleMap[] googleMap = new GoogleMap[1];
        fragment.getMapAsync(ready -> googleMap[0] = ready);
        app.waitFor("the map", () -> googleMap[0] != null && fragment.getView().getWidth() > 0);
        fix();
        app.idle();
        app.tapMapUntil(latitude, longitude, title);
        return map;
    }

    /** Types a PIN on the app's keyboard. */
    static void typePin(App app, String pin) {
        for (char digit : pin.toCharArray()) app.tapText(String.valueOf(digit));
    }

    /** Opens a screen as the app opens it from the one before, with that screen's extras. */
    static <T extends Activity> T open(App app, Class<T> screen, Bundle extras) {
        NavigationHandler.startActivityAnimated(app.current(), screen, extras);
        return app.waitFor(screen);
    }

    /** A part of the back end's seed, as JSON text (a station, a dispenser ...). */
    static JsonElement seed(String path) {
        try (Reader reader = new InputStreamReader(Journeys.class.getClassLoader().getResourceAsStream("backend/seed.json"), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            for (String part : path.split("\\.")) {
                element = element.isJsonArray() ? element.getAsJsonArray().get(Integer.parseInt(part)) : element.getAsJsonObject().get(part);
            }
            return element;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
