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
            //end should be ")),". The -1 is for the space before the closing parents start point.
            int multiLineStringEnd = lineString.indexOf("),") - 1;
            // If no "),", is present, the whole remainder after the prefix is kept.
            if (multiLineStringEnd >= 0) {
                lineString = lineString.substring(0, multiLineStringEnd);
            }
        } else {
            int openingParenthesisIndex = polyline.indexOf("(") + 1;
            int closingParenthesisIndex = polyline.indexOf(")") - 1;
            // If no ")" is found, the whole input is split as it is.
            if (openingParenthesisIndex >= 0 && closingParenthesisIndex >= 0 && openingParenthesisIndex <= closingParenthesisIndex) {
                lineString = polyline.substring(openingParenthesisIndex, closingParenthesisIndex);
            } else {
                lineString = polyline;
            }
        }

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
