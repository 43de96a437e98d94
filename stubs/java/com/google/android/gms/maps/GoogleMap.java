/*
 * Stand-in for Google Maps' GoogleMap. The real map is drawn by Google Play services, which this
 * host lacks, so play-services-maps is replaced: this map keeps its markers, lines, areas and
 * camera in memory, draws no tiles, and calls its listeners as the real one does - camera moves
 * end in onCameraIdle on the main looper, a tap on its view reaches the marker, area or map
 * listener, a drag scrolls the camera and a two-finger pinch zooms it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MAX_ZOOM = 21;
    /** How far from a marker's point, in dp, a tap still hits it. */
    private static final float TOUCH_SLOP_DP = 24;

    final View view;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;
    private boolean moving;
    private MapStyleOptions style;
    private boolean myLocationEnabled, indoorEnabled = true, buildingsEnabled = true;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnPolygonClickListener onPolygonClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** Made by MapFragment; the view is what the fragment shows. */
    GoogleMap(Context context) {
        view = new View(context) {
            private float downX, downY, lastX, lastY, spread;
            private boolean dragged;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return touched(event);
            }

            private boolean touched(MotionEvent event) {
                float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
                // Only one-finger drags, two-finger pinches and taps are handled; the real map's
                // double-tap zoom, rotation and tilt gestures do nothing here.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getX();
                        downY = lastY = event.getY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        // A finger lifted: a pinch is measured anew, a drag goes on from the finger that stays.
                        spread = 0;
                        lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                        lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        dragged = true;
                        spread = 0;
                        // falls through: the pinch starts from the fingers' spread and midpoint
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() > 1) {
                            float x = (event.getX(0) + event.getX(1)) / 2, y = (event.getY(0) + event.getY(1)) / 2;
                            float apart = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            if (spread > 0 && uiSettings.zoomGesturesEnabled) pinched(lastX, lastY, x, y, apart / spread);
                            spread = apart;
                            lastX = x;
                            lastY = y;
                            return true;
                        }
                        dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > slop / 2;
                        if (dragged && uiSettings.scrollGesturesEnabled) {
                            Point center = getProjection().toScreenLocation(camera.target);
                            center.offset(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                            move(new CameraPosition(getProjection().fromScreenLocation(center), camera.zoom, 0, 0), OnCameraMoveStartedListener.REASON_GESTURE);
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) tapped(event.getX(), event.getY(), slop);
                        return true;
                    default:
                        return true;
                }
            }
        };
        view.setBackgroundColor(0xffe8e4dc);
    }

    private void tapped(float x, float y, float slop) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(point.x - x, point.y - y) <= slop) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    move(new CameraPosition(marker.getPosition(), camera.zoom, 0, 0), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                return;
            }
        }
        LatLng point = projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isClickable() && onPolygonClickListener != null && PolyUtil.containsLocation(point, polygon.getPoints(), false)) {
                onPolygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /**
     * Fingers whose midpoint went from one point to another and whose spread grew by the ratio: the zoom changes by its
     * log2 within the map's bounds, and the place under the first point goes under the second, or, where the app keeps
     * the map from scrolling meanwhile, the zoom is about the centre.
     */
    private void pinched(float fromX, float fromY, float x, float y, float ratio) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        if (!uiSettings.scrollDuringRotateOrZoom) {
            fromX = x = center.x;
            fromY = y = center.y;
        }
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, camera.zoom + (float) (Math.log(ratio) / Math.log(2))));
        double scale = Math.pow(2, zoom - camera.zoom);
        Point shown = new Point((int) Math.round(fromX + (center.x - x) / scale), (int) Math.round(fromY + (center.y - y) / scale));
        move(new CameraPosition(projection.fromScreenLocation(shown), zoom, 0, 0), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** Sets the camera at once and reports the move; onCameraIdle follows on the main looper. */
    private void move(CameraPosition position, int reason) {
        camera = new CameraPosition(position.target, Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom)), position.tilt, position.bearing);
        // Further moves before the posted runnable runs report no new start, and onCameraMove
        // fires only once, just before onCameraIdle, unlike the real map, which calls it
        // repeatedly while the camera moves.
        if (!moving) {
            moving = true;
            if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
            handler.post(() -> {
                moving = false;
                if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
            });
        }
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        move(update.move.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public final void animateCamera(CameraUpdate update) {
        // No animation: the camera jumps at once exactly as in moveCamera, whereas the real map
        // moves it over time.
        move(update.move.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public final void setMinZoomPreference(float minZoom) {
        this.minZoom = minZoom;
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public final Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        // The style is kept but neither parsed nor drawn, and true comes back for any style; the
        // real map returns false when it cannot parse the style.
        this.style = style;
        return true;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location dot or button appears and no permission is checked, whereas the
        // real map throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public final void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /** The map has nothing to load, so the callback follows on the main looper. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        // Kept but never called here, since no gesture drags a marker, unlike the real map, where
        // a long press drags a draggable marker.
        onMarkerDragListener = listener;
    }

    public final void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // Kept, but no code in this class reads it, whereas the real map asks the adapter for each
        // marker's info window view.
        infoWindowAdapter = adapter;
    }
}
