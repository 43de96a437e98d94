/*
 * Loads highway polylines from several bundled JSON asset files in the background and draws them
 * on a Google map. For each file it parses a list of sections, turns each section's coordinate
 * pairs into LatLng points and bounds, and publishes one PolyLine per section. On the UI thread
 * each published section becomes a styled polyline added to the map and passed to the activity.
 * The sections appear on the map one by one as they are parsed, not all at the end.
 */
package com.dalvonex.appmovil.plataformaServicios.tasks;

import android.os.AsyncTask;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.model.AutopistaPolyline;
import com.dalvonex.appmovil.model.PolyLine;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoadHighwaysTask extends AsyncTask<Void, PolyLine, Void> {
    private final int polylineWidth;
    private final GoogleMap map;
    private final MapsAroundMeActivity context;

    public LoadHighwaysTask(MapsAroundMeActivity context, GoogleMap map) {
        this.context = context;
        this.map = map;

        // Without a context the width falls back to 6 pixels instead of the dimension resource.
        if (this.context != null) {
            this.polylineWidth = context.getResources().getDimensionPixelSize(R.dimen.polyline_width);
        }
        else {
            this.polylineWidth = 6;
        }
    }

    /**
     * Reads one whole asset into a string, lets Gson parse it as a list of sections, and publishes
     * each finished section right away. It runs on the background thread, so it must not touch the
     * map directly.
     */
    private void loadFile(String filename) {
        String line = "";

        try {
            InputStream input = this.context.getAssets().open(filename);
            // The buffer is sized from available(), and the whole stream is read into it in a
            // single read call.
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            line = new String(buffer);
        }
        catch (IOException e) {
            e.getMessage();
            line = "";
        }

        String longitudeText;
        Type listType = new TypeToken<List<AutopistaPolyline>>() {}.getType();

        Gson gson = new Gson();
        List<AutopistaPolyline> sections = gson.fromJson(line, listType);

        double longitude = 0;
        double latitude = 0;

        for (AutopistaPolyline section : sections) {
            PolyLine poly = new PolyLine();
            ArrayList<LatLng> listaCoordenadas = new ArrayList<>();
            LatLngBounds.Builder builderCoordenadas = new LatLngBounds.Builder();
            LatLng koordinate = null;

            // each coordinate is stored as [longitude, latitude]
            for(List<String> coord : section.getCoordinates()) {
                longitudeText = coord.get(0);
                String latitudeText = coord.get(1);
                // Both values are reset for each pair, so a failed parse leaves 0. Because
                // latitude is parsed first, a pair with a bad longitude text and latitude 40.4
                // becomes (40.4, 0), while a bad latitude leaves both at 0.
                latitude = 0;
                longitude = 0;

                try {
                    latitude = Double.parseDouble(latitudeText.trim());
                    longitude = Double.parseDouble(longitudeText.trim());
                }
                catch (NumberFormatException e) {
                    // A bad number is logged but the point is still added, so one bad pair does
                    // not stop the section.
                    Crashlytics.logException(e);
                }

                koordinate = new LatLng(latitude, longitude);
                listaCoordenadas.add(koordinate);
                builderCoordenadas.include(koordinate);
            }

            poly.setLines(listaCoordenadas);
            poly.setBuilder(builderCoordenadas);

            // Hands the section to onProgressUpdate on the UI thread, one call per section.
            publishProgress(poly);
        }

    }

    @Override
    public Void doInBackground(Void... params) {
        // Files are parsed one after another in this order, so their sections reach the map in the
        // same order.
        loadFile("autopistas.txt");
        loadFile("autopistaspta.txt");
        loadFile("autopistasptb.txt");
        loadFile("autopistasptc.txt");
        loadFile("autopistas_francia.txt");
        loadFile("autopistas_francia_2.txt");
        return null;
    }

    @Override
    public void onProgressUpdate(PolyLine... values) {
        super.onProgressUpdate(values);

        PolylineOptions options;

        options = new PolylineOptions()
                .addAll(values[0].getLines())
                .width(this.polylineWidth)
                .color(context.getResources().getColor(R.color.agua_marina));
        // With no map, the polyline is neither drawn nor passed to the activity; the options are
        // still built first.
        if (this.map != null) {
            this.map.addPolyline(options);
            this.context.setPolyline(options);
        }
    }
}
