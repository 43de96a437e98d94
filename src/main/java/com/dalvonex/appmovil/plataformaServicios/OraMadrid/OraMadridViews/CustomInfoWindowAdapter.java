/*
 * Builds the whole Google Maps info window for a marker: a rounded pill that shows only the
 * marker's title, with fill, border and text colours taken from the activity's personalizacion
 * object. Because getInfoWindow always returns a view, the map never falls back to getInfoContents
 * for its default frame.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private static final String TAG = "CustomInfoWindowAdapter";

    public MapsParkingMeterActivity activity;

    public CustomInfoWindowAdapter(MapsParkingMeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        //Cargamos el layout base del infowindow
        LayoutInflater inflater;
        // The ContextThemeWrapper applies the TransparentBackground style to the inflated views in
        // place of the activity theme.
        inflater = (LayoutInflater) new ContextThemeWrapper(activity, R.style.TransparentBackground).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.infowindow_layout, null);

        //Definimos el backgrunf con el color de personalizacion
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(activity.personalizacion.getMapas_Colorfondoselectorinternomapas());
        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable caps the radius at half the shorter side, so 500 px gives round pill
        // ends. The stroke reuses the fill colour, so no separate border shows.
        shape.setCornerRadius(500);
        shape.setStroke(1,activity.personalizacion.getMapas_Colorfondoselectorinternomapas());
        String it = "";
        // A null marker, or one with a null or empty title, leaves the label as an empty string.
        if(marker!=null) {
            if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                it = marker.getTitle();
            }
        }
        //Definimos la etiquieta y su color
        TextView txtview = v.findViewById(R.id.txtit);
        txtview.setTextColor(activity.personalizacion.getMapas_Colortextoselectorinternomapas());
        txtview.setText(it);

        //Definimos el background del root view (que rellena el tamaño del infoview) como redondeado y con su color
        ((ViewGroup) v.getRootView()).setBackground(shape);

        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
