/*
 * Holds POIs back from clustering until each distinct marker icon path has been fetched with
 * Picasso, scaled and cached as a BitmapDescriptor. addItems records the batch and queues the
 * paths that have no icon yet. Each Picasso target removes its path from pendingIconsMap on
 * success or final failure, then calls addItemsAfterIconsLoad. That method hands iconsMap to the
 * PoiClusterRenderer, adds the batch and clusters, but only once no path is pending. On each
 * camera idle the map center is passed to a ViewBasedAlgorithm before reclustering.
 */
package com.dalvonex.appmovil.plataformaServicios.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.utils.BitmapTarget;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T> extends com.google.maps.android.clustering.ClusterManager implements
        GoogleMap.OnCameraIdleListener {

    private final MapsAroundMeActivity context;
    /**
     * Kept by setAlgorithm so onCameraIdle can pass the map center to a ViewBasedAlgorithm.
     */
    private Algorithm mAlgorithm;
    /**
     * The last batch passed to addItems; it is the caller's collection itself, so the clear()
     * after release empties that collection too.
     */
    private Collection mPendingItems;
    /**
     * Keeps each in-flight target strongly reachable until its callback runs, since Picasso holds
     * targets only by weak reference.
     */
    private final List<BitmapTarget> bitmapTargetsList;
    /**
     * Icon paths the current batch still waits for, each mapped to one POI that uses it; an empty
     * map is the signal to release the batch.
     */
    private final Map<String, MapPoi> pendingIconsMap;
    /**
     * Path to scaled icon; a null value marks a path that is queued but not loaded yet, or whose
     * load failed, and the next addItems queues such a path again if its batch uses it.
     */
    private final Map<String, BitmapDescriptor> iconsMap;
    private final GoogleMap mMap;
    private Listener listener;

    public ClusterManager(MapsAroundMeActivity context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    private ClusterManager(MapsAroundMeActivity context, GoogleMap map, MarkerManager markerManager) {
        super(context, map, markerManager);
        this.mMap = map;
        this.context = context;
        this.iconsMap = new HashMap<>();
        this.pendingIconsMap = new HashMap<>();
        this.bitmapTargetsList = new ArrayList<>();
        // Only an activity that implements Listener is told when a batch has been released.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    /**
     * Does nothing while any path is pending or while the renderer is not a PoiClusterRenderer. It
     * runs after every icon callback and once after addItems, so whichever call first finds the
     * map empty releases the batch.
     */
    private void addItemsAfterIconsLoad() {
        if ((this.pendingIconsMap == null || this.pendingIconsMap.isEmpty()) && this.getRenderer() instanceof PoiClusterRenderer) {
            ((PoiClusterRenderer) this.getRenderer()).setIconsMap(this.iconsMap);
            super.addItems(this.mPendingItems);
            this.mPendingItems.clear();
            this.cluster();
            if (this.listener != null) {
                this.listener.notifyPoisLoadingCompleted();
            }
        }
    }

    /**
     * A ByDPoi is keyed by its marker path and any other MapPoi by its image; PoiClusterRenderer
     * derives the key the same way, so the two must stay in step.
     */
    private String getPoiIconPath(final MapPoi poi) {
        if (poi instanceof ByDPoi) {
            return ((ByDPoi) poi).getMarker();
        }
        return poi.getImage();
    }

    private void loadPoiIcon(final MapPoi poi) {
        final BitmapTarget target = new BitmapTarget() {
            private boolean fallbackTried;

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFromType) {
                this.getPath();
                // Scales to the configured marker width and keeps the aspect ratio; e.g. a 96 px
                // dimension and a 48x64 bitmap give scale 2.0 and a 96x128 icon.
                float scale = context.getResources().getDimension(R.dimen.byd_map_marker_icon_width) / bitmap.getWidth();
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
                iconsMap.put(this.getPath(), BitmapDescriptorFactory.fromBitmap(resizedBitmap));
                // Removing the path before the release check lets the batch go when this was the
                // last pending icon.
                pendingIconsMap.remove(this.getPath());
                bitmapTargetsList.remove(this);
                addItemsAfterIconsLoad();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                this.getPath();
                // Only a ByDPoi gets one fallback URL. Otherwise the path leaves
                // pendingIconsMap without an icon, so the held batch is still released.
                if (poi instanceof ByDPoi && !fallbackTried) {
                    fallbackTried = true;
                    Picasso.get().load(Common_operations.defaultPoiMarkerIconUrl((ByDPoi) poi)).into(this);
                } else {
                    pendingIconsMap.remove(this.getPath());
                    bitmapTargetsList.remove(this);
                    addItemsAfterIconsLoad();
                }
            }
        };

        bitmapTargetsList.add(target);
        target.setPath(getPoiIconPath(poi));
        target.getPath();

        // Picasso's into() must be called on the main thread, so the request is posted there.
        context.runOnUiThread(new Runnable() {
            public void run() {
                Picasso.get().load(target.getPath()).into(target);
            }
        });
    }

    /**
     * Replaces the pending batch instead of appending to it. Every path whose icon is not loaded
     * yet, new or still loading, is queued, so this batch waits for it.
     */
    @Override
    public void addItems(Collection items) {
        this.mPendingItems = items;
        this.pendingIconsMap.clear();

        for (Object object : items) {
            String path = this.getPoiIconPath((MapPoi) object);
            // Duplicate paths collapse into one key, e.g. three POIs sharing two uncached paths
            // give two pending entries and two loads.
            if (this.iconsMap.get(path) == null) {
                this.iconsMap.put(path, null);
                this.pendingIconsMap.put(path, (MapPoi) object);
            }
        }

        // Loads start only for null-valued entries this batch needs; failed paths from older
        // batches that this batch does not use are left alone.
        for (Map.Entry<String, BitmapDescriptor> entry : iconsMap.entrySet()) {
            if (entry.getValue() == null) {
                if (this.pendingIconsMap.get(entry.getKey()) != null) {
                    this.loadPoiIcon(this.pendingIconsMap.get(entry.getKey()));
                }
            }
        }

        // Posted to the UI thread so that a batch whose icons are all cached is released at once,
        // since no icon callback will come.
        context.runOnUiThread(new Runnable() {
            public void run() {
                addItemsAfterIconsLoad();
            }
        });
    }

    @Override
    public void cluster() {
        tolog("mapa ClusterManager cluster() " + mMap.getCameraPosition().zoom);
        super.cluster();
    }

    @Override
    public void onCameraIdle() {
        new StringBuilder("Idle Camera: ").append(mMap.getCameraPosition().target).toString();
        float current = mMap.getCameraPosition().zoom;
        tolog("mapa ClusterManager zoom " + mMap.getCameraPosition().zoom);
        // The ViewBasedAlgorithm needs the map center to compute the visible bounds.
        if (this.mAlgorithm instanceof ViewBasedAlgorithm) {
            ((ViewBasedAlgorithm) this.mAlgorithm).setMapCenter(mMap.getCameraPosition().target);
        }
        super.onCameraIdle();
        this.addItem(null);
        // Clusters on every idle, not only on zoom change, because with ViewBasedAlgorithm the
        // visible items change whenever the center moves.
        this.cluster();
        // The activity's own idle handling runs after reclustering.
        if (context instanceof OnCameraIdleListener) {
            tolog("mapa ClusterManager cluster() CameraIdleListener" + mMap.getCameraPosition().zoom);
            ((OnCameraIdleListener) context).onCameraIdle();
        }
    }

    @Override
    public void setAlgorithm(Algorithm algorithm) {
        super.setAlgorithm(algorithm);
        mAlgorithm = algorithm;
    }

    public static void tolog(String msg) {
    }

    /**
     * Implemented by the activity to learn when a batch has been added and clustered.
     */
    public interface Listener {
        void notifyPoisLoadingCompleted();
    }
}
