/*
 * Stand-in for Google Places' GeoDataClient (see Places): asks the back end's maps service
 * (host.BackEndConnection: mapas, places/autocomplete?input=...) for the places that match the
 * typed text.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import host.BackEndConnection;

import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeoDataClient {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;

    GeoDataClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, () -> {
            String path = "places/autocomplete?input=" + URLEncoder.encode(query, "UTF-8");
            try (InputStreamReader reader = new InputStreamReader(BackEndConnection.open(context, "mapas", path), StandardCharsets.UTF_8)) {
                List<AutocompletePrediction> predictions = Arrays.asList(new Gson().fromJson(reader, AutocompletePrediction[].class));
                for (AutocompletePrediction prediction : predictions) prediction.query = query;
                return new AutocompletePredictionBufferResponse(predictions);
            }
        });
    }
}
