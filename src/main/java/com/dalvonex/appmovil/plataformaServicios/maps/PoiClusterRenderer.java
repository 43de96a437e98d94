/*
 * Renders multi-item clusters as colored circles with a count label, and single POIs as markers
 * using icons that ClusterManager loaded. Cluster icons come from one shared IconGenerator whose
 * content view is a padded, bold square text view. Its background drawable is cached per cluster
 * size and colored in five steps by size. A single POI's marker is shown only once its icon path
 * has a descriptor in the map handed over by setIconsMap; until then the marker is created hidden.
 */
package com.dalvonex.appmovil.plataformaServicios.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.HashMap;
import java.util.Map;

public class PoiClusterRenderer extends DefaultClusterRenderer<MapPoi> {
    private final Context context;
    /**
     * Display density, read before the constructor calls makeSquareTextView, so the padding is not
     * zero.
     */
    private final float pixelDensity;
    /**
     * Replaced by ClusterManager with its own map, so icons it loads later are seen here without
     * copying.
     */
    private Map<String, BitmapDescriptor> iconsMap;
    private final IconGenerator iconGenerator;
    private final Map<Integer, LayerDrawable> backgroundsMap;
    /**
     * Five teal shades from light to dark, indexed by getColor's size bands.
     */
    private final static String[] CLUSTER_COLORS = new String[]{"#00aeb9", "#009da8", "#008a96", "#007880", "#006572"};

    public PoiClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
        this.pixelDensity = context.getResources().getDisplayMetrics().density;
        this.iconsMap = new HashMap<>();
        this.iconGenerator = new IconGenerator(context);
        this.iconGenerator.setContentView(makeSquareTextView(context));
        this.backgroundsMap = new HashMap<>();
    }

    private String getPoiIconPath(final MapPoi poi) {
        if (poi instanceof ByDPoi) {
            return ((ByDPoi) poi).getMarker();
        }
        return poi.getImage();
    }

    /**
     * Return the background for a generic custom cluster drawable
     * @param clusterSize the cluster size
     * @return the background LayerDrawable to be used when making the cluster text.
     */
    @SuppressLint("ResourceAsColor")
    private LayerDrawable makeClusterBackground(int clusterSize) {
        // Backgrounds are cached by size, so every cluster of that size reuses one LayerDrawable
        // instance.
        if(this.backgroundsMap.containsKey(clusterSize)) return this.backgroundsMap.get(clusterSize);
        @SuppressLint("ResourceAsColor")
        ShapeDrawable ovalDrawable = new ShapeDrawable(new OvalShape());
        ovalDrawable.getPaint().setColor(this.getColor(clusterSize));
        @SuppressLint("ResourceAsColor")
        LayerDrawable backgroundDrawable = new LayerDrawable(new Drawable[]{ovalDrawable});
        this.backgroundsMap.put(clusterSize, backgroundDrawable);
        return backgroundDrawable;
    }

    /**
     * The square text view that shows the cluster count.
     * @param context The context.
     * @return a TextView for the cluster icon.
     */
    @SuppressLint("ResourceAsColor")
    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        squareTextView.setTextSize(12);

        squareTextView.setTypeface(squareTextView.getTypeface(), Typeface.BOLD);
        squareTextView.setTextColor(context.getResources().getColor(R.color.white));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        // IconGenerator finds its text view by this id and writes the makeIcon text into it.
        squareTextView.setId(R.id.amu_text);

        // 10 dp in pixels; at density 3.0 the padding is 30 px on each side.
        int twelveDpi = (int) (10 * pixelDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    /**
     * Setting the cluster colors to change as a function of the number of markers in the cluster.
     * This changes the color between pre-defined intervals.
     * @param size the cluster size
     * @return the color of the cluster
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public int getColor(int size){
        // The bands are below 20, 20–49, 50–99, 100–199, and 200 and up; e.g. size 75 fails the
        // first two tests and gets the third shade.
        if(size < 20) return Color.parseColor(this.CLUSTER_COLORS[0]);
        if(size < 50) return Color.parseColor(this.CLUSTER_COLORS[1]);
        if(size < 100) return Color.parseColor(this.CLUSTER_COLORS[2]);
        if(size < 200) return Color.parseColor(this.CLUSTER_COLORS[3]);
        return Color.parseColor(this.CLUSTER_COLORS[4]);
    }

    @Override
    public void onBeforeClusterRendered(Cluster<MapPoi> cluster, MarkerOptions markerOptions) {
        // Draw a single cluster using a circle with the number of items in it
        int clusterSize = getBucket(cluster);
        // The bucket, not the exact item count, keys the cached background and feeds getColor and
        // getClusterText, so clusters in one bucket look alike.
        this.iconGenerator.setBackground(this.makeClusterBackground(clusterSize));
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(this.iconGenerator.makeIcon(getClusterText(clusterSize)));
        markerOptions.icon(descriptor);
    }

    /**
     * Keeps the caller's map itself, so entries it adds later are seen by
     * onBeforeClusterItemRendered.
     */
    public void setIconsMap(Map<String, BitmapDescriptor> iconsMap) {
        this.iconsMap = iconsMap;
    }

    @Override
    public void onBeforeClusterItemRendered(final MapPoi poi, MarkerOptions markerOptions) {
        String path = this.getPoiIconPath(poi);
        // Draw a single marker representing a ClusterItem
        markerOptions.title("");
        // A path with no descriptor, whether still loading or failed, yields an invisible marker
        // rather than a default pin.
        if (this.iconsMap != null && this.iconsMap.get(path) != null) {
            markerOptions.visible(true);
            markerOptions.icon(this.iconsMap.get(path));
        } else {
            markerOptions.visible(false);
        }
    }
}
