package com.dortaro.moca.location.analytics;

import com.dortaro.moca.location.geometry.GeometryUtils;
import com.dortaro.moca.location.geometry.Point;

import java.util.ArrayList;

/**
 * An implementation of the Douglas-Peucker reduction algorithm to compute a
 * set of Points from a user-generated Shape.
 */
public class DouglasPeuckerReducer {

    /**
     * Execute the reduction's recursive steps.
     */
    private static void douglasPeuckerReduction(ArrayList<Point> points,
            boolean[] useThisPoint, double epsilon, int firstIndex, int lastIndex) {

        // Found the area to be linear enough, base case in the recursion.
        if (lastIndex < (firstIndex + 2)) {
            // Fewer than one point lies strictly between the two indexes, so there is nothing to
            // test. For example, indexes 4 and 5 are adjacent and return at once.
            return;
        }

        // Find the point with the maximum distance from the line between the
        // points at the given firstIndex and lastIndex.

        double maxDistance = 0.0;
        // This default is never read as a result. The caller only passes a tolerance above zero,
        // so passing the check below means the loop found a distance above epsilon.
        int indexFarthest = 0;

        Point firstPoint = points.get(firstIndex);
        Point lastPoint = points.get(lastIndex);

        double distance;
        for (int index = firstIndex + 1; index < lastIndex; index++) {
            Point point = points.get(index);
            distance = GeometryUtils.pointToLineDistance(point, firstPoint, lastPoint);
            // Strict comparison keeps the first of several equally distant points.
            if (distance > maxDistance) {
                maxDistance = distance;
                indexFarthest = index;
            }
        }

        // Actual reduction step. If the new point was far enough, keep it as
        // part of the new simplified shape.
        if (maxDistance > epsilon) {
            // The kept point becomes the shared endpoint of both halves. Each half is then
            // simplified against its own chord.
            useThisPoint[indexFarthest] = true;

            // Recurse
            douglasPeuckerReduction(points, useThisPoint, epsilon, firstIndex, indexFarthest);
            douglasPeuckerReduction(points, useThisPoint, epsilon, indexFarthest, lastIndex);

        }
    }

    /**
     * Create a new set of points for the given shape that has been reduced
     * by applying the DP algorithm using the provided tolerance.
     */
    public static ArrayList<Point> reduceWithTolerance(ArrayList<Point> points, double tolerance) {

        int count = points.size();

        // Don't reduce fewer than three points, or if a bad tolerance was sent.
        if (tolerance <= 0.0 || count < 3) return points;

        boolean[] useThisPoint = new boolean[count];

        // First, set everything except end-points to false.
        for (int i = 1; i < count-1; ++i) {
            useThisPoint[i] = false;
        }
        // The endpoints are always kept, whatever the tolerance.
        useThisPoint[count - 1] = true;
        useThisPoint[0] = true;

        // Reduce.
        douglasPeuckerReduction(points, useThisPoint, tolerance, 0, count - 1);

        // Create result.
        ArrayList<Point> out = new ArrayList<>(count);
        // The output keeps the input order, because kept points are copied in index order.
        for (int i = 0; i < count; ++i) {
            if (useThisPoint[i]) {
                out.add(points.get(i));
            }
        }

        return out;
    }
}
