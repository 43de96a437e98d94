/*
 * Plane geometry helpers for circles, points and straight lines, all working on raw x/y
 * coordinates with Euclidean distance. The circle overlap area builds on the point distance, and
 * the two-point line distance reduces to the slope-intercept form.
 */
package com.dortaro.moca.location.geometry;

public final class GeometryUtils {

  public static double intersectingAreaOfCircles(Circle geofence, Circle deviceLocationAndAccuracyAsCircle) {
    final double d = GeometryUtils.pointToPointDistance(
        new Point(deviceLocationAndAccuracyAsCircle.x, deviceLocationAndAccuracyAsCircle.y),
        new Point(geofence.x, geofence.y));
    final double r = geofence.r;
    final double R = deviceLocationAndAccuracyAsCircle.r;
    // Circles that only touch or lie apart share no area.
    if (d >= r + R) {
      return 0.0;
    }
    final double r2 = r * r;
    final double R2 = R * R;
    // distance from the geofence center to the common chord
    final double a = (d * d + (r2 - R2)) / (2.0 * d);
    final double a2 = a * a;
    // half the length of the common chord
    final double h = Math.sqrt(r2 - a2);
    if (d <= Math.abs(deviceLocationAndAccuracyAsCircle.r - geofence.r)) {
      // One circle lies inside the other, so the overlap is the smaller circle's whole area.
      return Math.min(r2, R2) * Math.PI;
    }
    final double A = Math.acos(a / geofence.r) * r2;
    // Lens area as the sum of two circular segments; for example, r = R = 1 and d = 1 give a =
    // 0.5, h ≈ 0.866, and each acos term ≈ 1.047, so the result is ≈ 1.228.
    return Math.acos((d - a) / deviceLocationAndAccuracyAsCircle.r) * R2 + A - d * h;

  }

  public static double pointToLineDistance(Point A, double a, double b) {
    // Distance from A to the line y = a·x + b.
    return Math.abs(a * A.x - A.y + b) / Math.sqrt(a * a + 1);
  }

  public static double pointToPointDistance(Point circleCenter, Point point) {
    final double dx = point.x - circleCenter.x;
    final double dy = point.y - circleCenter.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Distance from point A to the line through AB1 and AB2.
   */
  public static double pointToLineDistance(Point AB1, Point AB2, Point A) {
    // A vertical line has no slope, so the distance is just the horizontal gap.
    if (Double.compare(AB1.x, AB2.x) == 0) {
      return Math.abs(A.x - AB1.x);
    } else {
      final double a = (AB1.y - AB2.y) / (AB1.x - AB2.x);
      final double b = AB1.y - AB1.x * a;
      return pointToLineDistance(A, a, b);
    }
  }

  public static double areaOfCircle(double r) {
    return Math.PI * r * r;
  }

}
