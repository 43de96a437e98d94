/*
 * Checks PoiClusterRenderer against a real GoogleMap hosted in a bare Robolectric activity.
 * renderer() must run first in each test, because it sets the shared map field that shown() adds
 * markers to. shown() lets the renderer fill MarkerOptions for a POI and reports whether the
 * resulting marker is visible, which is how the icon rules are observed. getColor is read directly
 * to check the cluster colour thresholds.
 */
package com.dalvonex.appmovil.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dalvonex.appmovil.plataformaServicios.maps.PoiClusterRenderer;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Which marker a POI gets on the map, and the colour of a cluster by its size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkerChoiceRulesTest {

    /**
     * Set by the getMapAsync callback inside renderer(), and null until that callback runs.
     */
    private GoogleMap map;

    /**
     * Hosts a MapFragment in a FrameLayout with the id android.R.id.custom and commits it at once.
     * It idles the main looper so the getMapAsync callback has run, and map is set, before the
     * renderer and its ClusterManager are built on that map.
     */
    private PoiClusterRenderer renderer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        activity.setContentView(content);
        MapFragment fragment = new MapFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        fragment.getMapAsync(ready -> map = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return new PoiClusterRenderer(activity, map, new ClusterManager<MapPoi>(activity, map));
    }

    /**
     * Every marker starts at the same fixed point, so only what onBeforeClusterItemRendered sets
     * on the options decides whether it is visible.
     */
    private boolean shown(PoiClusterRenderer renderer, MapPoi poi) {
        MarkerOptions options = new MarkerOptions().position(new LatLng(40.4, -3.7));
        renderer.onBeforeClusterItemRendered(poi, options);
        return map.addMarker(options).isVisible();
    }

    @Test
    public void aPoiShowsOnlyOnceTheIconOfItsMarkerPathHasLoaded() {
        PoiClusterRenderer renderer = renderer();
        ByDPoi station = new ByDPoi();
        station.setMarker("http://127.0.0.1/marker_1.png");
        station.setImage("http://127.0.0.1/poi.png");
        MapPoi weather = new MapPoi();
        weather.setImage("http://127.0.0.1/poi.png");

        // The renderer looks icons up here by URL; a key present with a null value is an icon that
        // has not loaded yet.
        Map<String, BitmapDescriptor> icons = new HashMap<>();
        icons.put("http://127.0.0.1/poi.png", BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        icons.put("http://127.0.0.1/marker_1.png", null);
        renderer.setIconsMap(icons);
        // a ByDPoi is drawn with its marker icon, still loading here; other POIs with their image
        assertFalse(shown(renderer, station));
        assertTrue(shown(renderer, weather));

        // The same map instance is updated in place without a second setIconsMap call, and the
        // next render shows the station.
        icons.put("http://127.0.0.1/marker_1.png", BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(shown(renderer, station));
    }

    @Test
    public void largerClustersAreDarker() {
        PoiClusterRenderer renderer = renderer();
        // The colour steps darker at 20, 100 and 200: 19 and 20 differ, as do 99 and 100.
        assertEquals(Color.parseColor("#00aeb9"), renderer.getColor(19));
        assertEquals(Color.parseColor("#009da8"), renderer.getColor(20));
        assertEquals(Color.parseColor("#008a96"), renderer.getColor(99));
        assertEquals(Color.parseColor("#007880"), renderer.getColor(100));
        assertEquals(Color.parseColor("#006572"), renderer.getColor(200));
    }
}
