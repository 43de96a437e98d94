/*
 * Checks the SDK's geometry helpers under Robolectric, which supplies android.location.Location.
 * The tests cover geohash encoding at a chosen or default precision, parsing GeoJSON features and
 * testing whether a point lies within them, including holes and multi-polygons, and the signed
 * confidence that a location's accuracy circle lies inside a circular geofence. Setting
 * Application.class in @Config starts a plain Application instead of the one in the app's
 * manifest.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.dortaro.moca.location.GeoFence;
import com.dortaro.moca.location.geojson.Feature;
import com.dortaro.moca.location.geojson.GeoJsonObject;
import com.dortaro.moca.location.geojson.GeoJsonOperators;
import com.dortaro.moca.location.geojson.GeoJsonParser;
import com.dortaro.moca.location.geojson.Point;
import com.dortaro.moca.location.geojson.Position;
import com.dortaro.moca.utils.geo.GeoHashUtils;
import com.dortaro.moca.utils.geo.GeoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Geohashes of tracked locations, GeoJSON areas of segments and geofence confidence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoRulesTest {

    /**
     * One polygon with two rings. In GeoJSON the first ring is the outer boundary and each later
     * ring is a hole, so points in the small inner square lie outside the polygon. Coordinates are
     * longitude first.
     */
    private static final String PARK_WITH_POND = "{\"type\": \"FeatureCollection\", \"features\": [{\"type\": \"Feature\", \"id\": \"retiro\","
            + " \"properties\": {\"nombre\": \"Retiro\"}, \"geometry\": {\"type\": \"Polygon\", \"coordinates\": ["
            + "[[-3.69, 40.41], [-3.67, 40.41], [-3.67, 40.42], [-3.69, 40.42], [-3.69, 40.41]],"
            + "[[-3.685, 40.414], [-3.680, 40.414], [-3.680, 40.416], [-3.685, 40.416], [-3.685, 40.414]]]}}]}";

    /**
     * Position takes longitude before latitude, the GeoJSON order, which is the reverse of the
     * arguments to GeoHashUtils.encode.
     */
    private static Point point(double lon, double lat) {
        return new Point(new Position(lon, lat));
    }

    @Test
    public void geohashesEncodeTheLocationAtTheAskedPrecision() {
        // encode(latitude, longitude, precision) returns exactly precision characters.
        assertEquals("u4pruydqqvj", GeoHashUtils.encode(57.64911, 10.40744, 11));
        assertEquals("ezjmgt", GeoHashUtils.encode(40.4168, -3.7038, 6));
        Location sol = new Location("gps");
        sol.setLatitude(40.4168);
        sol.setLongitude(-3.7038);
        // Without a precision the encoding is 12 characters long. Its first six characters equal
        // the six-character hash of the same point, because a shorter geohash names the larger
        // cell that contains it.
        assertEquals(12, GeoHashUtils.encode(sol).length());
        assertTrue(GeoHashUtils.encode(sol).startsWith("ezjmgt"));
    }

    @Test
    public void aPointIsWithinAPolygonButNotInsideItsHole() throws Exception {
        List<GeoJsonObject> features = new GeoJsonParser(new JSONObject(PARK_WITH_POND)).getFeatures();
        assertEquals(1, features.size());
        Feature park = (Feature) features.get(0);
        assertEquals("retiro", park.getId());
        assertEquals("Retiro", park.getProperty("nombre"));
        // The bbox is [minLon, minLat, maxLon, maxLat] of the outer ring, compared within 1e-9.
        assertArrayEquals(new double[]{-3.69, 40.41, -3.67, 40.42}, park.getBbox(), 1e-9);

        // -3.675 is inside the outer square and east of the hole, which spans -3.685 to -3.680.
        // -3.6825 falls in the hole, and -3.70 is west of the outer edge.
        assertTrue(GeoJsonOperators.within(point(-3.675, 40.415), park));
        assertFalse(GeoJsonOperators.within(point(-3.6825, 40.415), park));
        assertFalse(GeoJsonOperators.within(point(-3.70, 40.415), park));
        // The border counts as inside.
        assertTrue(GeoJsonOperators.within(point(-3.69, 40.415), park));
        // Two points are no envelope.
        assertNull(GeoJsonOperators.within(point(-3.675, 40.415), point(-3.675, 40.415)));
    }

    @Test
    public void aPointIsWithinAMultiPolygonWhenInsideAnyOfItsPolygons() throws Exception {
        // Two disjoint squares in one MultiPolygon. A point inside either square is within, while
        // -3.63 lies in the gap between them.
        GeoJsonObject twoParks = new GeoJsonParser(new JSONObject("{\"type\": \"Feature\", \"geometry\": {\"type\": \"MultiPolygon\","
                + " \"coordinates\": [[[[-3.69, 40.41], [-3.67, 40.41], [-3.67, 40.42], [-3.69, 40.42], [-3.69, 40.41]]],"
                + " [[[-3.60, 40.41], [-3.58, 40.41], [-3.58, 40.42], [-3.60, 40.42], [-3.60, 40.41]]]]}}")).getFeatures().get(0);

        assertTrue(GeoJsonOperators.within(point(-3.675, 40.415), twoParks));
        assertTrue(GeoJsonOperators.within(point(-3.59, 40.415), twoParks));
        assertFalse(GeoJsonOperators.within(point(-3.63, 40.415), twoParks));
    }

    @Test
    public void geofenceConfidenceGrowsAsTheLocationCircleFallsInside() {
        // The fence is a 200 m circle around this centre. The locations below vary their distance
        // from it and their accuracy radius.
        Location center = new Location("moca");
        center.setLatitude(40.4168);
        center.setLongitude(-3.7038);
        GeoFence fence = new GeoFence(center, 200, "sol");

        Location inside = new Location("gps");
        inside.setLatitude(40.4168);
        inside.setLongitude(-3.7038);
        inside.setAccuracy(20);
        Location farAway = new Location("gps");
        farAway.setLatitude(40.45);
        farAway.setLongitude(-3.70);
        farAway.setAccuracy(20);
        Location border = new Location("gps");
        // Dividing 200 by this metres-per-degree factor puts the point about 200 m north of the
        // centre, on the fence edge. Its 50 m accuracy circle then lies partly inside and partly
        // outside.
        border.setLatitude(40.4168 + 200 / 111195.0);
        border.setLongitude(-3.7038);
        border.setAccuracy(50);

        // The checks take Math.abs because the result can carry a sign. A circle fully inside has
        // magnitude 1, one far outside gives exactly 0, and a circle centred on the edge gives a
        // middling value between 0.3 and 0.7.
        assertEquals(1.0, Math.abs(GeoUtils.locationInsideGeofenceConfidence(inside, fence)), 1e-6);
        assertEquals(0.0, GeoUtils.locationInsideGeofenceConfidence(farAway, fence), 0);
        double partial = Math.abs(GeoUtils.locationInsideGeofenceConfidence(border, fence));
        assertTrue(partial > 0.3 && partial < 0.7);

        // A circle crossing the fence from inside: its centre lies beyond the common chord.
        Location crossing = new Location("gps");
        // The point is 180 m north with 50 m accuracy, so the circle reaches 230 m, past the 200 m
        // edge, yet the confidence stays positive at about 0.7256.
        crossing.setLatitude(40.4168 + 180 / 111195.0);
        crossing.setLongitude(-3.7038);
        crossing.setAccuracy(50);
        assertEquals(0.7256, GeoUtils.locationInsideGeofenceConfidence(crossing, fence), 0.005);
        // The sign matters here. Swapping the sizes, with a 200 m circle at the same spot against
        // a 50 m fence, gives the same magnitude negated, within 0.005.
        crossing.setAccuracy(200);
        assertEquals(-0.7256, GeoUtils.locationInsideGeofenceConfidence(crossing, new GeoFence(center, 50, "kiosko")), 0.005);
    }
}
