package com.dortaro.moca.location.geojson;

import android.location.Location;

import com.dortaro.moca.utils.ArrayUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * A simplified implementation of <a href="https://geojson.org/geojson-spec.html">GeoJSON Specification</a> for
 * Point Positioning
 *
 */
public class Position implements Serializable {

  /**
   * Changing this value makes previously serialized positions unreadable.
   */
  private static final long serialVersionUID = 700407017016005881L;
  private double longitude;
  private double latitude;
  private double altitude = Double.NaN;
  /**
   * Starts empty, so the no-arg and Location constructors never leave the array null.
   */
  private double[] additionalElements = new double[0];

  public Position() {
  }

  public Position(double longitude, double latitude) {
    // NaN means "no altitude"; hasAltitude and the additional-elements check both test for NaN.
    this(longitude, latitude, Double.NaN);
  }

  public Position(double longitude, double latitude, double altitude, double... additionalElements) {
    this.longitude = longitude;
    this.latitude = latitude;
    this.altitude = altitude;
    // Runs after altitude is assigned, so the altitude check sees the value passed here.
    setAdditionalElements(additionalElements);
  }

  /**
   * Constructor with two required (longitude and latitude) and one optional argument (altitude),
   * followed by optional additional elements.
   * To provide additional elements but no altitude value use NaN for the third argument.
   *
   * @param coordinates Longitude, latitude, optional altitude and additional elements, in that order
   * @throws IllegalArgumentException if additional elements are given without an altitude or are not finite
   */
  public Position(double[] coordinates) {
    // Example: {10, 20} gives altitude NaN and no extras; {10, 20, 5, 3} gives altitude 5 and
    // extras {3}. An array shorter than two throws when indexed.
    this(coordinates[0],
        coordinates[1],
        coordinates.length > 2 ? coordinates[2] : Double.NaN,
        ArrayUtils.subarray(coordinates, 3, coordinates.length));
  }

  /**
   * Constructor that can read from an Android Location object.
   *
   * @param location The location to read from.
   */
  public Position(Location location) {
    this.longitude = location.getLongitude();
    this.latitude = location.getLatitude();

    if (location.hasAltitude()) {
      this.altitude = location.getAltitude();
    }

    // Accuracy in meters becomes additional element 0. It is assigned directly, without the finite
    // and altitude checks of setAdditionalElements.
    if (location.hasAccuracy()) {
      this.additionalElements = new double[1];
      this.additionalElements[0] = location.getAccuracy();
    }
  }

  /**
   * Throws IllegalArgumentException if altitude is NOT provided and additional elements are provided;
   */
  private void checkAltitudeAndAdditionalElements() {
    if (Double.isNaN(altitude) && additionalElements.length > 0) {
      throw new IllegalArgumentException("Additional elements only valid if Altitude is also provided.");
    }
  }

  /**
   * Gets the additional element at index.
   *
   * @param index Index of the additional element
   * @return Additional element at index or null if no element at index
   */
  public Double getAdditionalElement(int index) {
    // Past the end this returns null rather than throwing; a negative index still throws
    // ArrayIndexOutOfBoundsException.
    return additionalElements.length > index ? additionalElements[index] : null;
  }

  /**
   * Returns the additional elements
   *
   * @return array of doubles as additional elements.
   */
  public double[] getAdditionalElements() {
    // This is the internal array, so writes to it change this position.
    return additionalElements;
  }

  public double getAltitude() {
    return altitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public boolean hasAltitude() {
    return !Double.isNaN(altitude);
  }

  /**
   * Returns true if the longitude is between -180 and +180 and
   * the latitude is between -90 and +90 otherwise returns false.
   *
   * @return Are the longitude and latitude valid WGS84 decimal values
   **/
  public boolean isValid() {
    // Bounds are inclusive; a NaN coordinate fails every comparison and gives false.
    return longitude >= -180 && longitude <= 180 && latitude >= -90 && latitude <= 90;
  }

  /**
   * Sets additional elements on the position
   * Check for finite and non-NaN values
   *
   * @param elements Additional elements following the altitude
   */
  public void setAdditionalElements(double... elements) {
    // Every element is checked before assignment, so a NaN or infinite value leaves the previous
    // array in place.
    for (double d : elements) {
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        throw new IllegalArgumentException("Invalid additional element " + d);
      }
    }
    additionalElements = elements;
    // The array is already stored when this check runs, so a throw here leaves the new elements
    // set.
    checkAltitudeAndAdditionalElements();
  }

  public void setAltitude(double alt) {
    altitude = alt;
    // Setting NaN while extras exist throws, but the NaN has already been stored.
    checkAltitudeAndAdditionalElements();
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Position{");
    sb.append("longitude=").append(longitude);
    sb.append(", latitude=").append(latitude);
    sb.append(", altitude=").append(altitude);
    // Extras are printed only when present.
    if (additionalElements.length > 0) {
      sb.append(", additionalElements=").append(Arrays.toString(additionalElements));
    }
    sb.append('}');
    return sb.toString();
  }
}
