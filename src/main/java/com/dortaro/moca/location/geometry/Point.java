package com.dortaro.moca.location.geometry;

/**
 * A point of the plane.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
