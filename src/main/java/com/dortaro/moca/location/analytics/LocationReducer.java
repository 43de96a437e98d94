package com.dortaro.moca.location.analytics;

import android.content.Context;
import android.location.Location;

import com.dortaro.moca.location.GeoSource;
import com.dortaro.moca.location.MOCALocationListener;
import com.dortaro.moca.location.geometry.GeometryUtils;
import com.dortaro.moca.location.geometry.Point;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives finished shapes from LocationShape through reduce and forwards the reduced locations to
 * the tracker.
 */
public class LocationReducer implements LocationShape.LocationShapeStatusListener {

    /**
     * Percentage of the distance between the first and last locations of a shape that is
     * used as the reduction tolerance.
     */
    private static final double TOLERANCE_IN_PERCENTAGE = 12.0;

    private final LocationShape mShape;
    /**
     * This map is shared by every instance. It is filled while points are built and cleared after
     * they are mapped back. Lookups depend on how Point defines equality.
     */
    private static Map<Point, Location> tempLocationPointMap = new HashMap<>();
    private final MOCALocationListener mTracker;

    /**
     * Construct a reduction object.
     */
    public LocationReducer(Context context, MOCALocationListener tracker) {
        // LocationShape loads any persisted locations here and later calls back this object's
        // reduce.
        mShape = new LocationShape(context, this);
        mTracker = tracker;
    }

    /**
     * Turn a set of locations into a set of points to pass to the reduction algorithm.
     */
    private static ArrayList<Point> createShapeFromLocationData(List<Location> locations) {
        ArrayList<Point> shape = new ArrayList<>();
        Point point;
        for (Location location : locations) {
            point = getPointFromLocation(location);
            shape.add(point);
            // If two locations give equal points, the later location replaces the earlier one in
            // the map.
            tempLocationPointMap.put(point, location);
        }
        return shape;
    }

    /**
     * Simple adapter for converting an Android Location object to an MOCA Point object.
     */
    private static Point getPointFromLocation(Location location) {
        return new Point(location.getLatitude(), location.getLongitude());
    }

    /**
     * Tolerance is a percentage of the distance between the first and last locations.
     */
    private static double getTolerance(List<Location> locations) {
        // The caller guarantees at least one location. With one location the distance is from that
        // point to itself.
        int n = locations.size();
        double totalDistance = GeometryUtils.pointToPointDistance(
                getPointFromLocation(locations.get(0)),
                getPointFromLocation(locations.get(n - 1)));
        // For example, a first-to-last distance of 1000 gives a tolerance of 120. If the shape
        // starts and ends at the same point, the tolerance is 0 and no reduction happens.
        return totalDistance * TOLERANCE_IN_PERCENTAGE / 100;
    }

    /**
     * Map the reduced points back to the locations they were created from.
     */
    private static ArrayList<Location> locationShapeFromPointShape(
            List<Point> points, String provider) {

        ArrayList<Location> locationShape = new ArrayList<>(points.size());
        Location location;

        for (final Point point : points) {
            // Points with no recorded location are skipped, so the result can be shorter than the
            // point list.
            if ((location = tempLocationPointMap.get(point)) == null) {
                MLog.wtf("Got a point that does not have a location!!");
                continue;
            }
            locationShape.add(location);
        }

        // This must run after every lookup, so the next reduction starts with an empty map.
        tempLocationPointMap.clear();
        return locationShape;
    }

    /**
     * Process an incoming location shape to find a subset of the locations that remain
     * roughly on the line represented by the first and last shape points. Returns a new set
     * of locations, or the given shape if it is empty.
     */
    public static List<Location> reduceLocationShape(List<Location> shape) {
        // Required because getTolerance reads the first element.
        if (shape.isEmpty()) {
            return shape;
        }

        ArrayList<Point> points = createShapeFromLocationData(shape);
        ArrayList<Point> reducedPointList = DouglasPeuckerReducer.reduceWithTolerance(points,
                getTolerance(shape));

        final Location location = shape.get(0);
        return locationShapeFromPointShape(reducedPointList, location.getProvider());
    }

    /**
     * Forward each reduced location to the tracker.
     */
    private void trackShape(ArrayList<Location> reducedShape) {
        for (Location location : reducedShape) {
            // Every location is reported with the same GeoSource, whatever its provider.
            mTracker.onLocation(location, GeoSource.MOBILE_INDOOR_LOCATION_SERVICE);
        }
    }

    public void addLocation(Location location) {
        mShape.addLocation(location);
    }

    @Override
    public void reduce(ArrayList<Location> locations) {
        // The cast holds because both return paths give an ArrayList. An empty input is the
        // ArrayList passed in; otherwise a new ArrayList is built.
        trackShape((ArrayList<Location>) reduceLocationShape(locations));
    }
}
