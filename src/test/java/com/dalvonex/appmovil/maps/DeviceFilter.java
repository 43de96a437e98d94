package com.dalvonex.appmovil.maps;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Lets android.widget.Filter filter on its own worker thread, as on a device: Robolectric's
 * default shadow filters on the caller's (main) thread.
 */
@Implements(Filter.class)
public class DeviceFilter {
}
