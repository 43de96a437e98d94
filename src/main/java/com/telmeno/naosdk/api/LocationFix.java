/*
 * Immutable position fix made of a long time, x, y and z, hrzAccuracy and heading as doubles, and
 * the isOnGraph and isIndoor flags. Every field is a final primitive, so an instance never changes
 * after construction.
 */
package com.telmeno.naosdk.api;

public final class LocationFix {
    public final long time;
    public final double x;
    public final double y;
    public final double z;
    public final double hrzAccuracy;
    public final double heading;
    public final boolean isOnGraph;
    public final boolean isIndoor;

    /**
     * Arguments are stored as given, with no range, NaN or unit check.
     */
    public LocationFix(
            long time,
            double x,
            double y,
            double z,
            double hrzAccuracy,
            double heading,
            boolean isOnGraph,
            boolean isIndoor) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.hrzAccuracy = hrzAccuracy;
        this.heading = heading;
        this.isOnGraph = isOnGraph;
        this.isIndoor = isIndoor;
    }

    public long getTime() {
        return this.time;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public double getHrzAccuracy() {
        return this.hrzAccuracy;
    }

    public double getHeading() {
        return this.heading;
    }

    public boolean getIsOnGraph() {
        return this.isOnGraph;
    }

    public boolean getIsIndoor() {
        return this.isIndoor;
    }

    /**
     * Doubles print in Java form, e.g.
     * LocationFix{time=7,x=1.0,y=2.5,z=0.0,hrzAccuracy=3.0,heading=90.0,isOnGraph=true,isIndoor=false}.
     */
    @Override public String toString() {
        return "LocationFix{" +
                "time=" + this.time +
                "," + "x=" + this.x +
                "," + "y=" + this.y +
                "," + "z=" + this.z +
                "," + "hrzAccuracy=" + this.hrzAccuracy +
                "," + "heading=" + this.heading +
                "," + "isOnGraph=" + this.isOnGraph +
                "," + "isIndoor=" + this.isIndoor + "}";
    }
}
