/*
 * Stand-in for the device's filter worker thread: android.widget.Filter filters on its own worker
 * thread, as on a device (Robolectric's default shadow filters on the caller's, the main, thread, where
 * the route's place suggestions may not call the network). Shared by the start command and the tests
 * through src/test/resources/robolectric.properties.
 */
package host;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

@Implements(Filter.class)
public class DeviceFilter {
}
