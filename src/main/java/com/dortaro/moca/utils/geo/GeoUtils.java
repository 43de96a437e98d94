package com.dortaro.moca.utils.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dortaro.moca.location.GeoFence;
import com.dortaro.moca.location.geometry.GeometryUtils;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;

public final class GeoUtils {

  private static final int EARTH_RADIUS = 6371; // Approx Earth radius in KM

  /**
   * Calculate distance between specified lat/lon coordinates
   * @return distance in meters
   */
  public static double distanceFromCoordToCoord(double lat1, double lon1, double lat2,
      double lon2) {
    double deltaLatitude = Math.toRadians(lat2 - lat1);
    double deltaLongitude = Math.toRadians(lon2 - lon1);

    double hypotenuseSquared =
          Math.pow(Math.sin(deltaLatitude / 2), 2)
        + (Math.pow(Math.sin(deltaLongitude / 2), 2)
            * Math.cos(Math.toRadians(lat1))
            * Math.cos(Math.toRadians(lat2)));

    // Haversine central angle in radians, scaled by the radius in km and then by 1000 to give
    // meters. For example, 1 degree of latitude apart gives 6371 * π / 180 ≈ 111.19 km, so about
    // 111195 m.
    double angle = Math.asin(Math.sqrt(hypotenuseSquared)) * 2;
    return angle * EARTH_RADIUS * 1000;
  }

  /**
   * Calculate distance between two specified {@link Location}s
   * @return distance in meters
   */
  public static double distanceFromLocationToLocation(Location fence, Location location) {
    return distanceFromCoordToCoord(fence.getLatitude(), fence.getLongitude(), location.getLatitude(),
        location.getLongitude());
  }

  /**
   * Get the last known location produced by the Network location provider
   * @return last known location or null
   */
  public static Location getLastKnownLocationViaNetwork(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return null;
    }
    // Either coarse or fine permission is enough.
    if (!PermissionManager.hasCoarseLocationPermission(context) && !PermissionManager.hasFineLocationPermission(context)) {
      return null;
    }
    return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * Calculate the area of intersection between two {@code MOCAGeoFence}s in square meters
   */
  public static double intersectingAreaBetweenGeofences(MOCAGeoFence geofence1, MOCAGeoFence geofence2) {
    double radius1 = geofence1.getRadius();
    double radius2 = geofence2.getRadius();
    double vectorDistance = distanceFromLocationToLocation(geofence1.getCenter(), geofence2.getCenter());

    // Circles that are tangent or apart share no area.
    if (vectorDistance >= (radius1 + radius2)){
      return 0;
    }

    double halfOfVectorDistance = vectorDistance / 2.0;
    // The sum on the next line is the distance from the first center to the common chord, (d² +
    // r1² - r2²) / (2d).
    double projectionOfKbyD = (Math.pow(radius1, 2) - Math.pow(radius2, 2)) / (2 *vectorDistance);
    double halfOfProjectionOfKbyD = halfOfVectorDistance + projectionOfKbyD;
    // Half the length of the common chord.
    double lengthAfterFirstPrefix = Math.sqrt(Math.pow(radius1, 2) - Math.pow(halfOfProjectionOfKbyD, 2));

    // In this case the values computed above can be NaN, because the radicand goes negative, but
    // none of them are used.
    if (vectorDistance < Math.abs(radius2 - radius1)) {
      // We have a smaller circle completely inside the larger circle such that no edges intersect.
      return Math.PI * Math.min(Math.pow(radius1, 2), Math.pow(radius2, 2));
    }

    // All remaining cases have two intersecting edges...
    double segmentAreaOne = Math.pow(radius1, 2) * Math.atan2(lengthAfterFirstPrefix, halfOfProjectionOfKbyD);
    double segmentAreaTwo = Math.pow(radius2, 2) * Math.atan2(lengthAfterFirstPrefix, vectorDistance - halfOfProjectionOfKbyD);

    // Signed distance from the second center to the chord. The subtracted product is the area of
    // the kite formed by both centers and the two crossing points.
    double lengthAfterThirdPrefix = vectorDistance - halfOfProjectionOfKbyD;
    double intersectionArea =
        segmentAreaOne
      + segmentAreaTwo
      - ((lengthAfterThirdPrefix + halfOfProjectionOfKbyD) * lengthAfterFirstPrefix);

    return intersectionArea;
  }

  /**
   * Test if specified location is included within geofence
   * @return true if location is inside geofence
   */
  public static boolean isLocationInsideGeofence(Location location, MOCAGeoFence geofence) {
    // A negative confidence means the accuracy circle is the larger one, so it never counts as
    // inside.
    return locationInsideGeofenceConfidence(location, geofence) > 0.99;
  }

  /**
   * Return the geofence with the largest area
   * @param g1 geofence 1
   * @param g2 geofence 2
   * @return geofence with largest area
   */
  public static MOCAGeoFence largerGeoFence(MOCAGeoFence g1, MOCAGeoFence g2) {
    return (GeometryUtils.areaOfCircle(g1.getRadius()) > GeometryUtils.areaOfCircle(g2.getRadius())) ? g1:g2;
  }

  /**
   * Calculate if location is inside geofence
   *
   * The location is represented by a circle around it with the location accuracy as radius.
   *
   * 1.) If the accuracy circle does not reach the geofence, the confidence is 0.
   *
   * 2.) If the location accuracy is 0, the confidence is 1.
   *
   * 3.) Otherwise the intersected area is related to the area of the smaller circle. When the
   *     accuracy circle is the larger one, the result is negated, so the domain is -1 to 0.
   *
   * @return Confidence level that location is within geofence
   */
  public static double locationInsideGeofenceConfidence(Location location, MOCAGeoFence geofence) {
    float locationRadius = location.getAccuracy();
    double distanceFromGeofenceCenter = distanceFromLocationToLocation(location, geofence.getCenter());
    
    // This also ensures the overlap below is positive, which the assertion depends on.
    if (distanceFromGeofenceCenter >= (geofence.getRadius() + locationRadius)) {
      return 0;
    }
    
    // A zero accuracy reaching here lies within the geofence radius. Returning early also avoids
    // dividing by a zero circle area.
    if (location.getAccuracy() == 0) {
      return 1;
    }

    GeoFence currentLocationGeofence = new GeoFence(location, locationRadius, "currentLocation");
    double intersectedArea = intersectingAreaBetweenGeofences(currentLocationGeofence, geofence);
    if (intersectedArea <= 0) {
      throw new AssertionError(
          "Unexpected intersect Area: " + intersectedArea
              + "locationLat: " + location.getLatitude()
              + "locationLon: " + location.getLongitude()
              + "locationRadius: " + location.getAccuracy()
              + ". Geofence: " + geofence.toString()
      );
    }

    // With equal radii, largerGeoFence returns the geofence, so the ratio stays positive.
    if (currentLocationGeofence.equals(largerGeoFence(currentLocationGeofence, geofence))) {
      return (intersectedArea / GeometryUtils.areaOfCircle(geofence.getRadius())) * -1;
    }

    return intersectedArea / GeometryUtils.areaOfCircle(locationRadius);
  }

}
