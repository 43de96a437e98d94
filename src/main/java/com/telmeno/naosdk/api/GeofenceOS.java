/*
 * Immutable record of one geofence: a siteId, name and code, a point given as float lat and lon,
 * an int radius and an int locationTimeout.
 */
package com.telmeno.naosdk.api;

public final class GeofenceOS {
    public final int siteId;
    public final String name;
    public final String code;
    /**
     * Coordinates are float, which holds about seven significant digits, so finer decimals passed
     * in are lost.
     */
    public final float lat;
    public final float lon;
    public final int radius;
    public final int locationTimeout;

    /**
     * No range check is made, so any radius or locationTimeout, including zero or a negative
     * value, is stored as given.
     */
    public GeofenceOS(
            int siteId,
            String name,
            String code,
            float lat,
            float lon,
            int radius,
            int locationTimeout) {
        this.siteId = siteId;
        this.name = name;
        this.code = code;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
        this.locationTimeout = locationTimeout;
    }

    public int getSiteId() {
        return this.siteId;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public float getLat() {
        return this.lat;
    }

    public float getLon() {
        return this.lon;
    }

    public int getRadius() {
        return this.radius;
    }

    public int getLocationTimeout() {
        return this.locationTimeout;
    }

    /**
     * Prints fields in declaration order, e.g.
     * GeofenceOS{siteId=3,name=Hall,code=H1,lat=1.5,lon=2.0,radius=50,locationTimeout=0}.
     */
    @Override public String toString() {
        return "GeofenceOS{" + "siteId=" + this.siteId +
                "," + "name=" + this.name +
                "," + "code=" + this.code +
                "," + "lat=" + this.lat +
                "," + "lon=" + this.lon +
                "," + "radius=" + this.radius +
                "," + "locationTimeout=" + this.locationTimeout + "}";
    }
}
