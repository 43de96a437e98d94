/*
 * Stand-in for Google Places' GeoDataClient (see Places): asks the back end's maps service
 * (host.BackEndConnection: mapas, places/autocomplete?input=...) for the places that match the
 * typed text; the device's geocoder stand-in (stubs/host) looks places up through the same call.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import host.BackEndConnection;

import java.io.IOException;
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
            List<AutocompletePrediction> predictions = Arrays.asList(new Gson().fromJson(places(context, query), AutocompletePrediction[].class));
            for (AutocompletePrediction prediction : predictions) prediction.query = query;
            return new AutocompletePredictionBufferResponse(predictions);
        });
    }

    /**
     * The back end's places whose name or region holds the input (placeId, primaryText, secondaryText,
     * latitude, longitude): the one call to it, shared with the device's geocoder stand-in (stubs/host).
     */
    public static JsonArray places(Context context, String input) throws IOException {
        String path = "places/autocomplete?input=" + URLEncoder.encode(input, "UTF-8");
        try (InputStreamReader reader = new InputStreamReader(BackEndConnection.open(context, "mapas", path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }
}
