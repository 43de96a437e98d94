/*
 * Stand-in for Google Maps' UiSettings (see GoogleMap): which gestures and buttons the map offers.
 * The stand-in draws no buttons; the scroll and zoom gestures are honoured by its view.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    boolean scrollDuringRotateOrZoom = true;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = zoomGesturesEnabled = rotateGesturesEnabled = tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {
        scrollDuringRotateOrZoom = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
