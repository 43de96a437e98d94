/*
 * Stand-in for the device's geocoding service (Robolectric has none): android.location.Geocoder
 * looks names and positions up in the back end's places, the ones its Places autocomplete offers
 * (the call is GeoDataClient.places, stubs/java). A position's address is that of the nearest place:
 * its locality and province (sub-admin area) are the place's name, as the parking-meter map reads them.
 * Shared by the start command and the tests through src/test/resources/robolectric.properties.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
        String[] region = place.get("secondaryText").getAsString().split(", ");
        address.setThoroughfare(name);
        address.setLocality(name);
        address.setSubAdminArea(name);
        address.setAdminArea(region[0]);
        address.setCountryName(region[region.length - 1]);
        address.setAddressLine(0, name + ", " + place.get("secondaryText").getAsString());
        address.setLatitude(place.get("latitude").getAsDouble());
        address.setLongitude(place.get("longitude").getAsDouble());
        return address;
    }

    private static JsonArray places(String input) throws IOException {
        return GeoDataClient.places(RuntimeEnvironment.getApplication(), input);
    }
}
