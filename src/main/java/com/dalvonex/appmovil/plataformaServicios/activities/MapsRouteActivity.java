/*
 * Shows a route between two places on a map, with its cost, distance, duration, points of interest
 * and weather markers. The two autocomplete fields suggest geocode places within the Spain bounds.
 * Swap, current location, keyboard done, focus loss or a map tap all go through
 * calculateRouteIfChanged. It geocodes both texts, stores them in origin and destination, and
 * requests the route. A successful response clears and redraws the map, fills the route panel,
 * then requests weather markers for a fixed area. Marker taps look up poisMap or weatherPoisMap to
 * fill the POI panel. Intent extras can preset both ends, and onMapLoaded issues that first
 * request.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.adapters.PlaceAutocompleteAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapWeatherPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Places;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uses of this activity:
 * A) If you receive an Intent with direct origin and destination, we should show the route.
 * B) If the origin is REQUEST_CURRENT_USER_LOCATION, the origin TextView is filled with the current
 * user location the first time the location changes.
 */
public class MapsRouteActivity extends BaseMapActivity implements View.OnFocusChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Value of the origin extra that means "fill the origin from the first location fix"; it is
     * compared case-insensitively.
     */
    public static final String REQUEST_CURRENT_USER_LOCATION = "userCurrentLocation";
    public static final String ROUTE_ORIGIN_KEY = "origin";
    public static final String ROUTE_DESTINATION_KEY = "destination";

    /**
     * Built in onCreate before configureAutoCompleteEditText runs, because each autocomplete
     * adapter receives these bounds.
     */
    private LatLngBounds spainArea;
    private ConstraintLayout rootView;
    private ProgressBar contentProgressBar;
    private TextView toolbarTitleTextView;
    private ImageView originTextClearImageView;
    private ImageView currentLocationImageView;
    private ImageView swapLocationsImageView;
    private ImageView destinationTextClearImageView;
    private ImageView originToDestionationImageView;
    private AutoCompleteTextView originEditText;
    private AutoCompleteTextView destinationEditText;
    private ViewGroup routeInfoLayout;
    private ViewGroup routeInfoLayoutChild;
    private TextView routeCostTextView;
    private TextView routeDistanceTextView;
    private TextView routeDurationTextView;
    private ImageView routeNavigationImageView;
    private ViewGroup poiInfoLayout;
    private ViewGroup poiInfoLayoutChild;
    private ImageView poiIconImageView;
    private TextView poiTitleTextView;
    private TextView poiDescriptionTextView;
    private TextView poiWeatherMinTextView;
    private TextView poiWeatherMaxTextView;
    /**
     * Texts of the last pair a route was requested for; calculateRouteIfChanged compares against
     * them to skip repeats, and a failed request resets both to null so the same texts can be
     * retried.
     */
    private String origin;
    private String destination;
    /**
     * Last non-null route response; updateRouteInfoLayout reads its values from here.
     */
    private MapRoute currentRoute;
    /**
     * Kept so that a new route request cancels the previous one; weatherCall below works the same
     * way.
     */
    private Call<MapRoute> routeCall;
    private Call<List<MapWeatherPoi>> weatherCall;
    private Polyline routePolyline;
    private InputMethodManager inputMethodManager;
    /**
     * Marker-to-POI lookups used by onMarkerClick; clearMap empties both together with the map
     * markers.
     */
    private Map<Marker, MapPoi> poisMap;
    private Map<Marker, MapPoi> weatherPoisMap;
    private ImageView infoImageView;

    /**
     * True only between receiving the REQUEST_CURRENT_USER_LOCATION origin and the first non-null
     * location fix.
     */
    private boolean requestOrigin = false;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MapsRoutesActivity_trackingName);
    }

    /**
     * =====================================================
     * Activity Lifecycle
     * =====================================================
     **/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // Bounds of Spain, used by the place autocomplete
        LatLng southwest = new LatLng(36.061173, -9.648743);
        LatLng northeast = new LatLng(43.591830, 4.691162);
        spainArea = new LatLngBounds(southwest, northeast);

        // Both lookups must exist before a route response or a marker tap can reach them.
        poisMap = new HashMap<>();
        weatherPoisMap = new HashMap<>();

        rootView = findViewById(R.id.content_root_view);
        // Lets the info panels animate when their height is changed between 0 and the child
        // height.
        rootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        toolbarTitleTextView = findViewById(R.id.toolbar_title);
        toolbarTitleTextView.setText(R.string.route_title);
        infoImageView = findViewById(R.id.toolbar_info_imageView);
        infoImageView.setOnClickListener(new app.listeners.MapsRouteTollDisclaimerListener(this));
        originEditText = findViewById(R.id.route_origin_editText);
        originTextClearImageView = findViewById(R.id.route_origin_text_clear_imageView);
        configureAutoCompleteEditText(originEditText, originTextClearImageView);
        destinationEditText = findViewById(R.id.route_destination_editText);
        destinationTextClearImageView = findViewById(R.id.route_destination_text_clear_imageView);
        configureAutoCompleteEditText(destinationEditText, destinationTextClearImageView);
        currentLocationImageView = findViewById(R.id.route_current_location_imageView);
        // Reverse-geocodes the last stored location into an address; when no address comes back,
        // the field and route stay unchanged.
        currentLocationImageView.setOnClickListener(v -> {
            String userLocation = LocationTransformer.getAddressFromLocation(this, DataHolder.getLast_location());
            if ((userLocation != null) && !userLocation.isEmpty()) {
                originEditText.setText(userLocation, false);
                calculateRouteIfChanged();
            }
        });
        swapLocationsImageView = findViewById(R.id.swap_locations_imageView);
        // The origin text is read before being overwritten; the swapped pair differs from the
        // stored one, so a new route is requested unless both texts are equal.
        swapLocationsImageView.setOnClickListener(v -> {
            String originLocation = originEditText.getText().toString();
            originEditText.setText(destinationEditText.getText().toString(), false);
            destinationEditText.setText(originLocation, false);
            calculateRouteIfChanged();
        });
        originToDestionationImageView = findViewById(R.id.route_origin_to_destination_imageView);
        routeInfoLayout = findViewById(R.id.route_info_layout);
        routeInfoLayoutChild = findViewById(R.id.route_info_layout_child);
        routeCostTextView = findViewById(R.id.route_cost_textView);
        routeDistanceTextView = findViewById(R.id.route_distance_textView);
        routeDurationTextView = findViewById(R.id.route_duration_textView);
        poiInfoLayout = findViewById(R.id.route_poi_info_layout);
        poiInfoLayoutChild = findViewById(R.id.route_poi_info_layout_child);
        poiIconImageView = findViewById(R.id.poi_icon_imageView);
        poiTitleTextView = findViewById(R.id.poi_title_textView);
        poiDescriptionTextView = findViewById(R.id.poi_description_textView);
        poiWeatherMinTextView = findViewById(R.id.poi_weather_min_textView);
        poiWeatherMaxTextView = findViewById(R.id.poi_weather_max_textView);
        routeNavigationImageView = findViewById(R.id.route_navigation_imageView);
        // Opens directions in the Google Maps app for the last requested texts, not the current
        // field contents; Uri.encode escapes spaces and symbols in each address.
        routeNavigationImageView.setOnClickListener(v -> {
            try {
                String uri = "http://maps.google.com/maps?" + "f=d&hl=en"
                        + "&saddr=" + Uri.encode(origin) + "&daddr=" + Uri.encode(destination);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // resolveActivity only checks that some app handles the view intent; the intent is
                // then pinned to the Maps app's activity, and any exception from starting it is
                // logged to Crashlytics.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } else {
                    Common_operations.makeInfoMessage(this, getString(R.string.mycar_google_notfound), false);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.getMessage();
            }
        });
        contentProgressBar = findViewById(R.id.content_progressbar);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing is preset unless both extras are present and non-empty.
        if (getIntent().getExtras() != null) {
            origin = getIntent().getExtras().getString(ROUTE_ORIGIN_KEY, null);
            destination = getIntent().getExtras().getString(ROUTE_DESTINATION_KEY, null);

            if ((origin != null) && !origin.isEmpty() && (destination != null) && !destination.isEmpty()) {

                // The origin field stays empty here; onLocationChanged fills it later, and
                // onMapLoaded skips the request because origin still holds the marker value.
                if (REQUEST_CURRENT_USER_LOCATION.equalsIgnoreCase(origin)) {
                    requestOrigin = true;
                } else {
                    // The stored origin and destination already equal the field texts, so
                    // calculateRouteIfChanged will not re-request them; the first route comes from
                    // onMapLoaded.
                    originEditText.setText(origin, false);
                    destinationEditText.performClick();
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
                    }
                }

                destinationEditText.setText(destination, false);
            }
        }
    }

    /**
     * Wires one autocomplete field: geocode-type suggestions biased to spainArea, this activity as
     * focus listener, a watcher that toggles the clear icon and left padding, the done action and
     * the clear button.
     */
    private void configureAutoCompleteEditText(final AutoCompleteTextView editText, final ImageView clearImageView) {
        // Set the initial information
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
                .build();
        PlaceAutocompleteAdapter placeAutocompleteAdapter = new PlaceAutocompleteAdapter(this, Places.getGeoDataClient(this), spainArea, autocompleteFilter);
        editText.setAdapter(placeAutocompleteAdapter);
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            // -1 marks "not captured yet"; the original left padding is recorded once, before the
            // first change, so it can be restored when the text empties.
            public int defaultPadding = -1;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (defaultPadding == -1) {
                    defaultPadding = editText.getPaddingLeft();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows the clear icon and pads the text by the icon size so they
                // don't overlap; empty text hides the icon (keeping its space) and restores the
                // original padding.
                clearImageView.setVisibility((charSequence.length() > 0) ? View.VISIBLE : View.INVISIBLE);
                editText.setPadding((charSequence.length() > 0)
                                ? getResources().getDimensionPixelSize(R.dimen.clear_text_imageView_size)
                                : defaultPadding,
                        editText.getPaddingTop(),
                        editText.getPaddingRight(),
                        editText.getPaddingBottom()
                );
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        editText.setOnEditorActionListener(this::onRouteEditorAction);
        // Clearing goes through the watcher, which hides the icon; it does not request a route.
        clearImageView.setOnClickListener(v -> editText.setText(""));
    }

    /**
     * Recalculates the route when the "done" action of the keyboard is pressed.
     */
    public boolean onRouteEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false leaves the event unconsumed, so the editor's default handling of the
        // action still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calculateRouteIfChanged();
        }
        return false;
    }

    /**
     * Check if both variables (origin EditText and destination EditText) have a correct value
     * different from each other and that can be converted into coordinates, and
     * if so, do the communication to get the new route.
     */
    private void calculateRouteIfChanged() {
        String originText = originEditText.getText().toString();
        String destinationText = destinationEditText.getText().toString();
        // Requires two non-empty, distinct texts where at least one differs from the last
        // requested pair; e.g. with "A"→"B" stored, retyping "B" does nothing, while a swap to
        // "B"→"A" requests again.
        if (!originText.isEmpty() && !destinationText.isEmpty() && !originText.equals(destinationText)
                && (!originText.equals(origin) || !destinationText.equals(destination))) {

            // Hides the keyboard and moves focus off both fields onto the arrow image.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            originToDestionationImageView.requestFocus();
            // Each text is geocoded here; either result may be null when the address cannot be
            // resolved.
            LatLng originLatLng = LocationTransformer.getLocationFromAddress(MapsRouteActivity.this, originText);
            LatLng destinationLatLng = LocationTransformer.getLocationFromAddress(MapsRouteActivity.this, destinationText);
            // Stored before knowing whether geocoding worked, so an unresolvable pair is not tried
            // again until one text changes.
            origin = originText;
            destination = destinationText;
            // A request is made only when both ends resolved; otherwise no request is sent and the
            // map stays as it was.
            if (originLatLng != null && destinationLatLng != null) {
                doGetRouteCommunication(originLatLng, destinationLatLng);
            } else {
                String errorMessage = "No se han podido obtener coordenadas válidas para el origen o el destino de la ruta. Origen: " + originLatLng + " - Destination: " + destinationLatLng;
            }
        }
    }

    /**
     * This method will be called when the focus of the AutoCompleteTextView changes.
     * If the EditText loses the focus after a change, it will check if the routes has changed and
     * should be recalculated.
     *
     * @param view     the view whose focus changed.
     * @param hasFocus a boolean saying if it has focus or not.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        String message = "HasFocus: " + hasFocus + " - View: " + view;
        // Only losing focus counts as finishing an edit.
        if (!hasFocus) {
            calculateRouteIfChanged();
        }
    }

    /**
     * Called when the location has changed. Only update if the route is asking for the current user
     * location text value (when the origin received in the Intent is REQUEST_CURRENT_USER_LOCATION).
     *
     * @param location the new location
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Acts once, on the first non-null fix while requestOrigin is set, writing raw
        // coordinates, e.g. 40.4 and -3.7 give "40.4,-3.7"; the route itself is requested by a
        // later trigger.
        if (location != null && requestOrigin) {
            requestOrigin = false;
            String userLocation = location.getLatitude() + "," + location.getLongitude();
            originEditText.setText(userLocation, false);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap both commits pending field edits as a route and hides the POI panel.
        calculateRouteIfChanged();
        updatePoiInfoLayout(null);
    }

    @Override
    public void onMapLoaded() {
        // Sends the intent texts directly as route ends, without geocoding; the current-location
        // marker value is skipped because no origin text exists yet.
        if (origin != null && !origin.isEmpty() && destination != null && !destination.isEmpty()
                && !REQUEST_CURRENT_USER_LOCATION.equalsIgnoreCase(origin)) {
            doGetRouteCommunication(origin, destination);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A weather marker wins over a route POI; a marker in neither map yields null, which hides
        // the panel. Returning false keeps the map's default marker handling.
        MapPoi poi = poisMap.containsKey(marker) ? poisMap.get(marker) : null;
        updatePoiInfoLayout(weatherPoisMap.containsKey(marker) ? weatherPoisMap.get(marker) : poi);
        return false;
    }

    /**
     * =====================================================
     * BaseMapActivity Information and Logic
     * =====================================================
     **/

    @Override
    public Polyline processAndDrawRoute(MapRoute route, boolean withZoom) {
        // Clears old markers, polyline and both lookups first; weather markers are re-added by the
        // weather request that follows a route success.
        clearMap();
        routePolyline = super.processAndDrawRoute(route, withZoom);
        String message = "Procesando y pintando pois de la ruta: " + route.getPois();
        // Route POI markers are recorded in poisMap with the regular marker size.
        processAndDrawPois(route.getPois(), poisMap, getResources().getDimension(R.dimen.map_marker_icon_size));
        updateRouteInfoLayout(route);
        return routePolyline;
    }

    private void clearMap() {
        // Emptied with the map so no lookup keeps markers that are no longer drawn.
        poisMap.clear();
        weatherPoisMap.clear();
        googleMap.clear();
    }

    /**
     * =====================================================
     * UI Logic
     * =====================================================
     **/

    /**
     * Show the route information from the given route, or hide the route information if null is provided.
     *
     * @param route the route, or null to hide the information.
     */
    private void updateRouteInfoLayout(MapRoute route) {
        // Null collapses the panel to height 0 and hides the navigation button; otherwise the
        // panel expands to its child's height.
        if (route == null) {
            routeInfoLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            routeInfoLayout.getLayoutParams().height = 0;
            routeNavigationImageView.setVisibility(View.GONE);
        } else {
            // Two decimals, e.g. 12.3456 becomes "12.35 km"; the decimal separator follows the
            // device locale.
            DecimalFormat df = new DecimalFormat("0.00");
            routeDistanceTextView.setText(df.format(currentRoute.getDistance()) + " km");
            // The cost is formatted for the session language.
            routeCostTextView.setText(Common_operations.formatAmount(currentRoute.getCost(), session.getLanguage()));
            routeDurationTextView.setText(currentRoute.getTime());
            routeInfoLayout.getLayoutParams().height = routeInfoLayoutChild.getLayoutParams().height;
            routeNavigationImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the given pois information, or hide the information layout if null is provided.
     *
     * @param poi the poi, or null to hide the information.
     */
    private void updatePoiInfoLayout(MapPoi poi) {
        // Setting the height through LayoutParams does not relayout by itself, so requestLayout
        // follows each change.
        if (poi == null) {
            poiInfoLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            poiInfoLayout.getLayoutParams().height = 0;
            poiInfoLayout.requestLayout();
        } else {
            // A null title or description leaves the text shown for the previous POI.
            if (poi.getTitle() != null) {
                poiTitleTextView.setText(Html.fromHtml(poi.getTitle()));
            }

            if (poi.getDescription() != null) {
                poiDescriptionTextView.setText(Html.fromHtml(poi.getDescription()));
            }

            // The temperature rows appear only for weather POIs and are removed from layout for
            // the others.
            if (poi instanceof MapWeatherPoi) {
                poiWeatherMinTextView.setVisibility(View.VISIBLE);
                poiWeatherMaxTextView.setVisibility(View.VISIBLE);
                poiWeatherMinTextView.setText(((MapWeatherPoi) poi).getMinTemperature());
                poiWeatherMaxTextView.setText(((MapWeatherPoi) poi).getMaxTemperature());
            } else {
                poiWeatherMinTextView.setVisibility(View.GONE);
                poiWeatherMaxTextView.setVisibility(View.GONE);
            }

            // The icon loads asynchronously into the image view.
            Picasso.get().load(poi.getImage()).into(poiIconImageView, null);
            poiInfoLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            poiInfoLayout.getLayoutParams().height = poiInfoLayoutChild.getLayoutParams().height;
            poiInfoLayout.requestLayout();
        }
    }

    /**
     * =====================================================
     * Request Logic
     * =====================================================
     **/
    /**
     * Do the route servlet communication, given the coordinates.
     *
     * @param origin      The origin LatLng
     * @param destination The destination LatLng
     */
    private void doGetRouteCommunication(LatLng origin, LatLng destination) {
        // Shows the progress bar, converts both points to coordinate strings and delegates; the
        // string overload called from onMapLoaded does not show it.
        if (origin != null && destination != null) {
            this.contentProgressBar.setVisibility(View.VISIBLE);
            doGetRouteCommunication(LocationTransformer.latLngToCoordsString(origin), LocationTransformer.latLngToCoordsString(destination));
        }
    }

    /**
     * PerformServer communication to get the route and its points of interest.
     */
    private void doGetRouteCommunication(String origin, String destination) {
        if (origin != null && destination != null) {
            // isExecuted is true once a call has been enqueued, so an earlier request still in
            // flight is cancelled before the new one.
            if ((routeCall != null) && routeCall.isExecuted()) {
                routeCall.cancel();
            }

            MapsAPI service = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
            routeCall = service.getRuta(session.getLanguage(), origin, destination);
            routeCall.enqueue(new BaseCallback<MapRoute>(this) {
                @Override
                public void fail(Call<MapRoute> call, Throwable t) {
                    // Resetting origin and destination lets the same texts trigger a new request
                    // on the next attempt.
                    t.getMessage();
                    contentProgressBar.setVisibility(View.INVISIBLE);
                    MapsRouteActivity.this.origin = null;
                    MapsRouteActivity.this.destination = null;
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_serverconexproblem), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(Call<MapRoute> call, Response<MapRoute> response) {
                    contentProgressBar.setVisibility(View.INVISIBLE);
                    currentRoute = response.body();

                    // A null body ends here: the previous drawing stays and no weather request is
                    // made.
                    if (currentRoute == null) {
                        return;
                    }

                    // The route is drawn and the route panel filled only when the polyline is
                    // non-empty and not the literal "null"; weather is requested either way.
                    if ((currentRoute.getPolyLine() != null) && !currentRoute.getPolyLine().isEmpty() && !("null".equalsIgnoreCase(currentRoute.getPolyLine()))) {
                        processAndDrawRoute(currentRoute, true);
                    }

                    // The zoom is truncated to a whole number, e.g. 11.7 becomes "11".
                    String zoom = String.valueOf((int) googleMap.getCameraPosition().zoom);
                    googleMap.getProjection().getVisibleRegion();

                    // The weather area is a fixed pair of corners, independent of the route and
                    // the visible map region.
                    LatLng sw = new LatLng(43.878957, -9.973089);
                    LatLng ne = new LatLng(35.085005, 4.307686);
                    String from = LocationTransformer.latLngToCoordsString(sw);
                    String to = LocationTransformer.latLngToCoordsString(ne);

                    doGetWeatherPoisCommunication(from, to, zoom);
                }
            });
        }
    }

    /**
     * PerformServer communication to get the weather information to render the pois.
     *
     * @param from first corner of the area, as coordinates string
     * @param to   opposite corner of the area, as coordinates string
     * @param zoom current zoom of the map
     */
    private void doGetWeatherPoisCommunication(String from, String to, String zoom) {
        // Cancels an earlier weather call still in flight, as the route request does.
        if (from != null && to != null) {
            if ((weatherCall != null) && weatherCall.isExecuted()) {
                weatherCall.cancel();
            }

            MapsAPI service = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
            weatherCall = service.getTiempoRuta(session.getLanguage(), from, to, zoom);

            weatherCall.enqueue(new BaseCallback<List<MapWeatherPoi>>(this) {
                @Override
                public void fail(Call<List<MapWeatherPoi>> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_serverconexproblem), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(Call<List<MapWeatherPoi>> call, Response<List<MapWeatherPoi>> response) {
                    // A null body leaves the map without weather markers.
                    if (response.body() == null) {
                        return;
                    }

                    List<MapWeatherPoi> weatherPoiList = response.body();
                    String message = "Condiciones meteorológicas recuperadas: " + weatherPoiList;
                    // Weather markers go into weatherPoisMap with the weather icon size, so
                    // onMarkerClick shows their temperatures.
                    processAndDrawPois(new ArrayList<>(weatherPoiList), weatherPoisMap,
                            getResources().getDimension(R.dimen.map_marker_weather_icon_size));
                }
            });
        }
    }
}
