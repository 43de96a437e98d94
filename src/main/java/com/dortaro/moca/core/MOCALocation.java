/*
 * Extends Location with a geohash that is computed on first request and then cached.
 */
package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.utils.geo.GeoHashUtils;
import ch.hsr.geohash.GeoHash;

public class MOCALocation extends Location {

  private GeoHash geoHash;

  public MOCALocation(Location location) {
    super(location);
  }

  public MOCALocation(String provider) {
    super(provider);
  }

  public GeoHash getGeoHash() {
    // The hash is computed only while the field is null, so later coordinate changes do not
    // refresh it.
    if (geoHash == null)
      geoHash = GeoHash.fromGeohashString(GeoHashUtils.encode(this));
    return geoHash;
  }

  @Override
  public String toString() {
    return "MOCALocation{" +
        "geoHash=" + getGeoHash().toBase32() +
        "lat=" + getLatitude() +
        "lon=" + getLongitude() +
        "time=" + getTime() +
        '}';
  }
}
