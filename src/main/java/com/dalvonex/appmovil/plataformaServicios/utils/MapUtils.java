package com.dalvonex.appmovil.plataformaServicios.utils;

import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.model.PolyLine;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Class with every non assigned function that helps the map.
 */
public class MapUtils {

    /**
     * Set the location and the area when there is a polyline to be displayed on the map.
     *
     * @param polyline - the polyline text to parse
     * @return response with the filled data
     */
    public static PolyLine extractPolyLine(String polyline) {
        PolyLine polyLineObject = new PolyLine();

        String lineString;
        String[] polygonVertexPairs;

        // Only the first line string of a MULTILINESTRING is parsed. Everything after its first
        // "),", is dropped.
        if (polyline.contains("MULTILINESTRING")) {
            lineString = polyline.replace("MULTILINESTRING ((", "");
            //end should be ")),". A space before it is trimmed from the last pair below.
            int multiLineStringEnd = lineString.indexOf("),");
            // If no "),", is present, the remainder is kept up to its first closing parenthesis.
            if (multiLineStringEnd >= 0) {
                lineString = lineString.substring(0, multiLineStringEnd);
            } else if (lineString.indexOf(")") >= 0) {
                lineString = lineString.substring(0, lineString.indexOf(")"));
            }
        } else {
            int openingParenthesisIndex = polyline.indexOf("(") + 1;
            int closingParenthesisIndex = polyline.indexOf(")");
            // If no ")" is found, the whole input is split as it is.
            if (openingParenthesisIndex >= 0 && closingParenthesisIndex >= 0 && openingParenthesisIndex <= closingParenthesisIndex) {
                lineString = polyline.substring(openingParenthesisIndex, closingParenthesisIndex);
            } else {
                lineString = polyline;
            }
        }
        // The server writes a space before the closing parenthesis, e.g. "LINESTRING (-3.7 40.4 )".
        lineString = lineString.trim();

        // Text without a comma, such as a single point, yields no points at all.
        if (lineString.contains(",")) {
            polygonVertexPairs = lineString.split(",");
        } else {
            polygonVertexPairs = new String[]{};
        }

        ArrayList<LatLng> lines = new ArrayList<>();

        int allPointsQty = polygonVertexPairs.length;
        LatLngBounds.Builder builderPolyoneLines = new LatLngBounds.Builder();
        for (String pair : polygonVertexPairs) {
            // Each pair is read as longitude, then a space, then latitude, so the text after the
            // last space is the latitude.
            String latStr = pair.substring(pair.lastIndexOf(' '));
            String longStr = pair.substring(0, pair.lastIndexOf(' '));
            double lat, longi;

            try {
                lat = Double.parseDouble(latStr.trim());
                longi = Double.parseDouble(longStr.trim());
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);

                // One unparsable pair discards every point parsed so far and returns the object
                // with no lines or builder set.
                return polyLineObject;
            }

            LatLng latLng = new LatLng(lat, longi);
            lines.add(latLng);
            builderPolyoneLines.include(latLng);
        }
        lines.size();
        polyLineObject.setLines(lines);
        polyLineObject.setBuilder(builderPolyoneLines);

        return polyLineObject;
    }
}
