/*
 * Supplies a ray-casting point-in-ring test that treats longitude as x and latitude as y on a flat
 * plane.
 */
package com.dortaro.moca.location.geojson.ops;

import com.dortaro.moca.location.geojson.Position;

import java.util.List;

/**
 * Planar tests on longitude/latitude positions.
 */
public final class OperatorUtils {

    private OperatorUtils() { }

    /**
     * Ray-casting test of a position against a ring. A position on an edge or vertex counts as
     * inside when includeBoundary is set.
     */
    public static boolean pointInPolygon(Position p, List<Position> ring, boolean includeBoundary) {
        double x = p.getLongitude();
        double y = p.getLatitude();
        boolean inside = false;
        int n = ring.size();
        // j trails i and starts at the last vertex, so the closing edge is tested too and a ring
        // need not repeat its first point.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = ring.get(i).getLongitude(), yi = ring.get(i).getLatitude();
            double xj = ring.get(j).getLongitude(), yj = ring.get(j).getLatitude();
            if (onSegment(x, y, xi, yi, xj, yj)) {
                return includeBoundary;
            }
            // The edge straddles the horizontal line through the point, and its crossing lies east
            // of the point. The half-open comparison counts a shared vertex once, and yi never
            // equals yj here, so the division is safe.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static boolean onSegment(double x, double y, double x1, double y1, double x2, double y2) {
        double cross = (x - x1) * (y2 - y1) - (y - y1) * (x2 - x1);
        // An absolute tolerance on the cross product; a point off the edge's line leaves early,
        // before the bounding-box check.
        if (Math.abs(cross) > 1e-12) {
            return false;
        }
        return Math.min(x1, x2) <= x && x <= Math.max(x1, x2) && Math.min(y1, y2) <= y && y <= Math.max(y1, y2);
    }
}
