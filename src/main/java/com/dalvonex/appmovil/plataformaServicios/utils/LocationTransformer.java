/*
 * Converts between coordinate strings, street addresses and LatLng values, using the platform
 * Geocoder with the default locale. Input that looks like coordinates is parsed directly and
 * anything else is geocoded. Reverse lookups build a locality or address string from the first
 * match, and lookup errors are logged through Crashlytics and turn into null.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationTransformer {
    /**
     * Splits on commas and uses the first two parts, e.g. "40.41,-3.70" gives (40.41, -3.70) and
     * "1,2,3" ignores the 3. Input without a comma gives null, "40.41," splits into one part so
     * index 1 throws and null comes back, and unparseable numbers also give null.
     */
    public static LatLng coordsStringToLatLng(String locationStrCoordinates){
        if(locationStrCoordinates == null || !locationStrCoordinates.contains(","))
            return null;

        String[] coords = locationStrCoordinates.split(",");
        try {
            return new LatLng(Double.valueOf(coords[0]), Double.valueOf(coords[1]));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public static LatLng getLocationFromAddress(Context context, String strAddress){

        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> address;
        LatLng p1 = null;

        // Miramos si es coordenadas ( Google Maps )
        if(strAddress.matches("[-]?[0-9,.]*,[-]?[0-9,.]*")){
            p1 = coordsStringToLatLng(strAddress);
        }
        else{
            try {

                // Asks for at most one result; any exception, including get(0) on an empty list,
                // is logged and leaves p1 null.
                address = coder.getFromLocationName(strAddress,1);
                if (address==null) {
                    return null;
                }
                Address location=address.get(0);
                p1 = new LatLng(location.getLatitude(), location.getLongitude() );

            } catch (Exception ex) {
                Crashlytics.log("LocationTransformer", "Error al obtener las coordenadas de la dirección: " + strAddress);
                Crashlytics.logException(ex);
                ex.getMessage();
            }
        }

        return p1;
    }
    public static String getCityFromLocation(Context context, LatLng latLng){
        Geocoder mGeocoder = new Geocoder(context, Locale.getDefault());
        // A null position gives an empty string, while a failed or empty lookup gives null, so
        // callers must handle both.
        if(latLng == null){
            return "";
        }

        String locSet = "";
        List<Address> mAddresses;
        try {
            mAddresses = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (mAddresses != null && !mAddresses.isEmpty()) {
                Address address = mAddresses.get(0);

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getLocality()).append(" ");
                }

                locSet = sb.toString();
                return sb.toString();
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }

        return null;
    }

    public static String getAddressFromLocation(Context context, LatLng latLng){
        return getAddressFromLocation(context, latLng, true);
    }

    /**
     * With includeAddressLines true, every address line is joined with a trailing space, e.g.
     * "Calle Mayor 1" and "Madrid" give "Calle Mayor 1 Madrid ". With it false, street and number
     * are used, e.g. "Calle Mayor" and "1" with one address line give "Calle Mayor, 1".
     */
    public static String getAddressFromLocation(Context context, LatLng latLng, boolean includeAddressLines){
        Geocoder mGeocoder = new Geocoder(context, Locale.getDefault());
        if(latLng == null){
            return null;
        }

        String locSet = "";
        List<Address> mAddresses;
        try {
            mAddresses = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (mAddresses != null && !mAddresses.isEmpty()) {
                Address address = mAddresses.get(0);

                StringBuilder sb = new StringBuilder();
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop doesn't
                // run and an empty string is returned.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if(includeAddressLines) {
                        sb.append(address.getAddressLine(i)).append(" ");
                    }else{
                        if(address.getThoroughfare() != null && !address.getThoroughfare().isEmpty()){
                            sb.append(address.getThoroughfare());
                        }

                        if(address.getSubThoroughfare() != null && !address.getSubThoroughfare().isEmpty()){
                            if(address.getSubThoroughfare() != null){
                                sb.append(", ");
                            }
                            sb.append(address.getSubThoroughfare());
                        }
                    }
                }

                locSet = sb.toString();
                return sb.toString();
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }

        return null;
    }

    /**
     * Inverse of coordsStringToLatLng: writes "lat,lng" with no space, e.g. (40.41, -3.7) gives
     * "40.41,-3.7", which the parser reads back; null gives null.
     */
    public static String latLngToCoordsString(LatLng latLng){
        if(latLng != null){
            return latLng.latitude + ","+ latLng.longitude;
        }

        return null;
    }
}
