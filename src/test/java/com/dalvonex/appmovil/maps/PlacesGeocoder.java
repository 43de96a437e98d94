package com.dalvonex.appmovil.maps;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the tests: Robolectric has no geocoding service, so names and
 * positions are looked up in the back end's places, the ones its Places autocomplete offers.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (JsonElement element : places(name.split(",")[0].trim())) {
            if (found.size() < maxResults) found.add(address(element.getAsJsonObject()));
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        JsonObject nearest = null;
        for (JsonElement element : places("")) {
            JsonObject place = element.getAsJsonObject();
            if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = place;
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) found.add(address(nearest));
        return found;
    }

    private static double distance(JsonObject place, double latitude, double longitude) {
        return Math.hypot(place.get("latitude").getAsDouble() - latitude, place.get("longitude").getAsDouble() - longitude);
    }

    private static Address address(JsonObject place) {
        Address address = new Address(Locale.getDefault());
        String name = place.get("primaryText").getAsString();
        address.setThoroughfare(name);
        address.setAddressLine(0, name + ", " + place.get("secondaryText").getAsString());
        address.setLatitude(place.get("latitude").getAsDouble());
        address.setLongitude(place.get("longitude").getAsDouble());
        return address;
    }

    private static JsonArray places(String input) throws IOException {
        URL url = new URL("https://127.0.0.1:" + backend.BackendServer.configuredPort() + "/mapas/places/autocomplete?input="
                + URLEncoder.encode(input, "UTF-8"));
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }
}
