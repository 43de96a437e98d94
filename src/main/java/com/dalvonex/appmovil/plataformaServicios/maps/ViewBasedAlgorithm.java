/*
 * Groups into clusters only the map items near the current view. Each item is projected once to a
 * unit-square Mercator point and stored in both a list and a quadtree, guarded by one lock.
 * getClusters searches a box around the center given by setMapCenter, sized from the screen
 * dimensions and the integer zoom. It then walks the items found greedily: each unclaimed item
 * seeds a square search of a zoom-based span, and every item inside joins it unless it is strictly
 * closer to an earlier seed. With clustering disabled the span is zero, so only items at the very
 * same point are grouped.
 */
package com.dalvonex.appmovil.plataformaServicios.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A quadtree-based exhaustive O(n^2) algorithm.
 * Only the cluster items in the current view are taken into account for clustering.
 * This requires the screen size for initialization and the map center set through 'setMapCenter'.
 */
public class ViewBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    /**
     * Insertion-ordered copy of the quadtree contents, used by getItems; both are changed together
     * under the mQuadTree lock.
     */
    private final Collection<QuadItem<T>> mItems = new ArrayList<QuadItem<T>>();

    /**
     * The maximum distance spanned by a cluster at the max zoom level.
     */
    public static final int MAX_DISTANCE_AT_ZOOM_NEAR = 80;
    /**
     * Spans for zoom 9–11, 7–8 and below 7; getClusters divides them by 256·2^zoom to get
     * unit-square distances.
     */
    public static final int MAX_DISTANCE_AT_ZOOM_MIDDLE = 120;
    public static final int MAX_DISTANCE_AT_ZOOM_FAR = 120;
    public static final int MAX_DISTANCE_AT_ZOOM_TOO_FAR = 100;
    /**
     * With clustering on, zoom levels below this make getVisibleBounds return a zero-size box.
     */
    public static final int MIN_ZOOM_LEVEL = 5;

    /**
     * Any modifications should be synchronized on mQuadTree.
     */
    private final PointQuadTree<QuadItem<T>> mQuadTree = new PointQuadTree<QuadItem<T>>(0, 1, 0, 1);

    /**
     * World width 1, matching the quadtree's 0..1 bounds on both axes.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    /**
     * Null until setMapCenter is called; while null, getVisibleBounds returns a zero-size box at
     * the origin.
     */
    private LatLng mMapCenter;

    /**
     * Used with the zoom level to size the visible box.
     */
    private final int mScreenWidth;

    private final int mScreenHeight;

    /**
     * Defaults to false, so clustering stays off until setEnableClustering(true).
     */
    private boolean enableClustering;

    public ViewBasedAlgorithm(int _screenWidth, int _screenHeight) {
        mScreenWidth = _screenWidth;
        mScreenHeight = _screenHeight;
    }

    /**
     * Square of side span centered on p, in unit-square coordinates.
     */
    private Bounds createBoundsFromSpan(Point p, double span) {
        // TODO: Use a span that takes into account the visual size of the marker, not just its
        // LatLng.
        double halfSpan = span / 2;
        return new Bounds(
                p.x - halfSpan, p.x + halfSpan,
                p.y - halfSpan, p.y + halfSpan);
    }

    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * Extends half the screen's share of the world on each side of the center, the world being
     * 256·2^zoom pixels wide; e.g. width 1080 at zoom 10 gives 1080/1024/256/2 ≈ 0.00206. A
     * missing center, or a zoom below MIN_ZOOM_LEVEL with clustering on, gives a zero-size box at
     * (0,0).
     */
    private Bounds getVisibleBounds(int zoom) {
        if (mMapCenter == null || (zoom < MIN_ZOOM_LEVEL && enableClustering)) {
            return new Bounds(0,0,0,0);
        }

        double mapX = PROJECTION.toPoint(mMapCenter).x;
        double mapY = PROJECTION.toPoint(mMapCenter).y;
        double visibleBoundsWidthRatio = (mScreenWidth / Math.pow(2, zoom)) / 256 / 2;
        double visibleBoundsHeightRatio = (mScreenHeight / Math.pow(2, zoom)) / 256 / 2;

        return new Bounds(mapX - visibleBoundsWidthRatio, mapX + visibleBoundsWidthRatio,
                mapY - visibleBoundsHeightRatio, mapY + visibleBoundsHeightRatio);
    }

    /**
     * Null items are ignored.
     */
    public void addItem(final T item) {
        if (item == null) {
            return;
        }

        final QuadItem<T> quadItem = new QuadItem<T>(item);
        synchronized (mQuadTree) {
            mItems.add(quadItem);
            mQuadTree.add(quadItem);
        }
    }

    public void addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    public void clearItems() {
        synchronized (mQuadTree) {
            mItems.clear();
            mQuadTree.clear();
        }
    }

    /**
     * Note that this method is not supported in this class.
     */
    public void removeItem(T item) {
        // Single items cannot be removed; clearItems followed by re-adding is the only way to
        // shrink the set.
        throw new UnsupportedOperationException("ViewBasedAlgorithm.remove not implemented");
    }

    /**
     * Returns the distance spanned by a cluster at the given zoom level.
     */
    private double getSpanDistanceBasedOnZoom(int zoom) {

        // Zoom 12 and up gives 80, 9–11 and 7–8 give 120, and below 7 gives 100.
        return zoom >= 12 ? MAX_DISTANCE_AT_ZOOM_NEAR
            : zoom >= 9 ? MAX_DISTANCE_AT_ZOOM_MIDDLE
                : zoom >= 7 ? MAX_DISTANCE_AT_ZOOM_FAR
                    : MAX_DISTANCE_AT_ZOOM_TOO_FAR;

    }

    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // A fractional zoom is truncated, e.g. 11.8 uses the level-11 span and view box.
        final int discreteZoom = (int) zoom;

        double spanDistance = enableClustering ? getSpanDistanceBasedOnZoom(discreteZoom) : 0;
        // E.g. at zoom 12 with clustering on: 80 / 4096 / 256 ≈ 7.6e-5 of the world width.
        double zoomSpecificSpan = spanDistance / Math.pow(2, discreteZoom) / 256;
        final Set<QuadItem<T>> visitedCandidates = new HashSet<QuadItem<T>>();
        final Set<Cluster<T>> results = new HashSet<Cluster<T>>();
        final Map<QuadItem<T>, Double> distanceToCluster = new HashMap<QuadItem<T>, Double>();
        final Map<QuadItem<T>, StaticCluster<T>> itemToCluster =
                new HashMap<QuadItem<T>, StaticCluster<T>>();

        synchronized (mQuadTree) {

            // find all of the nodes that are visible in the current view
            Bounds searchBounds = getVisibleBounds(discreteZoom);

            Collection<QuadItem<T>> visibleItems = mQuadTree.search(searchBounds);

            for (QuadItem<T> candidate : visibleItems) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds2 = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
                Collection<QuadItem<T>> clusterItems;
                // This search covers the whole tree, so items just outside the view can join a
                // visible seed's cluster.
                clusterItems = mQuadTree.search(searchBounds2);
                // The candidate always finds itself, so size 1 means nothing else is in range, and
                // the QuadItem itself serves as a one-item cluster.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }
                // The cluster sits at the seed's position, not at the mean of its members.
                StaticCluster<T> cluster = new StaticCluster<T>(
                    candidate.mClusterItem.getPosition());
                results.add(cluster);

                for (QuadItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    // Ties move the item; only a strictly smaller existing distance keeps it where
                    // it was.
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this
                        // cluster.
                        if (existingDistance < distance) {
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                    }
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.mClusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every item in range is marked visited, including those kept by an earlier
                // cluster, so none of them seeds a new cluster.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    /**
     * Returns a new list, so callers can iterate it without holding the lock.
     */
    public Collection<T> getItems() {
        final List<T> items = new ArrayList<T>();
        synchronized (mQuadTree) {
            for (QuadItem<T> quadItem : mItems) {
                items.add(quadItem.mClusterItem);
            }
        }
        return items;
    }

    /**
     * Sets the map center used to compute the visible bounds.
     */
    public void setMapCenter(LatLng mMapCenter) {
        this.mMapCenter = mMapCenter;
    }

    public void setEnableClustering(boolean enable) {
        this.enableClustering = enable;
    }

    /**
     * Wraps one item with its precomputed point; as a Cluster of size 1 it can be returned
     * directly from getClusters. Equality is by identity, since equals is not overridden, and the
     * sets and maps in getClusters key on these instances.
     */
    public static class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final T mClusterItem;
        private final Point mPoint;
        private final LatLng mPosition;
        private final Set<T> singletonSet;

        private QuadItem(T item) {
            mClusterItem = item;
            // The position is read once here; a later change to the item's position is not seen by
            // the tree.
            mPosition = item.getPosition();
            mPoint = PROJECTION.toPoint(mPosition);
            singletonSet = Collections.singleton(mClusterItem);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Set<T> getItems() {
            return singletonSet;
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}
