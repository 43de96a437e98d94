/*
 * Stand-in for Google Maps' Projection (see GoogleMap): converts between the map's view pixels
 * and coordinates with the Web Mercator projection, where the world is 256 dp wide at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    private double worldSize(float zoom) {
        return 256 * map.view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** x and y in [0, 1) across the world. */
    private static double[] unit(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private double centerX() {
        return (map.paddingLeft + map.view.getWidth() - map.paddingRight) / 2.0;
    }

    private double centerY() {
        return (map.paddingTop + map.view.getHeight() - map.paddingBottom) / 2.0;
    }

    /**
     * Ignores the camera's tilt and bearing, unlike Google Maps, whose projection follows a tilted
     * or rotated camera; fromScreenLocation and getVisibleRegion below do the same.
     */
    public Point toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double[] p = unit(location), c = unit(camera.target);
        return new Point((int) Math.round((p[0] - c[0]) * size + centerX()), (int) Math.round((p[1] - c[1]) * size + centerY()));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double[] c = unit(camera.target);
        return fromUnit(c[0] + (point.x - centerX()) / size, c[1] + (point.y - centerY()) / size);
    }

    private static LatLng fromUnit(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        int width = map.view.getWidth(), height = map.view.getHeight();
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    /** The camera that shows the bounds as large as fits in the view less the padding. */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        int width = map.view.getWidth() - 2 * padding, height = map.view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("The map view has no size yet for newLatLngBounds");
        }
        double[] sw = unit(bounds.southwest), ne = unit(bounds.northeast);
        double dx = ne[0] >= sw[0] ? ne[0] - sw[0] : ne[0] + 1 - sw[0];
        double dy = sw[1] - ne[1];
        double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
        float zoom = (float) (Math.log(scale / worldSize(0)) / Math.log(2));
        return new CameraPosition(fromUnit(sw[0] + dx / 2, (sw[1] + ne[1]) / 2), zoom, 0, 0);
    }
}
