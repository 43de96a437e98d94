package com.dalvonex.appmovil.parking;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the parking tests: Robolectric has none, and the parking-meter map asks
 * it which city a point lies in. Points north of latitude 41 are in Barcelona, the rest in Madrid.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        String city = latitude > 41 ? "Barcelona" : "Madrid";
        Address address = new Address(new Locale("es"));
        address.setLocality(city);
        address.setSubAdminArea(city);
        address.setAddressLine(0, "Calle Mayor 1, " + city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
