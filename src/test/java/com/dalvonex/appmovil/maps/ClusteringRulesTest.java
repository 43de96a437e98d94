/*
 * Checks ViewBasedAlgorithm, the clustering algorithm behind the map, built for a 1080 by 1920
 * screen. Each test adds items, sets a camera centre and reads getClusters at several zoom levels.
 * The first test shows that items merge only while clustering is on and the zoom is far, that
 * nothing comes back below a minimum zoom, and that a null item is not stored. The second shows
 * that clusters come only once a centre is known and only from items around it, and that
 * clearItems empties the result.
 */
package com.dalvonex.appmovil.maps;

import static org.junit.Assert.assertEquals;

import com.dalvonex.appmovil.plataformaServicios.maps.ViewBasedAlgorithm;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import org.junit.Test;

import java.util.Arrays;
import java.util.Set;

/** How the map groups nearby POIs into one cluster marker. */
public class ClusteringRulesTest {

    /**
     * Builds a bare MapPoi at a point; the coordinates are stored as strings, which is the form
     * the setters take.
     */
    private static MapPoi at(double latitude, double longitude) {
        MapPoi poi = new MapPoi();
        poi.setLatitude(String.valueOf(latitude));
        poi.setLongitude(String.valueOf(longitude));
        return poi;
    }

    /**
     * Returns the size of the biggest cluster, or 0 for an empty set, so 2 means two items were
     * merged and 1 means every marker stands alone.
     */
    private static int largest(Set<? extends Cluster<MapPoi>> clusters) {
        int size = 0;
        for (Cluster<MapPoi> cluster : clusters) size = Math.max(size, cluster.getSize());
        return size;
    }

    @Test
    public void closeItemsGroupOnlyWhileClusteringIsOnAndTheZoomIsFarEnough() {
        ViewBasedAlgorithm<MapPoi> algorithm = new ViewBasedAlgorithm<>(1080, 1920);
        algorithm.setMapCenter(new LatLng(40.4168, -3.7038));
        // two stations 150 m apart and a third 30 km away
        algorithm.addItems(Arrays.asList(at(40.4168, -3.7038), at(40.4180, -3.7050), at(40.6500, -3.7038)));
        // The null item must not be kept: getItems() reports 3 at the end.
        algorithm.addItem(null);

        algorithm.setEnableClustering(true);
        // At zoom 9.5 the two close stations share one cluster and the distant one stays apart, so
        // there are two clusters and the largest holds 2.
        Set<? extends Cluster<MapPoi>> far = algorithm.getClusters(9.5);
        assertEquals(2, far.size());
        assertEquals(2, largest(far));
        // at street level every station keeps its own marker
        assertEquals(1, largest(algorithm.getClusters(18)));
        // below the minimum zoom nothing is shown while clustering is on
        assertEquals(0, algorithm.getClusters(4).size());

        // With clustering off, the same zoom of 9.5 gives only single markers, and the three real
        // items are all still held.
        algorithm.setEnableClustering(false);
        assertEquals(1, largest(algorithm.getClusters(9.5)));
        assertEquals(3, algorithm.getItems().size());
    }

    @Test
    public void onlyItemsAroundTheVisibleAreaAreClustered() {
        ViewBasedAlgorithm<MapPoi> algorithm = new ViewBasedAlgorithm<>(1080, 1920);
        algorithm.setEnableClustering(true);
        algorithm.addItems(Arrays.asList(at(40.4168, -3.7038), at(41.3874, 2.1686)));
        // before the camera centre is known nothing counts as visible
        assertEquals(0, algorithm.getClusters(12).size());
        algorithm.setMapCenter(new LatLng(41.3874, 2.1686));
        Set<? extends Cluster<MapPoi>> clusters = algorithm.getClusters(12);
        assertEquals(1, clusters.size());
        assertEquals(2.1686, clusters.iterator().next().getPosition().longitude, 1e-9);
        algorithm.clearItems();
        assertEquals(0, algorithm.getClusters(12).size());
    }
}
