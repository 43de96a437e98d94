/*
 * Drives a full-screen map of points of interest for one service category, chosen by the filter
 * extra, and keeps the markers in step with what the camera shows. When the camera settles,
 * updatePoisinMap turns the camera target and the distance to the visible north-east corner into a
 * search center and radius. updatePois then picks the REST call for the category, and
 * doGetPoisCommunication or doGetPoisCommunicationV3 hands the returned list to updatePoisViews,
 * which replaces the items in the cluster manager. Setup has a fixed order: onMapReady builds the
 * cluster manager and its listeners, and onMapLoaded moves the camera and sets isMapInit;
 * updatePoisinMap sends nothing until that flag is set. Shared fields such as isLoading,
 * num_pois_in_map, poisTypeFilter and the static search center and radius link these steps, while
 * a MotionLayout holds the bottom panels for POI details, a pending wash purchase, weather and an
 * active charge.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.MotionScene;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Tutorial_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments.FragmentActiveRecarga;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseProductsFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseUseStepsInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.ByDMapFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.PendingWashCardFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.ServicesMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.WeatherInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.maps.PoiClusterRenderer;
import com.dalvonex.appmovil.plataformaServicios.maps.ViewBasedAlgorithm;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.ParkingmeterViews;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PromotionalCodeContent;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.tasks.LoadHighwaysTask;
import com.dalvonex.appmovil.plataformaServicios.tasks.LoadPoiInfoTask;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.PromotionClaim;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MapsAroundMeActivity extends BaseMapActivity
        implements ClusterManager.OnClusterItemClickListener, ByDMapFragment.ByDMapTouchListener,
        ClusterManager.OnClusterClickListener, GoogleMap.OnMapClickListener,
        PoiInfoFragment.Listener, com.dalvonex.appmovil.plataformaServicios.maps.ClusterManager.Listener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, PendingWashCardFragment.Listener {

    /**
     * Intent extra holding an address string; onCreate geocodes it into initialPoiLocation, which
     * onMapLoaded uses as the first camera target when present.
     */
    public static final String INITIAL_POI_KEY = "initialPoi";
    /**
     * Request codes tell onActivityResult which launched screen a result belongs to;
     * PARKING_REQUEST_FILTER_CODE is also used by onResume when it reopens the parking date
     * selection.
     */
    public static final int PARKING_REQUEST_FILTER_CODE = 5;
    public static final int PARKING_DATA_FILTER_CODE = 6;
    private static final int ITV_REQUEST_CODE = 1;
    private static final int WASH_REQUEST_CODE = 2;
    private static final int RECARGA_REQUEST_CODE = 3;
    /**
     * Fallback camera target, used when there is neither an initial POI nor a last known location,
     * and by centerMap when currentLocation is null.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(40.4502821, -3.6946887);
    /**
     * Intent extra carrying the category string that selects which endpoint updatePois calls and
     * which controls centerMap shows.
     */
    public static final String POIS_FILTER_KEY = "filtro";
    /**
     * Passed as the last argument of the washes request; the ITV request uses APP_VERSION_KEY_itv.
     */
    private static final String APP_VERSION_KEY = "g11";
    private static final String APP_VERSION_KEY_itv = "g11";
    /**
     * Set to true at the start of updatePois and back to false in updatePoisViews; updatePoisinMap
     * does nothing while it is true, so camera moves do not stack new searches on top of one still
     * running.
     */
    public boolean isLoading;
    public ParkingmeterViews parkingmeterViews;
    /**
     * Timestamps taken when a POI request starts, when its response arrives and when marker
     * loading completes.
     */
    private long poisStartTime;
    private long poisEndTime;
    private long poisImagesEndTime;
    private int height_fragment;
    private int whidth_fragment;
    private PolylineOptions polylinemaps;
    /**
     * Static, so the last search center and radius are kept across instances of this activity.
     * updatePoisinMap rewrites both from the camera. Until it runs, a request goes out with this
     * initial center and a radius of 0.
     */
    private static String POIS_SEARCH_CENTER_COORDINATE = "40.4502821, -3.6946887";
    private static int POIS_SEARCH_DISTANCE = 0;

    /**
     * Charge-point filters: onCreate loads them from the session and processRecargaActivityResult
     * replaces them. They are sent with the charge-point query and shown on the filter buttons.
     */
    private static String conectorsSelection = null;
    private static String potenciaConectorSelected = null;
    /**
     * When true, onResume reopens the parking date selection screen and then resets the flag;
     * onCreate clears it.
     */
    private static boolean onCalendarPkmode = false;

    /**
     * Minimum distance in metres, 2000, that the camera target must move from the last query
     * center before onCameraIdle requests POIs again.
     */
    private final int min_update_meter = 2 * 1000;
    /**
     * True while a camera move started by a user gesture is in progress; it stops
     * onLocationChanged from pulling the camera back to the user, and onCameraIdle clears it.
     */
    private boolean performingUserEvent;
    /**
     * Handles of in-flight requests, kept so a newer request or clearRoute can cancel the previous
     * one.
     */
    private Call poisCall, routeCall, itvHoursCall;
    /**
     * Separate handle for v3 endpoint requests, so cancelling a v3 search does not touch poisCall
     * and the reverse.
     */
    private Call poisCallv3;
    private Location realLocation;
    private AppConfiguration configuration;
    public ByDPoi selectedPoi;
    private ImageView currentLocationImageView, currentCarLocationImageView, searchRouteArrowImageView, searchRouteIconImageView;
    private TextView visiblePoisTextView, searchRouteTitle, searchRouteDescription,recarga_update_info_view;
    private ViewGroup searchRouteLayout, searchRouteLayoutContainer, highwayDiscountsMsgContainer;
    private ViewGroup mapViewPopupLayout;
    private ViewGroup recarga_filter;
    private ViewGroup bt_conector, bt_potencia;
    private Polyline routePolyline;
    private ProgressBar loadingProgressBar, poiInfoLoadingProgressBar;
    private View poiInfoDragView;
    private NestedScrollView poiInfoScrollView;
    public PoiInfoFragment poiInfoFragment;
    public WeatherInfoFragment weatherInfoFragment;
    public PendingWashCardFragment washCardFragment;
    private ServicesMenuFragment servicesMenuFragment;
    /**
     * Created in onMapReady and null before then; every drawn POI marker goes through it.
     */
    private com.dalvonex.appmovil.plataformaServicios.maps.ClusterManager<MapPoi> clusterManager;
    private Vehicle selectedVehicle;
    private Date selectedDay;
    private String selectedHour;
    private ViewGroup itvFilterLayout;
    private Button itvFilterVehicleButton, itvFilterDayButton, itvFilterHourButton;
    /**
     * Number of POIs in the last response. Zero makes onCameraIdle query again on any idle and
     * makes the query paths show the loading view; clearMap resets it.
     */
    private int num_pois_in_map;
    private boolean isclaimpopupshow;
    private MapRoute currentRoute;
    private MCMsgError msgPOIPk;
    /**
     * poisTypeFilter is the active category; poisTypeFilteroll is the category for which
     * notifications were last requested, so they are requested once per category change.
     */
    private String poisTypeFilter;
    private String poisTypeFilteroll;
    /**
     * Camera target at the last query; onCameraIdle measures how far the camera has moved from it.
     */
    private LatLng centerpoint;
    private CallHandler callHandler;
    private MapsAPI mapsAPI;
    private MapsAPI mapsAPIv3;
    private LatLng initialPoiLocation;
    private MotionLayout motionLayout;
    /**
     * Screen-sized clustering algorithm; updatePois turns clustering off for highways and service
     * areas and back on for the other categories.
     */
    private ViewBasedAlgorithm<MapPoi> clusterAlgorithm;
    /**
     * When true, location updates re-center the camera; a one-finger drag, a POI tap or the car
     * button turns it off.
     */
    private boolean trackCurrentLocation;
    /**
     * Number of pointers on the map, kept by onMapTouchEvent; onCameraMove uses it to tell a
     * single-finger pan from a pinch.
     */
    private int touchEventPointNum;
    private static final int RECARGA_REQUEST_CONTROL_CODE = 4;
    private FragmentActiveRecarga fragmentRecarga;
    /**
     * Set in onMapLoaded; updatePoisinMap sends no query before it is true.
     */
    private boolean isMapInit;
    /**
     * lastzoom is the zoom level of the last zoom-triggered refresh; selectzoom is the
     * per-category zoom that centerMap and location tracking use.
     */
    private float lastzoom = 0;
    private float selectzoom = 10;


    /************* Recarga Electrica ***********/



    public FragmentManager frgmanager;
    public FragmentTransaction frgtramsation;
    /**
     * Charge-point filter restricting results to in-app chargers; it is read from the session,
     * saved whenever the switch changes, and sent as a string with the charge-point query.
     */
    private Boolean recargainapp;
    /**
     * True only when an app configuration is cached and it enables payment; the ITV filter bar is
     * shown only when this holds.
     */
    private boolean hasPay;


    /**
     * Reads the persisted charge filters, the cached configuration and the intent extras, then
     * finds the views and wires their listeners. No POIs are requested here; map setup and the
     * first query happen later in onMapReady and onMapLoaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_around_me);

        //PERSONALIZATION PERSITENCIA EN RECARGA
        potenciaConectorSelected  = session.getPotencia();
        TrackableActivity.tolog("POTENCIA PREF MAP " + potenciaConectorSelected);
        conectorsSelection  = session.getConectorsSelection();
        TrackableActivity.tolog("CONECTORS PREF MAP " + conectorsSelection);
        recargainapp = session.getStateRecargainapp();
        TrackableActivity.tolog("RECARGAINAPP PREF MAP "+recargainapp);

        onCalendarPkmode = false;

        num_pois_in_map=0;
        isMapInit = false;
        isclaimpopupshow =false;

        callHandler = CallHandler.getInstance();

        setPromoCode(null);

        currentLocation = DataHolder.getLast_location();

        configuration = cache.getAppConfiguration();

        hasPay = (configuration != null) && configuration.hasBipPayEnabled();

        // An empty or missing address leaves initialPoiLocation null. The category defaults to an
        // empty string when the extra is missing, but poisTypeFilter stays null when the intent
        // carries no extras at all.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String initialPoiAddress = getIntent().getExtras().getString(INITIAL_POI_KEY, "");
            if (initialPoiAddress != null && initialPoiAddress.length() > 0) {
                initialPoiLocation = LocationTransformer.getLocationFromAddress(this, initialPoiAddress);
            } else {
                initialPoiLocation = null;
            }

            poisTypeFilter = getIntent().getExtras().getString(POIS_FILTER_KEY, "");
        }

        currentRoute = null;
        mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        mapsAPIv3=(MapsAPI) RestClient.get(RestClient.RestClientType.MAPS_V3);
        selectedPoi = null;

        motionLayout = (MotionLayout) findViewById(R.id.motion_layout);
        // When the panel finishes collapsing, the fragment collapses its own expandable sections
        // so that their content matches the collapsed layout.
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) { }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                if (currentId == R.id.poi_info_collapsed_constraintSet) {
                    poiInfoFragment.collapseSections();
                }
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) { }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) { }
        });

        mapViewPopupLayout = findViewById(R.id.map_view_popup_layout);

        recarga_filter = findViewById(R.id.recarga_filters);

        bt_conector = recarga_filter.findViewById(R.id.conector_button);
        bt_potencia = recarga_filter.findViewById(R.id.potencia_button);
        recarga_update_info_view = findViewById(R.id.recarga_update_info_view);

        final SwitchCompat switch_inapp = findViewById(R.id.switch_inapp);
        final TextView buttontx_swith_inapp = findViewById(R.id.inapp_buttontx);

        // The switch is set from the stored value before its listener is attached at the next
        // step, so this initial setChecked neither saves the preference again nor starts a query.
        if (recargainapp){
            switch_inapp.setChecked(true);
            TrackableActivity.tolog("PREF MAP PRESwitch State="+recargainapp);
        } else {
            switch_inapp.setChecked(false);
            TrackableActivity.tolog("PREF MAP PRESwitch State="+recargainapp);

        }

        // Each toggle stores the new value in the session and queries charge points again with it.
        switch_inapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                recargainapp = isChecked;
                TrackableActivity.tolog("PREF MAP Switch State="+isChecked);
                saveStateRecargainappFilter(recargainapp);
                updatePois();
            }
        });

        recarga_update_info_view.setVisibility(View.INVISIBLE);
        // Both recharge filter buttons open the same filter screen and differ only in the
        // filterType extra; the choice comes back under RECARGA_REQUEST_CODE and is handled by
        // processRecargaActivityResult.
        bt_conector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("filterType", "conector");

            NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, Recarga_Filter_Activity.class, bundle, false, true, RECARGA_REQUEST_CODE);
        }
        });

        bt_potencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("filterType", "potencia");
                NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, Recarga_Filter_Activity.class, bundle, false, true, RECARGA_REQUEST_CODE);
            }
        });

        itvFilterLayout = findViewById(R.id.itv_filters_layout);
        itvFilterVehicleButton = itvFilterLayout.findViewById(R.id.vehicle_button);
        itvFilterDayButton = itvFilterLayout.findViewById(R.id.day_button);
        itvFilterHourButton = itvFilterLayout.findViewById(R.id.hour_button);

        // Day and hour stay disabled until processItvActivityResult receives values for them.
        itvFilterDayButton.setEnabled(false);
        itvFilterHourButton.setEnabled(false);

        updateViewVisibility(itvFilterLayout, HomeMenuHandler.ITV.equalsIgnoreCase(poisTypeFilter) && hasPay);

        // The argument is the step at which the ITV filter screen opens: 0 for vehicle, 1 for day,
        // 2 for hour.
        itvFilterVehicleButton.setOnClickListener(view -> startItvFilterActivity(0));
        itvFilterDayButton.setOnClickListener(view -> startItvFilterActivity(1));
        itvFilterHourButton.setOnClickListener(view -> startItvFilterActivity(2));

        searchRouteLayoutContainer = findViewById(R.id.search_route_layout_container);
        searchRouteLayout = searchRouteLayoutContainer.findViewById(R.id.search_route_layout);

        searchRouteTitle = searchRouteLayout.findViewById(R.id.title_textView);
        searchRouteDescription = searchRouteLayout.findViewById(R.id.description_textView);

        searchRouteArrowImageView = searchRouteLayout.findViewById(R.id.imageView);
        searchRouteIconImageView = searchRouteLayout.findViewById(R.id.icon_imageView);

        searchRouteLayout.setOnClickListener(new app.listeners.MapsRouteNavigationListener(this));

        initializeSearchRouteLayout();

        highwayDiscountsMsgContainer = findViewById(R.id.highway_discounts_msg);


        currentLocationImageView = findViewById(R.id.current_location_imageView);

        // Turns tracking back on and centers on the user. Below zoom 12 it jumps to 15, otherwise
        // it keeps the zoom: at zoom 10 the camera goes to 15, at zoom 14 it stays at 14. With no
        // map or no known location it asks for one instead. For washes it also refreshes visible
        // weather without forcing a reload.
        currentLocationImageView.setOnClickListener(view -> {
            setTrackCurrentLocation(true);

            if (googleMap != null && BaseActivity.currentLocation!=null) {
                if(googleMap.getCameraPosition().zoom<12f)
                     animateCamera(BaseActivity.currentLocation,15f);
                else
                    animateCamera(BaseActivity.currentLocation,googleMap.getCameraPosition().zoom);
            } else {
                requestCurrentLocation(true);
            }

            if(HomeMenuHandler.LAVADOS.equalsIgnoreCase(poisTypeFilter) && weatherInfoFragment != null && weatherInfoFragment.getVisibility())
                doLoadWeatherFragmentContent(false);

        });

        currentCarLocationImageView = findViewById(R.id.current_car_location_imageView);
        currentCarLocationImageView.setImageTintList(personalizacion.getStatelist(personalizacion.getMapas_Coloriconomicoche()));

        // Only acts when a car location is stored; tracking is turned off first so the next
        // location update does not pull the camera away from the car.
        currentCarLocationImageView.setOnClickListener(view -> {
            if (persistentData.getCarLocation() != null) {
                setTrackCurrentLocation(false);
                animateCamera(persistentData.getCarLocation().getCoordinates(), 15f);
            }
        });

        poiInfoDragView = findViewById(R.id.poi_info_layout_drag_view);
        poiInfoScrollView = findViewById(R.id.poi_info_scrollView);

        poiInfoLoadingProgressBar = findViewById(R.id.poi_info_loading_progressBar);
        updateViewVisibility(poiInfoLoadingProgressBar, false);

        poiInfoFragment = (PoiInfoFragment) getSupportFragmentManager().findFragmentById(R.id.poi_info_fragment);
        if(poiInfoFragment!=null)
            poiInfoFragment.clearContent();

        visiblePoisTextView = findViewById(R.id.visible_pois_layout);
        updateViewVisibility(visiblePoisTextView, false);

        loadingProgressBar = findViewById(R.id.loading_progressBar);

        // A category from the intent means a query will follow, so the spinner is shown at once.
        if (poisTypeFilter != null && !poisTypeFilter.isEmpty())
            showLoadingView(true);

        weatherInfoFragment = (WeatherInfoFragment) getSupportFragmentManager().findFragmentById(R.id.weather_info_fragment);

        servicesMenuFragment = (ServicesMenuFragment) getSupportFragmentManager().findFragmentById(R.id.services_menu_fragment);

        if (servicesMenuFragment != null) {
            servicesMenuFragment.selectItem(poisTypeFilter);
        }

        touchEventPointNum = 0;
        performingUserEvent = false;

        parkingmeterViews = new ParkingmeterViews(this);
        parkingmeterViews.notShow();

        // Lets onMapTouchEvent count pointers; this works only when the map fragment is a
        // ByDMapFragment.
        if(mapFragment instanceof ByDMapFragment)
            ((ByDMapFragment) mapFragment).setMapTouchListener(this);



        // Runs last because setTrackCurrentLocation returns without effect until
        // currentLocationImageView has been found.
        setTrackCurrentLocation(true);
    }

    @Override
    public Client getClient() {
        return cache.getClient();
    }

    /**
     * Starts the wash purchase flow for a POI. Restricted users are stopped first. A wash point
     * within range is checked for a payment method and for unpaid debt before the products screen
     * opens with proximity true. Any other POI, including a wash point out of range or without
     * coordinates, opens the products screen with proximity false.
     */
    @Override
    public void purchaseWash(ByDPoi poi) {
        TrackableActivity.tolog("purchaseWash inicio");

        if (NavigationHandler.interceptDoraOrLiteRestrictedActivitiesWash(this, WashPurchaseProductsFilterActivity.class)) {
            return;
        }

        if ((poi instanceof ByDPoiWash) && isInDistanceToWashPoint((ByDPoiWash) poi)) {
            // A missing client or payment method shows the payment-method dialog; a client with
            // unpaid debt shows the generic unpaid dialog.
            if (cache.getClient() == null || cache.getClient().getMedioPago() == null) {
                showErrorDialog(true);
            } else if (cache.getClient() == null || cache.getClient().getImpagado()) {
                showErrorDialog(false);
            } else {
                Gson json = new Gson();
                String pojo = json.toJson(poi);

                if (pojo != null) {
                    TrackableActivity.tolog(" conversion a string  Gson().toJson poi");
                }
                Bundle bundle = new Bundle();
                bundle.putString(WashPurchaseProductsFilterActivity.POI_KEY, json.toJson(poi));
                bundle.putBoolean(WashPurchaseProductsFilterActivity.POI_PROXIMITY, true);
                NavigationHandler.startActivityAnimated(this, WashPurchaseProductsFilterActivity.class, bundle);
            }
        } else {
            TrackableActivity.tolog("poi not in distance");
            Gson json = new Gson();
            Bundle bundle = new Bundle();
            bundle.putString(WashPurchaseProductsFilterActivity.POI_KEY, json.toJson(poi));
            bundle.putBoolean(WashPurchaseProductsFilterActivity.POI_PROXIMITY, false);
            NavigationHandler.startActivityAnimated(this, WashPurchaseProductsFilterActivity.class, bundle);
        }
    }

    /**
     * The flag picks both the message and where confirming leads: true goes to the payment methods
     * screen, false goes to the main menu.
     */
    private void showErrorDialog(boolean isBipPayError) {
        boolean finalIsBipPayError = isBipPayError;

        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();

                if(finalIsBipPayError)
                {
                    NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, MyPaymentMethodsActivity.class, null, false, true, 1234);
                }
                else {
                    NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, MenuActivity.class, true);
                }
            }

            @Override
            public void onCancelClick() { }
        };

        if(isBipPayError)
        {
            dialog.setMessages(getString(R.string.bip_pay_no_payment_method_error_message), getString(R.string.accept), null);
        }
        else {
            dialog.setMessages(getString(R.string.unpaid_user_generic_error_message), getString(R.string.accept), null);
        }
        dialog.show();
    }

    /**
     * Builds the ITV search request for the current vehicle, day and hour filters. Filters that
     * are unset are sent as null, so the endpoint receives only center and distance.
     */
    private Call buildITVCall(int distance, String centerCoordinate) {
        String logMessage = "Obteniendo los pois cercanos a la ubicación -> " + centerCoordinate + " - Distancia: " + distance + " - selectedVehicle: " + selectedVehicle + " - selectedDay: " + selectedDay + " - SelectedHour: " + selectedHour;

        if (poisCall != null && poisCall.isExecuted()) {
            poisCall.cancel();
        }

        String startDate = null;
        String endDate = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'");

        if (selectedDay != null && selectedHour != null) {
            // selectedHour is a range such as "09:00 - 11:00"; the date pattern ends in a literal
            // T, so on day D this yields D+"T09:00:00Z" to D+"T11:00:00Z".
            String hours[] = selectedHour.split(" - ");

            startDate = dateFormatter.format(selectedDay) + hours[0] + ":00Z";
            endDate = dateFormatter.format(selectedDay) + hours[1] + ":00Z";
        }

        String vehicleType = null;
        String vehicleFuelType = null;

        if (selectedVehicle != null) {
            vehicleType = selectedVehicle.getType();
            vehicleFuelType = selectedVehicle.getFuelType();
        }

        return ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS)).getItvs(session.getLanguage(), centerCoordinate, distance, startDate, endDate, vehicleType, vehicleFuelType, "ALL",APP_VERSION_KEY_itv);
    }

    /**
     * Cancels any earlier poisCall, clears markers for every category except parkings, registers
     * the call with callHandler and enqueues it.
     */
    private void doGetPoisCommunication(Call<?> poisCall) {
        if (this.poisCall != null) {
            this.poisCall.cancel();
        }


        // Parking markers stay on the map until the new list arrives, so the parking map does not
        // go blank while a query runs.
        if(!poisTypeFilter.contentEquals(HomeMenuHandler.PARKINGS))
        {
            clusterManager.clearItems();
        }

        poisStartTime=System.currentTimeMillis();

        this.poisCall = poisCall;
        callHandler.startCall(this.poisCall);

        // A null response.body() leaves the map as it was. A server error draws an empty list, which
        // clears the markers.
        this.poisCall.enqueue(new BaseCallback<List<ByDPoi>>(this) {
            @Override
            public void success(Call<List<ByDPoi>> service, Response<List<ByDPoi>> response) {
                poisEndTime=System.currentTimeMillis();

                if (response.body() == null)
                    return;


                MapsAroundMeActivity.this.tolog("LLAMADA POIS "+response.toString());

                updatePoisViews(response.body(), poisTypeFilter);
            }

            @Override
            public void fail(Call<List<ByDPoi>> service, Throwable t) {
                service.toString();
            }

            @Override
            public void informError(int error, String errorMessage) {
                super.informError(error, errorMessage);
                updatePoisViews(new ArrayList<ByDPoi>(), poisTypeFilter);
            }
        });
    }
    /**
     * Same flow as doGetPoisCommunication for the v3 endpoints, but with its own call handle.
     * Markers are not cleared when the request starts. The loading view is shown only when the map
     * is empty or the category is parkings.
     */
    private void doGetPoisCommunicationV3(Call<?> poisCall) {
        if (this.poisCallv3 != null) {
            this.poisCallv3.cancel();
        }

        if(num_pois_in_map == 0 || poisTypeFilter.contentEquals(HomeMenuHandler.PARKINGS))
        {
            showLoadingView(true);
        }
        poisStartTime=System.currentTimeMillis();

        this.poisCallv3 = poisCall;
        callHandler.startCall(this.poisCallv3);
        tolog("LLAMADA POIS POIS RECARGA V3 startCall");

        this.poisCallv3.enqueue(new BaseCallback<List<ByDPoi>>(this) {
            @Override
            public void success(Call<List<ByDPoi>> service, Response<List<ByDPoi>> response) {
                poisEndTime=System.currentTimeMillis();
                tolog("LLAMADA POIS POIS RECARGA V3"+response.toString());

                int servicev3_code = response.raw().code();
                 // A null response.body() is treated as zero results and clears the markers.
                 if (response.body() != null)
                    {
                        TrackableActivity.tolog("LLAMADA POIS  V3 RESPONSE body \n" + response.body());

                        List<ByDPoi> pois=response.body();
                        tolog("LLAMADA POIS  V3 RESPONSE lista size   "+pois.size());

                        updatePoisViews(response.body(), poisTypeFilter);
                        return;
                    }
                else
                {
                    tolog("LLAMADA POIS  V3 RESPONSE body null"+response.toString());
                    updatePoisViews(new ArrayList<ByDPoi>(), poisTypeFilter);
                    return;
                }
            }

            @Override
            public void fail(Call<List<ByDPoi>> service, Throwable t) {
                tolog("POIS RECARGA V3 FAIL "+t);

                service.toString();
            }

            @Override
            public void informError(int error, String errorMessage) {
                super.informError(error, errorMessage);
                TrackableActivity.tolog("POIS RECARGA V3 INFO ERROR  " + errorMessage);

                updatePoisViews(new ArrayList<ByDPoi>(), poisTypeFilter);
            }
        });
    }


    /**
     * For washes, asks first whether the user has a pending wash purchase. If one comes back, only
     * its card is shown and the wash POI request passed in is never sent. Otherwise weather is
     * shown and that request is sent through doGetPoisCommunication.
     */
    private void doGetWashPurchaseCommunication(Call<?> callback) {
        showLoadingView(true);

        Call<PurchaseWash> call = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS_V3)).getPendingPurchaseWash(session.getToken(), session.getLanguage());
        callHandler.startCall(call);

        call.enqueue(new BaseCallback<PurchaseWash>(MapsAroundMeActivity.this) {
            @Override
            public void success(Call<PurchaseWash> service, Response<PurchaseWash> response) {
                // A pending purchase needs a successful response with no error body and a non-null
                // body; anything else counts as no pending purchase.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    TrackableActivity.tolog("wash pending response data body" + response.body());
                    updateWashCardFragment(response.body());
                    showLoadingView(false);
                    return;
                }
                TrackableActivity.tolog("wash pending response data body b");
                doLoadWeatherFragmentContent(true);
                doGetPoisCommunication(callback);
            }

            @Override
            public void fail(Call<PurchaseWash> service, Throwable t) {
                TrackableActivity.tolog("FALLO doGetWashPurchaseCommunication");

            }
        });
    }

    private void doLoadWeatherFragmentContent(boolean canReloadData) {
        if (weatherInfoFragment != null) {
            weatherInfoFragment.loadWeatherInfo(DataHolder.getLast_location(), canReloadData);
            updateWeatherFragmentVisibility(true);
        }
    }


    /**
     * Sends the new vehicle for the pending wash. On success it sets the vehicle on the card's
     * existing content and rebuilds the card; on failure it only stops the card's spinner.
     */
    private void doUpdateWashVehicleCommunication(Vehicle vehicle) {
        updateWashCardFragmentLoading(true);

        Call<ResponseBody> call = mapsAPI.modifyPurchaseWashVehicle(session.getToken(), session.getLanguage(), vehicle.getId());
        callHandler.startCall(call);

        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> service, Response<ResponseBody> response) {
                updateWashCardFragmentLoading(false);

                if (response.errorBody() == null && response.isSuccessful()) {
                    if (washCardFragment != null && washCardFragment.getContent() != null) {
                        PurchaseWash item = washCardFragment.getContent();

                        item.setVehicle(vehicle);
                        updateWashCardFragment(item);
                    }
                }
            }

            @Override
            public void fail(Call<ResponseBody> service, Throwable t) {
                updateWashCardFragmentLoading(false);
            }
        });
    }

    /**
     * Checks whether the user is close enough to buy at a wash point. A maxDistance of 0 means no
     * limit. At 150 m, a maxDistance of 200 gives true and a maxDistance of 100 gives false.
     * Missing coordinates or no known location give false.
     */
    public boolean isInDistanceToWashPoint(ByDPoiWash poi) {
        if (poi != null && poi.getLatitude() != null && poi.getLongitude() != null && currentLocation != null) {
            float[] distanceResults = new float[1];

            // The POI coordinates are strings, converted with Double.valueOf;
            // Location.distanceBetween writes the distance in metres into the first array slot.
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, Double.valueOf(poi.getLatitude()), Double.valueOf(poi.getLongitude()), distanceResults);

            return poi.getMaxDistance() == 0 || distanceResults[0] < poi.getMaxDistance();
        }

        return false;
    }

    /**
     * A non-null purchase replaces the popup container's content with a new card, shows the
     * container and turns map gestures off. Null removes any existing card, hides the container
     * and turns gestures back on.
     */
    private void updateWashCardFragment(PurchaseWash purchaseWash) {
        if (purchaseWash != null) {
            washCardFragment = new PendingWashCardFragment();
            washCardFragment.setContent(purchaseWash);

            updateViewVisibility(mapViewPopupLayout, true);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            int containerId = mapViewPopupLayout.getId();
            // FragmentTransaction.replace needs a container with a real view id, so an id of 0
            // fails here rather than inside the transaction.
            if (containerId == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            ft.replace(containerId, washCardFragment, "PendingWashCardFragment");
            // Allowing state loss lets the card be added from a network callback that may arrive
            // after the activity has saved its state.
            ft.commitAllowingStateLoss();

            updateGoogleMapEvents(false);
        } else {
            if (washCardFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(washCardFragment);
                ft.commit();
            }

            washCardFragment = null;

            updateViewVisibility(mapViewPopupLayout, false);
            updateGoogleMapEvents(true);
        }
    }

    private void updateWashCardFragmentLoading(boolean showLoading) {
        if (washCardFragment != null) {
            washCardFragment.setLoadingViews(showLoading);
        }
    }

    private void updateWeatherFragmentVisibility(boolean visible) {
        if (weatherInfoFragment != null) {
            weatherInfoFragment.setVisibility(visible);
        }

        updateViewVisibility(R.id.weather_info_fragment_container, visible);
    }

    /**
     * Persists the in-app charger filter so that the next onCreate restores the switch from the
     * session.
     */
    private void saveStateRecargainappFilter(Boolean recargainapp) {
        TrackableActivity.tolog("RECARGAINAPP PREF MAP save"+this.recargainapp);
        session.saveStateRecargainapp(recargainapp);
    }
    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MapsAroundMeActivity_trackingName);
    }

    /**
     * Builds the cluster manager with a screen-sized algorithm and the POI renderer, and makes
     * this activity handle cluster and item clicks. Camera idle and marker click events from the
     * map are routed to the cluster manager, not to this activity directly.
     */
    @Override
    public void onMapReady(GoogleMap googleMapVAr) {
        super.onMapReady(googleMapVAr);
        TrackableActivity.tolog(" mapa MapsAroundMeActivity onMapReady zoom "+mapZoom);

        clusterManager = new com.dalvonex.appmovil.plataformaServicios.maps.ClusterManager<>(this, googleMapVAr);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The algorithm is sized in physical screen pixels taken from the default display metrics.
        clusterAlgorithm = new ViewBasedAlgorithm<MapPoi>(metrics.widthPixels, metrics.heightPixels);
        clusterManager.setAlgorithm(clusterAlgorithm);

        clusterManager.setRenderer(new PoiClusterRenderer(this, googleMapVAr, clusterManager));
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.getRenderer().setOnClusterClickListener(this);

        googleMapVAr.setOnMapClickListener(this);
        googleMapVAr.setOnCameraMoveListener(this);
        googleMapVAr.setOnCameraMoveStartedListener(this);
        googleMapVAr.setOnCameraIdleListener(clusterManager);
        googleMapVAr.setOnMarkerClickListener(clusterManager);
    }


    /**
     * Picks the first camera target: the intent POI, then the last known location, then
     * DEFAULT_LOCATION, each at zoom 12. centerMap then applies the category zoom and controls.
     * isMapInit is set last, so updatePoisinMap may query only from here on.
     */
    @Override
    public void onMapLoaded() {
        TrackableActivity.tolog(" mapa MapsAroundMeActivity onMapLoaded zoom"+mapZoom);

        if (initialPoiLocation != null)
            {
            animateCamera(initialPoiLocation, 12F);
            }
        else if(  DataHolder.getLast_location() != null)
            animateCamera(DataHolder.getLast_location(), 12F);
        else
            {
                animateCamera(DEFAULT_LOCATION, 12F);
            }

        centerMap();
        isMapInit = true;

    }

    /**
     * Stores every fix as the shared last location. The first fix after creation or after clearMap
     * re-centers the map for the category. The camera follows the user only while tracking is on
     * and no gesture is in progress, using the category zoom once a camera position exists.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        if(realLocation==null){
            realLocation= location;
            centerMap();
        }

        try {
            DataHolder.setLast_location(new LatLng(location.getLatitude(), location.getLongitude()));
        } catch (Exception e) {

        }

        BaseActivity.currentLocation = DataHolder.getLast_location();

            if (trackCurrentLocation && !performingUserEvent && location != null) {
                if (googleMap != null && googleMap.getCameraPosition() !=null) {
                   animateCamera(new LatLng(location.getLatitude(), location.getLongitude()),selectzoom);
                } else {
                    animateCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }


    }

    /**
     * Tapping empty map drops any route and closes the POI panel; for washes the weather panel
     * comes back unless the loading spinner is showing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        clearRoute();
        updatePoiInfoLayout(null);

        if (HomeMenuHandler.LAVADOS.equalsIgnoreCase(poisTypeFilter)) {
            if (loadingProgressBar == null || loadingProgressBar.getVisibility() != View.VISIBLE)
                updateWeatherFragmentVisibility(true);
        }
    }

    /**
     * Opens the details panel for the tapped POI, stops location tracking and hides weather for
     * washes. Returning false lets the click continue to the library's default marker handling.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem item) {
        setTrackCurrentLocation(false);
        clearRoute();
        updatePoiInfoLayout((ByDPoi) item);

        if (HomeMenuHandler.LAVADOS.equalsIgnoreCase(poisTypeFilter))
            updateWeatherFragmentVisibility(false);

        return false;
    }

    /**
     * Only logs the cluster; returning true consumes the click, so tapping a cluster neither zooms
     * nor opens a panel.
     */
    @Override
    public boolean onClusterClick(Cluster cluster) {
        TrackableActivity.tolog(" MAPA onClusterClick " + cluster.toString());
        TrackableActivity.tolog(" MAPA onClusterClick items size " + cluster.getItems().size());

        LatLng pos = cluster.getPosition();
        TrackableActivity.tolog(" MAPA onClusterClick items" + cluster.getItems().toString());

        return true;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only moves started by a gesture count as user events; moves started by the app or the
        // API reset the flag to false.
        performingUserEvent = (reason == REASON_GESTURE);
    }

    /**
     * A zoom change updates the "zoom in to see POIs" hint. A pan with exactly one finger turns
     * tracking off; a two-finger pinch leaves it on.
     */
    @Override
    public void onCameraMove() {

          if (mapZoom != googleMap.getCameraPosition().zoom) {
            mapZoom = googleMap.getCameraPosition().zoom;
            updateShowPoisBasedOnZoom();
        }

        if (touchEventPointNum == 1 && performingUserEvent)
            setTrackCurrentLocation(false);


    }

    /**
     * Queries again when the zoom changed and is between 4 and 12, when the center moved more than
     * min_update_meter, or when the map holds no POIs. Settling at zoom 13 does not count as a
     * zoom change, and lastzoom is updated only inside that range; a 2500 m pan triggers a query,
     * a 1500 m pan does not.
     */
    @Override
    public void onCameraIdle() {
        TrackableActivity.tolog("MAPA onCameraIdle() ");

        performingUserEvent = false;

        boolean zoombool =false;
        boolean centrosbool =false;

        if (mapZoom != lastzoom && mapZoom >= 4 && mapZoom <= 12) {
            zoombool=true;
            lastzoom=mapZoom;
            TrackableActivity.tolog("MAPA CAMBIO DE ZOOM "+mapZoom);
        }

        if(centerpoint != null && googleMap!=null) {
            int distancia = getDistancia(centerpoint, googleMap.getCameraPosition().target);
            if (distancia > min_update_meter) {
                TrackableActivity.tolog("MAPA CAMBIO DE centro " + distancia);
                centrosbool=true;
            }
        }

        if(zoombool || centrosbool || (num_pois_in_map==0))
            updatePoisinMap();

    }


    /**
     * Both overloads do nothing for a null view, or before motionLayout exists.
     */
    public void updateViewVisibility(View view, final boolean isVisible) {
        if (view != null) {
            updateViewVisibility(view.getId(), isVisible);
        }
    }

    /**
     * Writes the visibility into every constraint set of the MotionLayout, because the active set
     * decides visibility and a change made only to the view would be lost on the next state
     * change. Hidden views become GONE, not INVISIBLE.
     */
    public void updateViewVisibility(@IdRes int viewId, final boolean isVisible) {
        if (motionLayout == null) {
            return;
        }

        for (int constraintSetId : motionLayout.getConstraintSetIds()) {
            ConstraintSet constraintSet = motionLayout.getConstraintSet(constraintSetId);
            final int visibility = isVisible ? ConstraintSet.VISIBLE : ConstraintSet.GONE;
            constraintSet.setVisibility(viewId, visibility);
            motionLayout.setConstraintSet(constraintSet);
        }

        motionLayout.requestLayout();
    }

    /**
     * Turns the panel drag on or off: the scroll view's enabled state and the collapse_to_expanded
     * transition. updatePois turns it off for every query, and only the service area category
     * turns it back on.
     */
    public void enablePoiInfoLayoutSwipe(boolean enabled) {
        if (poiInfoScrollView != null) {
            poiInfoScrollView.setEnabled(enabled);
        }

        if (motionLayout != null) {
            Iterator<MotionScene.Transition> iterator = motionLayout.getDefinedTransitions().iterator ();
            MotionScene.Transition transition = null;

            while (iterator.hasNext()) {
                MotionScene.Transition item = iterator.next();

                if (item.getId() == R.id.collapse_to_expanded) {
                    transition = item;
                    break;
                }
            }

            if (transition != null) {
                transition.setEnabled(enabled);
            }

        }
    }



    /**
     * Passes the current vehicle, day and hour so the filter screen opens prefilled; the choice
     * returns under ITV_REQUEST_CODE.
     */
    private void startItvFilterActivity(int initialStep) {
        Bundle bundle = new Bundle();
        bundle.putInt(ItvFilterActivity.INITIAL_STEP, initialStep);
        bundle.putString(ItvFilterActivity.HOUR_KEY, selectedHour);
        bundle.putSerializable(ItvFilterActivity.DAY_KEY, selectedDay);
        bundle.putString(ItvFilterActivity.VEHICLE_KEY, selectedVehicle != null ? new Gson().toJson(selectedVehicle) : null);
        NavigationHandler.startActivityAnimated(this, ItvFilterActivity.class, bundle, false, true, ITV_REQUEST_CODE);
    }

    /**
     * Opens the ITV filter screen for the selected POI only, with no prefilled filters.
     */
    private void startItvFilterActivityForPoi() {
        Bundle bundle = new Bundle();
        bundle.putString(ItvFilterActivity.POI_KEY, selectedPoi != null ? new Gson().toJson(selectedPoi) : null);
        NavigationHandler.startActivityAnimated(this, ItvFilterActivity.class, bundle, false, false, ITV_REQUEST_CODE);
    }

    /**
     * Only RESULT_OK results are routed by request code. The one cancel that is handled comes from
     * the wash vehicle picker, and it stops the card spinner that
     * onBottomSideItem2ActionButtonClick started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tolog("MAPS ON ACTIVITY RESULT "+requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ITV_REQUEST_CODE:
                    processItvActivityResult(data);
                    break;
                case WASH_REQUEST_CODE:
                    processWashActivityResult(data);
                    break;
                case RECARGA_REQUEST_CODE:
                    processRecargaActivityResult(data);
                    break;
                case RECARGA_REQUEST_CONTROL_CODE:
                    tolog("MAPS ON ACTIVITY RESULT RECARGA_REQUEST_CONTROL_CODE");
                    updatePois();
                    break;
                case PARKING_REQUEST_FILTER_CODE:
                    processFilterParkingResult(data);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == WASH_REQUEST_CODE) {
            updateWashCardFragmentLoading(false);
        }
    }

    /**
     * Turns the parking date result into in and out dates for the parking views. A missing key
     * falls back to -1, a date one millisecond before the epoch.
     */
    private void processFilterParkingResult(Intent data)
    {
        tolog(" MAPA parking filter result ");
        if(data==null || data.getExtras() ==null)
            return;

        Bundle bundle=data.getExtras();

        Date in ;
        Date out ;

        in = new Date();
        out = new Date();

        in.setTime(bundle.getLong("datein",-1));
        out.setTime(bundle.getLong("dateout",-1));

        tolog(" MAPA parking filter result in "+in);
        tolog(" MAPA parking filter result out "+out);

        parkingmeterViews.setDatesFilter(in,out);
    }


    /**
     * Copies the ITV filters from the result and updates the three buttons, each enabled only once
     * it holds a value. The map is cleared and queried again only when vehicle, day and hour are
     * all set.
     */
    private void processItvActivityResult(Intent data) {
        if (data != null && (data.getExtras() != null)) {
            Bundle extras = data.getExtras();

            // A result without the vehicle key clears the selected vehicle.
            selectedVehicle = extras.containsKey(ItvFilterActivity.VEHICLE_KEY) ? new Gson().fromJson(extras.getString(ItvFilterActivity.VEHICLE_KEY), Vehicle.class) : null;
            selectedDay = (Date) extras.getSerializable(ItvFilterActivity.DAY_KEY);
            selectedHour = extras.getString(ItvFilterActivity.HOUR_KEY);
        }

        SimpleDateFormat filtersDateFormatter = new SimpleDateFormat("dd.MM.yy");
        itvFilterVehicleButton.setText(selectedVehicle != null ? selectedVehicle.getRegistration() : getString(R.string.vehicle));
        itvFilterVehicleButton.setEnabled(selectedVehicle != null);
        itvFilterDayButton.setText(selectedDay != null ? filtersDateFormatter.format(selectedDay) : getString(R.string.day));
        itvFilterDayButton.setEnabled(selectedDay != null);
        itvFilterHourButton.setText(selectedHour != null ? selectedHour : getString(R.string.hour));
        itvFilterHourButton.setEnabled(selectedHour != null);

        if (selectedVehicle != null && selectedDay != null && selectedHour != null)
            updatePois(poisTypeFilter, true);
    }

    /**
     * Takes the power and connector filters from the result, updates the button labels, shows the
     * "filters updated" view and queries again.
     */
    private void processRecargaActivityResult(Intent data) {
        tolog(" MAPA recarga result ");
        if(data==null || data.getExtras() ==null)
            return;

        Bundle bundle=data.getExtras();

        // getDouble returns 0.0 when the key is missing, so power becomes "0.0".
        // updatePersistentValues shows the default label for it because its integer value is 0;
        // 22.0 becomes "22.0" and is shown as "> 22 kW".
        potenciaConectorSelected= ((Double) bundle.getDouble("potencia")).toString();
        conectorsSelection= bundle.getString("conectorsSelection","");

        tolog("MAPA POTENCIA RECIBIDA "+potenciaConectorSelected);
         TrackableActivity.tolog("MAPA CONECTORS RECIBIDOS " + conectorsSelection);

        updatePersistentValues(true);
        showLoadingView(true);
        updatePois();
    }

    /**
     * Refreshes the recharge filter button labels from the current selections. The flag also shows
     * the short-lived "filters updated" view.
     */
    private void updatePersistentValues(boolean showInfoView) {
        if (recarga_filter != null) {
            if (bt_potencia != null) {
                TextView potenciaTextView = bt_potencia.findViewById(R.id.potencia_buttontx);

                if (potenciaConectorSelected != null && !potenciaConectorSelected.isEmpty()) {
                    Double potencia = Double.valueOf(potenciaConectorSelected);

                    if (potencia.intValue() > 0)
                        potenciaTextView.setText("> " + potencia.intValue() + " kW");
                    else
                        potenciaTextView.setText(getString(R.string.filter_potencia));
                } else {
                    potenciaTextView.setText(getString(R.string.filter_potencia));
                }
            }

            if (bt_conector != null) {
                TextView conectorTextView = bt_conector.findViewById(R.id.conector_buttontx);

                if (conectorsSelection != null && !conectorsSelection.isEmpty()) {
                    // Connectors are separated by semicolons: "A;B;C" gives "3 selec.". A string
                    // of only separators such as ";;" splits to zero parts and falls back to the
                    // default label.
                    String[] conectors = conectorsSelection.split(";");
                    int numConectors = conectors.length;
                    TrackableActivity.tolog("MAPA Preferers number " + numConectors);

                    if (numConectors > 0)
                        conectorTextView.setText("" + conectors.length + " selec.");
                    else
                        conectorTextView.setText(getString(R.string.filter_conector));
                } else {
                    conectorTextView.setText(getString(R.string.filter_conector));
                }
            }
        }

        if (showInfoView)
            showInfoRecargaUpdateView(true);
    }

    /**
     * Sends a screen-tracking event and asks for notifications for the active category at the last
     * query center. It does nothing before a center exists or for categories not listed.
     */
    private void getnotifications(){

        if(centerpoint != null) {
            TrackableActivity.tolog("getnotification " + poisTypeFilter);

            String poscenter=((String.valueOf(centerpoint.latitude)) + "," + (String.valueOf(centerpoint.longitude))) ;

            TrackableActivity.tolog("getnotification position" + poscenter);

            String alias=(poisTypeFilter != null ? poisTypeFilter.toLowerCase() : "");

            switch (alias) {
                case HomeMenuHandler.GASOLINERAS:
                    mocaTrackScreen("bd_screen_mapa_gasolineras",MapsAroundMeActivity.this);
                    getNotificationsToScren("20",poscenter);
                    break;
                case HomeMenuHandler.GASINERAS:
                    mocaTrackScreen("bd_screen_mapa_gasineras",MapsAroundMeActivity.this);
                    getNotificationsToScren("29",poscenter);
                    break;
                case HomeMenuHandler.LAVADOS:
                    mocaTrackScreen("bd_screen_mapa_lavados",MapsAroundMeActivity.this);
                    getNotificationsToScren("27",poscenter);
                    break;
                case HomeMenuHandler.PARKINGS:
                    mocaTrackScreen("bd_screen_mapa_parkings",MapsAroundMeActivity.this);
                    getNotificationsToScren("19",poscenter);
                    break;
                case HomeMenuHandler.ITV:
                    mocaTrackScreen("bd_screen_mapa_itvs",MapsAroundMeActivity.this);
                    getNotificationsToScren("14",poscenter);
                    break;
                case HomeMenuHandler.AUTOPISTAS:
                    mocaTrackScreen("bd_screen_mapa_autopistas",MapsAroundMeActivity.this);
                    getNotificationsToScren("26",poscenter);
                    break;
                case HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA:
                    mocaTrackScreen("bd_screen_mapa_electricos",MapsAroundMeActivity.this);
                    getNotificationsToScren("21",poscenter);
                    break;
                case HomeMenuHandler.AREAS_SERVICIO:
                    mocaTrackScreen("bd_screen_mapa_areas_servicio",MapsAroundMeActivity.this);
                    getNotificationsToScren("31",poscenter);
                    break;
            }
        }

    }

    /**
     * After the notification screen closes, highways and parkings move on to the promotion check
     * in getClain.
     */
    @Override
    public void OnNotificationMapClosed() {
        TrackableActivity.tolog("ON NOTIFICATION SCREEN CLOSED ");

        switch (poisTypeFilter != null ? poisTypeFilter.toLowerCase() : "") {
            case HomeMenuHandler.AUTOPISTAS:
            case HomeMenuHandler.PARKINGS:
                getClain();
                break;
        }
    }



    /**
     * Handles only the vehicle filter result of the wash card. The card is found by its tag, and a
     * missing card, content or vehicle shows an error instead of calling the server.
     */
    private void processWashActivityResult(Intent data) {
        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();

            String filterType = extras.getString(PurchaseFilterActivity.FILTER_TYPE, null);

            if (PurchaseFilterActivity.VEHICLE_FILTER_KEY.equalsIgnoreCase(filterType)) {
                Vehicle item = extras.containsKey(PurchaseFilterActivity.SELECTED_ITEM) ? new Gson().fromJson(extras.getString(PurchaseFilterActivity.SELECTED_ITEM), Vehicle.class) : null;
                PendingWashCardFragment fragment = (PendingWashCardFragment) getSupportFragmentManager().findFragmentByTag("PendingWashCardFragment");

                if (fragment == null || fragment.getContent() == null || item == null) {
                    Common_operations.showInformativeDialog(this, getString(R.string.wash_purchase_update_data_error));
                } else {
                    doUpdateWashVehicleCommunication(item);
                }
            }
        }
    }

    /*
    * Tipo de poi correspondiente al filtro activo
    * **/
    public ByDPoi.PoiTypes getPoiTypeByFilter() {
        // Unlike most switches in this class, this one compares the filter as given, not
        // lower-cased; any other value maps to DEFAULT.
        switch (poisTypeFilter != null ? poisTypeFilter : "") {
            case HomeMenuHandler.GASOLINERAS:
                return ByDPoi.PoiTypes.FUEL_STATION;
            case HomeMenuHandler.GASINERAS:
                return ByDPoi.PoiTypes.GAS_STATION;
            case HomeMenuHandler.LAVADOS:
                return ByDPoi.PoiTypes.WASH;
            case HomeMenuHandler.PARKINGS:
                return ByDPoi.PoiTypes.PARKING;
            case HomeMenuHandler.ITV:
                return ByDPoi.PoiTypes.ITV;
            case HomeMenuHandler.AUTOPISTAS:
                return ByDPoi.PoiTypes.HIGHWAY;
            case HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA:
                return ByDPoi.PoiTypes.CHARGE_POINT;
            case HomeMenuHandler.AREAS_SERVICIO:
                return ByDPoi.PoiTypes.SERVICE_AREA;
            default:
                return ByDPoi.PoiTypes.DEFAULT;
        }

    }

    /**
     * Both buttons of the informational dialog just dismiss it.
     */
    private void displayWashDistancePopup() {
        SimpleTextDialog distanceWashPurchaseDialog = new SimpleTextDialog(this, R.layout.wash_alert_dialog) {
            @Override
            public void onCancelClick() {
                this.dismiss();
            }

            @Override
            public void onConfirmClick() {
                this.dismiss();
            }
        };

        distanceWashPurchaseDialog.setMessages(R.string.wash_popup_title_text, R.string.wash_popup_description_text, null, null);
        distanceWashPurchaseDialog.show();
    }

    /**
     * Receives the active charge state. A new charge creates the charge panel only when none
     * exists yet; null removes the panel and collapses the bottom area.
     */
    @Override
    public void onRecargaActive(RecargaActiva model) {
        recargaActiva=model;
        if (recargaActiva != null) {
            tolog("ON ACTIVE RECARGA "+recargaActiva.toString());
            if(fragmentRecarga == null){
                tolog("ON ACTIVE RECARGA frg recarga null");
                showRecargaActiveInfo(true);
            }
            else {
                tolog("ON ACTIVE RECARGA frg recarga existe");
                if(selectedPoi != null){
                    tolog("ON ACTIVE RECARGA poisleccionado");
                }
            }
        }
        else {
            tolog("FRAGMENT RECARGA ELIMINANDO recarga null");
            endChargefromfargment();
        }

    }

    /**
     * Opening a section expands the panel; in every case the layout change is animated.
     */
    @Override
    public void onPoiExpandableSectionClick(boolean isExpanded) {
        if (motionLayout != null) {
            if (isExpanded) {
                motionLayout.transitionToState(R.id.poi_info_expanded_constraintSet);
            }

        }

        requestPoiLayoutTransition();
    }

    @Override
    public void requestPoiLayoutTransition() {
        if (poiInfoScrollView != null) {
            executeMotionLayoutTransition();
        }
    }

    /**
     * Straight-line distance in whole metres, cut down rather than rounded: 2000.9 m gives 2000.
     * The provider names passed to Location are labels only.
     */
    public int getDistancia(LatLng point1, LatLng Point2) {
        int distancia;
        Location punto1 = new Location("centromapa");
        punto1.setLatitude(point1.latitude);
        punto1.setLongitude(point1.longitude);

        Location punto2 = new Location("estremomapa");
        punto2.setLatitude(Point2.latitude);
        punto2.setLongitude(Point2.longitude);

        distancia = (int) punto1.distanceTo(punto2);

        return distancia;
    }


    /**
     * Takes a query center and radius from the camera and starts a query. It does nothing while a
     * query is loading or before onMapLoaded.
     */
    private void updatePoisinMap(){
        tolog("updatePoisinMap ___________________________________"+isLoading);
        if(isLoading == false && isMapInit) {
            if (googleMap != null) {
                centerpoint = googleMap.getCameraPosition().target;

                // Notifications are requested once per category change, and not while a permission
                // request is in progress.
                if(poisTypeFilteroll != poisTypeFilter && !BaseMapActivity.onPermissionRequest)
                {
                    getnotifications();
                    poisTypeFilteroll = poisTypeFilter;
                    TrackableActivity.tolog("NOTIFICATION NEW FILTER " + poisTypeFilteroll);

                }
                else
                    TrackableActivity.tolog("NOTIFICATION repeat FILTER " + poisTypeFilteroll);

                // The radius reaches from the center to the north-east corner, half the diagonal
                // of the visible area, so the whole screen is covered: a 6 km by 8 km view gives
                // 5000 m.
                LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                LatLng bordeexterno = bounds.northeast;
                POIS_SEARCH_DISTANCE = getDistancia(centerpoint, bordeexterno);

                tolog("NUEVO RADIO MAPA " + POIS_SEARCH_DISTANCE);

                POIS_SEARCH_CENTER_COORDINATE=(( String.valueOf(centerpoint.latitude))+ "," + ( String.valueOf(centerpoint.longitude))) ;

                if(isMapInit)
                    updatePois();
            }
        }
    }

    public void updatePois() {
        updatePois(poisTypeFilter, false);
    }



    public    void clearMapMarkers()
    {
        if(clusterManager != null)
            clusterManager.clearItems();
    }

    /**
     * Makes the given category active and sends its query. A forced call first clears the map; on
     * a category change it also requests notifications, hides the parking views, re-centers and
     * shows or hides the charge panel. It then hides every category-specific control, resets
     * clustering and panel drag, and turns back on only what the category needs.
     */
    public void updatePois(String poisTypeFilterIn, boolean isClusterForced) {

        this.poisTypeFilter = poisTypeFilterIn;

        isLoading = true;

        tolog("MAPA updatepois llamada ");
        // With no map yet, the call stops after setting the filter and the loading flag, without
        // sending a request.
        if (googleMap == null) {
            return;
        }

        if(isClusterForced){
            clearMap();

            if(poisTypeFilteroll != poisTypeFilter && !BaseMapActivity.onPermissionRequest)
            {
                getnotifications();

                if (parkingmeterViews != null)
                    parkingmeterViews.notShow();

                poisTypeFilteroll = poisTypeFilter;
                TrackableActivity.tolog("NOTIFICATION NEW FILTER " + poisTypeFilteroll);
                centerMap();


                if (HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA.equals(poisTypeFilter !=null ? poisTypeFilter.toLowerCase() : "")){
                    showRecargaActiveInfo(true);

                } else
                    showRecargaActiveInfo(false);

            }
            else
            {
                TrackableActivity.tolog("NOTIFICATION repeat FILTER " + poisTypeFilteroll);
            }

        }

        updateViewVisibility(itvFilterLayout, false);
        updateViewVisibility(searchRouteLayoutContainer, false);
        updateViewVisibility(highwayDiscountsMsgContainer, false);
        updateViewVisibility(recarga_filter, false);

        if (clusterAlgorithm != null)
            clusterAlgorithm.setEnableClustering(true);

        enablePoiInfoLayoutSwipe(false);

        if(num_pois_in_map ==0)
            showLoadingView(true);

        // The filter is lower-cased before matching, so category names in any case select the same
        // endpoint.
        switch (poisTypeFilter != null ? poisTypeFilter.toLowerCase() : "") {
            case HomeMenuHandler.GASOLINERAS:
                doGetPoisCommunicationV3(mapsAPIv3.getFuelStations(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL"));
                return;
            case HomeMenuHandler.GASINERAS:
                doGetPoisCommunication(mapsAPI.getGasStations(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL"));

                return;
            case HomeMenuHandler.LAVADOS:
                // The washes request is only built here; doGetWashPurchaseCommunication sends it
                // only when the user has no pending purchase.
                doGetWashPurchaseCommunication(mapsAPI.getWashings(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL",APP_VERSION_KEY));
                return;
            case HomeMenuHandler.ITV:
                updateViewVisibility(itvFilterLayout, hasPay);

                doGetPoisCommunication(buildITVCall(POIS_SEARCH_DISTANCE, POIS_SEARCH_CENTER_COORDINATE));
                return;
            case HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA:

                updatePersistentValues(false);
                tutorial();

                updateViewVisibility(recarga_filter, true);
                // The charge-point query sends the power, the connector list and the in-app flag
                // as a string.
                doGetPoisCommunicationV3(mapsAPIv3.getChargePointsV3(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL",potenciaConectorSelected,conectorsSelection,recargainapp.toString()));
                return;
            case HomeMenuHandler.AUTOPISTAS:
                // Clustering is off for highways so that every discount marker is drawn on its
                // own.
                clusterAlgorithm.setEnableClustering(false);
                updateViewVisibility(highwayDiscountsMsgContainer, true);
                updateViewVisibility(searchRouteLayoutContainer, true);
                TrackableActivity.tolog("LLAMADA AUTOPISTAS RADIO " + POIS_SEARCH_DISTANCE + " centro " + POIS_SEARCH_CENTER_COORDINATE);

                doGetPoisCommunication(mapsAPI.getHighwayDiscounts(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL"));
                return;
            case HomeMenuHandler.PARKINGS:

                // Parkings choose an endpoint by the parking type of the parking views: no type
                // means the general list, "parking" means per-minute parkings, and "reserva" means
                // reservations, with both dates or with neither.
                if( parkingmeterViews != null && parkingmeterViews.getTipoParking() == null) {
                    tolog("MAPA updatepois llamada pk0 GENERAL");
                    doGetPoisCommunicationV3(mapsAPIv3.getParkings(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL"));
                }
                else if(parkingmeterViews != null  && parkingmeterViews.getTipoParking() != null && parkingmeterViews.getTipoParking().contentEquals("parking"))
                {
                    tolog("MAPA updatepois llamada pk1 POR MINUTOS");
                    doGetPoisCommunicationV3(mapsAPIv3.getParkingsV3(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL",parkingmeterViews.getTipoParking()));
                }
                else if( parkingmeterViews != null  && parkingmeterViews.getTipoParking() != null && parkingmeterViews.getTipoParking().contentEquals("reserva") && parkingmeterViews.dateinquery !=null && parkingmeterViews.dateOutquery !=null) {

                    // Reservation searches with dates clear old markers first, so results for
                    // earlier dates are not shown while the new query runs.
                    clearMapMarkers();

                    tolog("MAPA updatepois llamada pk2 RESERVAS con fechas " + parkingmeterViews.getTipoParking());
                    tolog("MAPA updatepois llamada pk2 in " + parkingmeterViews.dateinquery);
                    TrackableActivity.tolog("MAPA updatepois llamada pk2 out " + parkingmeterViews.dateOutquery);

                    doGetPoisCommunicationV3(mapsAPIv3.getParkingsReservationDatesV3(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL",parkingmeterViews.getTipoParking(),parkingmeterViews.dateinquery,parkingmeterViews.dateOutquery));
                }

                //RESERVAS DE PARKINGS
                else if( parkingmeterViews != null  && parkingmeterViews.getTipoParking() != null && parkingmeterViews.getTipoParking().contentEquals("reserva") && parkingmeterViews.dateinquery ==null && parkingmeterViews.dateOutquery ==null) {
                    tolog("MAPA updatepois llamada pk3 RESERVAS  sin fechas"+parkingmeterViews.getTipoParking());
                    doGetPoisCommunicationV3(mapsAPIv3.getParkingsReservationOneDatesV3(session.getLanguage(), POIS_SEARCH_CENTER_COORDINATE, POIS_SEARCH_DISTANCE, "ALL",parkingmeterViews.getTipoParking()));
                }

                else{
                    // Any other combination, such as "reserva" with only one date set, sends no
                    // request.
                    tolog("MAPA updatepois llamada pk null ");
                }
                return;
            case HomeMenuHandler.AREAS_SERVICIO:
                enablePoiInfoLayoutSwipe(true);
                clusterAlgorithm.setEnableClustering(false);
                doGetPoisCommunication(mapsAPI.getServiceAreas(session.getLanguage(),  POIS_SEARCH_CENTER_COORDINATE,  POIS_SEARCH_DISTANCE,  "ALL"));
                return;
            default:
                break;
        }

    }

    /**
     * Below zoom 5, except for highways, the map shows a hint to zoom in and closes the POI panel:
     * at zoom 4.5 the hint appears, at zoom 5 it does not.
     */
    public  void updateShowPoisBasedOnZoom(){
        if (mapZoom >= 5 || HomeMenuHandler.AUTOPISTAS.equalsIgnoreCase(poisTypeFilter)) {
            updateViewVisibility(visiblePoisTextView, false);
        } else {
            updateViewVisibility(visiblePoisTextView, true);
            updatePoiInfoLayout(null);
        }
    }

    /**
     * Null closes the panel and a POI opens it. Opening hides the highway message and the charge
     * panel, shows the spinner and loads details in LoadPoiInfoTask. Closing clears the content
     * while the charge panel is visible, shows a hidden charge panel again at its height, or
     * collapses the bottom area to 0 when there is no charge panel.
     */
    private void updatePoiInfoLayout(ByDPoi item) {
        TrackableActivity.tolog("updatePoiInfoLayout "+item);


        // Closing a highway POI's details brings the highway discounts message back.
        if (item == null && selectedPoi != null && poisTypeFilter.contentEquals(HomeMenuHandler.AUTOPISTAS)) {
            updateViewVisibility(highwayDiscountsMsgContainer, true);
        }


        selectedPoi = item;

        if (selectedPoi != null) {
            updateViewVisibility(highwayDiscountsMsgContainer, false);

            if(fragmentRecarga !=null)
                fragmentRecarga.setVisibility(false);

            showPoiInfoLayoutLoadingView(true);

            LoadPoiInfoTask task = new LoadPoiInfoTask(this, selectedPoi);
            task.execute();
        } else {
            showPoiInfoLayoutLoadingView(false);

            if (fragmentRecarga!=null && fragmentRecarga.getVisible()){
                poiInfoFragment.clearContent();
                return;}

            if (fragmentRecarga ==null){
                tolog("FRAGMENT 1 RECARGA FINALIZADA");
                performPoiLayoutAnimation(0);
            }

            if(fragmentRecarga !=null && !fragmentRecarga.getVisible()){
                tolog("FRAGMENT 2 RECARGA oculto");
                performPoiLayoutAnimation(0);
                poiInfoFragment.clearContent();
                fragmentRecarga.setVisibility(true);

                if ( fragmentRecarga.getView() !=null) {
                    performPoiLayoutAnimation(fragmentRecarga.getView().getHeight());
                }
            } else if (fragmentRecarga ==null){
                tolog("FRAGMENT 2 RECARGA FINALIZADA");
                performPoiLayoutAnimation(0);
            }

        }
    }

    /**
     * Applies a bottom height in pixels as map padding and as the collapsed height of the panel's
     * scroll view, so the map center and controls stay above the panel; 0 removes the panel area.
     */
    public void performPoiLayoutAnimation(int oculto) {

        if(googleMap!=null)
            googleMap.setPadding(0,0,0,oculto);

        ConstraintSet constraintSet = motionLayout.getConstraintSet(R.id.poi_info_collapsed_constraintSet);
        constraintSet.constrainHeight(R.id.poi_info_scrollView, oculto);

        // The edited set is written back into the scene and the state refreshed so that the
        // collapsed state uses the new height.
        if (motionLayout.getScene() != null)
            motionLayout.getScene().setConstraintSet(R.id.poi_info_collapsed_constraintSet, constraintSet);

        motionLayout.updateState();

        executeMotionLayoutTransition();
    }

    /**
     * Animates the next layout change, except the POI-count hint, the services menu and the
     * weather panel's children, which change at once.
     */
    public void executeMotionLayoutTransition() {
        Transition transition = new AutoTransition();
        transition.excludeTarget(R.id.visible_pois_layout, true);
        transition.excludeTarget(R.id.services_menu_fragment, true);
        transition.excludeTarget(R.id.services_menu_fragment_container, true);
        transition.excludeChildren(R.id.weather_info_fragment_container, true);
        TransitionManager.beginDelayedTransition(motionLayout, transition);
    }




    /**
     * Puts a POI response on the map. An empty list hides the spinner, may show the no-parkings
     * message, clears the markers and ends loading. Otherwise the markers are replaced and
     * reclustered, and loading ends; hiding the spinner is left to notifyPoisLoadingCompleted.
     */
    private void updatePoisViews(List<ByDPoi> pois, String poisType) {
        if (pois != null){
            num_pois_in_map=pois.size();
            num_pois_in_map=pois.size();
        }
        else
            num_pois_in_map=0;

        TrackableActivity.tolog("MAPA pois recibidos BUS " + poisType + ": " + num_pois_in_map);

        tolog("MAPA pois updatePoisViews onReservaFilter" + parkingmeterViews.onReservaFilter);

            if(num_pois_in_map ==0){
            showLoadingView(false);

                showNotPkPopup();

            isLoading=false;
            clusterManager.clearItems();
            return;
        }

        if(   poisTypeFilter.contentEquals(HomeMenuHandler.PARKINGS)){
            clusterManager.clearItems();
        }
        else{
            clusterManager.clearItems();
        }

        clusterManager.addItems(new ArrayList<MapPoi>(pois));
        clusterManager.cluster();

        poisTypeFilter.contentEquals(HomeMenuHandler.PARKINGS);
        isLoading=false;

        tolog("MAPA pois    updatePoisViews     LOADING "+isLoading);

        // Rechecks the zoom hint for the new markers and schedules hiding of the "filters updated"
        // view.
        updateShowPoisBasedOnZoom();
        showInfoRecargaUpdateView(false);

    }

    /**
     * Only for parkings with no results: any open message is dismissed first, and a new one is
     * created only while the reservation filter is on.
     */
    private void showNotPkPopup()
    {
        if(num_pois_in_map ==0 && poisTypeFilter.contentEquals(HomeMenuHandler.PARKINGS)){
            if (msgPOIPk != null && msgPOIPk.isShowing()) {
                msgPOIPk.dismiss();
                msgPOIPk = null;
            }

            if ( parkingmeterViews.onReservaFilter) {
                String msgNoPois = getResources().getString(R.string.not_poipk_error_default);
                msgPOIPk = new MCMsgError(this, 996, msgNoPois, false, false);
            }

        }
    }


    /**
     * Reminds the user to register vehicles for parkings unless they chose never to see it again.
     * The 1750 ms delay is followed by a second category check, because the user may have left
     * parkings meanwhile; nothing shows if the activity is finishing or a promotion claim was
     * shown.
     */
    private void shouldDisplayParkingsPopup() {
        if (!persistentData.loadSavehowPopUpPreferences()) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (HomeMenuHandler.PARKINGS.equalsIgnoreCase(poisTypeFilter)) {
                SimpleTextDialog pkReminderDialog = new SimpleTextDialog(MapsAroundMeActivity.this) {
                    @Override
                    public void onConfirmClick() {
                        this.dismiss();
                        NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, MyVehiclesActivity.class);
                    }
                    @Override
                    public void onCancelClick() {
                        this.dismiss();
                        // Cancelling saves the preference that suppresses every later reminder.
                        persistentData.saveShowPopUpPreferences(false);
                    }
                };
                pkReminderDialog.setMessages(getString(R.string.parkings_registration_dialog_title), getString(R.string.parkings_registration_dialog_description), getString(R.string.go_to_my_vehicles), getString(R.string.dismiss_dialog_forever_message));
                if (!isFinishing() && !isclaimpopupshow)
                    pkReminderDialog.show();
            }
        }, 1750L);
    }

    /**
     * With a client grouping, asks for a promotion for that grouping. A returned promotion opens
     * the claim flow and blocks the parking reminder; no grouping, a null body or a failed call
     * fall back to the reminder.
     */
    private    void getClain()
    {
        String tipoagrupacion=cache.getClient().getTipoAgrupacion();
        if(tipoagrupacion==null){
            shouldDisplayParkingsPopup();
            return;
        }

        ContentAPI contentAPI = (ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT);

        Call<PromotionalCodeContent> callPromo = contentAPI.getConsultaPromocion(tipoagrupacion, session.getLanguage());
        callPromo.enqueue(new BaseCallback<PromotionalCodeContent>(this) {
            @Override
            public void success(Call<PromotionalCodeContent> service, Response<PromotionalCodeContent> response) {
                if(response.body()!=null) {
                    TrackableActivity.tolog("CALL CLAIM success " + response.body());

                    PromotionalCodeContent item = response.body();
                    TrackableActivity.tolog("CALL CLAIM promo code "+ item.getCodigoPromocional());

                    PromotionClaim ok=new PromotionClaim(MapsAroundMeActivity.this,item);

                    isclaimpopupshow =true;

                    return;
                }

                shouldDisplayParkingsPopup();
            }

            @Override
            public void fail(Call<PromotionalCodeContent> service, Throwable t) {
                TrackableActivity.tolog("CALL CLAIM FAIL "+t);
                shouldDisplayParkingsPopup();
            }
        });

    }


    /**
     * True shows the "filters updated" view at once; false hides it 2000 ms later through
     * NotShowview, so it stays visible briefly after new results arrive.
     */
    private    void showInfoRecargaUpdateView(boolean value){
        if(recarga_update_info_view !=null){
            if(value){
                tolog(" MAPA RECARGA VIEW INFO showInfoRecargaUpdateView "+value);
                updateViewVisibility(recarga_update_info_view, true);
            }
            else {
                recarga_update_info_view.postDelayed(new NotShowview(), 2000);

            }
        }
        else
            tolog(" MAPA RECARGA VIEW INFO NULL");
    }

    /**
     * Hides the "filters updated" view when run from the delayed post; it updates the view's
     * visibility in every MotionLayout state.
     */
    public class NotShowview implements Runnable
    {
        private NotShowview() {
        }

        @Override
        public void run() {
            updateViewVisibility(recarga_update_info_view, false);
        }
    }


    public void showLoadingView(final boolean isVisible) {
        updateViewVisibility(loadingProgressBar, isVisible);

    }

    public void showPoiInfoLayoutLoadingView(boolean isVisible) {
        // The drag handle is white while details load and transparent otherwise.
        poiInfoDragView.setBackgroundColor(getResources().getColor(isVisible ? R.color.white : android.R.color.transparent));

        updateViewVisibility(poiInfoLoadingProgressBar, isVisible);
    }

    /**
     * False hides an existing charge panel and collapses the bottom area. True shows the panel
     * only when there is an active charge and the category is charge points, adding the fragment
     * under tag "frgrecarga" the first time.
     */
    public void showRecargaActiveInfo(boolean isVisible) {

        if (!isVisible && fragmentRecarga != null){
            fragmentRecarga.setVisibility(false);
            performPoiLayoutAnimation(0);
            return;
        }
        // show only when download a active recarga
        if(recargaActiva !=null)
        {
            if ( !HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA.contentEquals(poisTypeFilter !=null ? poisTypeFilter.toLowerCase() : "") ) {
                return;
            }

            updatePoiInfoLayout(null);

            if (fragmentRecarga == null) {
                fragmentRecarga = new FragmentActiveRecarga();

                frgmanager = getSupportFragmentManager();

                frgtramsation = frgmanager.beginTransaction();
                frgtramsation.add(R.id.poi_info_fragment, fragmentRecarga, "frgrecarga");
                frgtramsation.commit();
                tolog("frg recarga cargado");
            }

            // Fallback height of 400 px: a fragment added in the same call usually has no view
            // yet, because commit runs later, so its real height is used only once it exists.
            int oculto=400;

            fragmentRecarga.setVisibility(isVisible);
            updatePoiInfoLayout(null);


            if(isVisible){
                if ( fragmentRecarga !=null && fragmentRecarga.getView() !=null) {
                    oculto =fragmentRecarga.getView().getHeight();
                    tolog("frg recarga alto " + fragmentRecarga.getView().getHeight());
                }

                    tolog("frg recarga alto "+oculto);
                    performPoiLayoutAnimation(oculto);
            }

        }
    }

    /**
     * Removes the charge panel and collapses the bottom area. It relies on frgmanager having been
     * set when showRecargaActiveInfo created the fragment, since that is the only place
     * fragmentRecarga is assigned a new fragment.
     */
    public void endChargefromfargment(){
        if (fragmentRecarga !=null){
            fragmentRecarga.setVisibility(false);

            frgtramsation = frgmanager.beginTransaction();
            frgtramsation.remove(fragmentRecarga);
            frgtramsation.commit();
            fragmentRecarga=null;
            performPoiLayoutAnimation(0);
            tolog("FRAGMENT RECARGA ELIMINADO");
        }
    }

    /**
     * Shows the charge tutorial once, and not while a charge is active; the session flag is set as
     * soon as it opens.
     */
    public void tutorial() {
         TrackableActivity.tolog("TUTORIAL RECARGA " + session.isshowtutorial());

        if (session.isshowtutorial() == false && recargaActiva == null) {
            NavigationHandler.startActivityAnimated(this, Recarga_Tutorial_Activity.class, null, false, true, 123123);
            session.showtutorial(true);
        }
    }

    /**
     * Resets the map for a forced query. The count goes to zero so the next idle queries again,
     * realLocation becomes null so the next fix re-centers, and cards, route and POIs are removed.
     * GoogleMap.clear then removes every marker, polyline and overlay still drawn.
     */
    public void clearMap() {
        num_pois_in_map=0;
        realLocation=null;
        updateWashCardFragment(null);
        updateWeatherFragmentVisibility(false);
        updatePoiInfoLayout(null);
        clearRoute();
        clearPois();
        clearPolylines();

        if(googleMap == null)
            return;

        googleMap.clear();
    }

    private void clearPois() {
        selectedPoi = null;

        if (clusterManager != null) {
            clusterManager.clearItems();
        }
    }

    private void clearPolylines() {
        if(this.polylinemaps != null) {
            TrackableActivity.tolog("clearPolylines()");
        }
    }

    /**
     * Cancels any pending route request, removes the drawn route and forgets it.
     */
    private void clearRoute() {
        if (routeCall != null) {
            routeCall.cancel();
        }

        if (routePolyline != null) {
            routePolyline.remove();
        }

        currentRoute = null;
    }


    /**
     * Requests a route from the last known location to the POI. With no known location it also
     * starts a location request with RouteLocationSuccessListener. The request is sent only when
     * both coordinate strings are non-null.
     */
    @Override
    public void getRoute(ByDPoi selectedPoi) {
        BaseActivity.currentLocation = DataHolder.getLast_location();

        if(BaseActivity.currentLocation == null)
            locationHandler.requestUserLocation(new app.listeners.RouteLocationSuccessListener(this, selectedPoi));


        LatLng destination = new LatLng(Double.valueOf(selectedPoi.getLatitude()), Double.valueOf(selectedPoi.getLongitude()));

        String origin = LocationTransformer.latLngToCoordsString(currentLocation);
        String destinationString = LocationTransformer.latLngToCoordsString(destination);

        if (origin != null && destinationString != null) {
            MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);

            if (routeCall != null) {
                routeCall.cancel();
            }

            clearRoute();
            routeCall = mapsAPI.getRuta(session.getLanguage(), origin, destinationString);
            callHandler.startCall(routeCall);

            routeCall.enqueue(new BaseCallback<MapRoute>(this) {
                @Override
                public void success(Call<MapRoute> service, Response<MapRoute> response) {
                    // On success the route is drawn, its distance and time go to the details
                    // panel, and the panel collapses so the route is visible.
                    if (response.body() == null)
                        return;

                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_POI_ROUTE);

                    currentRoute = response.body();
                    routePolyline = processAndDrawRoute(currentRoute, false);

                    poiInfoFragment.updatePoiRoute(currentRoute.getDistance(), currentRoute.getTime());

                    collapsePoiLayout();
                }

                @Override
                public void fail(Call<MapRoute> service, Throwable t) {

                }
            });
        }
    }

    @Override
    public void onItvTextClick() {
        startItvFilterActivityForPoi();
    }

    /**
     * Opens the ITV purchase for a slot given as "HH:mm" on selectedDay: "10:30" sets hour 10,
     * minute 30, second 0. A value without a colon is only logged to crash reporting.
     */
    @Override
    public void purchaseItv(String hour) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();

        if (hour != null && hour.contains(":")) {
            String hours[] = hour.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDay);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hours[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(hours[1]));
            calendar.set(Calendar.SECOND, 0);

            bundle.putString(PurchaseDetailsActivity.POI_KEY, gson.toJson(selectedPoi));
            bundle.putString(PurchaseDetailsActivity.VEHICLE_KEY, gson.toJson(selectedVehicle));
            bundle.putSerializable(PurchaseDetailsActivity.DATE_KEY, calendar.getTime());
            bundle.putString(PurchaseDetailsActivity.PRODUCT_KEY, "1APER");

            NavigationHandler.startActivityAnimated(this, PurchaseDetailsActivity.class, bundle);
        } else {
            Crashlytics.logException(new Throwable("No se ha podido validar la hora de la ITV a reservar. Formato incorrecto"));
        }
    }

    @Override
    public void requestItvHours() {
        doGetItvHoursCommunication();
    }

    /**
     * Loads the free ITV slots for the selected POI. It needs a vehicle, a day and an hour range
     * containing " - "; any earlier request still running is cancelled.
     */
    private void doGetItvHoursCommunication() {
        if (selectedVehicle == null || selectedDay == null || selectedHour == null || !selectedHour.contains(" - "))
            return;

        if (itvHoursCall != null && itvHoursCall.isExecuted()) {
            itvHoursCall.cancel();
        }

        poiInfoFragment.isLoadingItvHours(true);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'");
        String hours[] = selectedHour.split(" - ");
        // "09:00 - 11:00" on day D gives D+"T09:00:00" to D+"T11:00:00".
        String startDate =  dateFormatter.format(selectedDay) + hours[0] + ":00";
        String endDate = dateFormatter.format(selectedDay) + hours[1] + ":00";
        String vehicleType = selectedVehicle.getType();
        String vehicleFuelType = selectedVehicle.getFuelType();

        itvHoursCall = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS)).getItvHours(selectedPoi.getIdStore(), "1APER", vehicleFuelType, vehicleType, startDate, endDate);
        callHandler.startCall(itvHoursCall);

        // The status list passed to BaseCallback includes 400, which informError answers with a
        // no-slots dialog.
        itvHoursCall.enqueue(new BaseCallback<List<String>>(this, 0, Arrays.asList(400)) {
            @Override
            public void success(Call<List<String>> service, Response<List<String>> response) {
                if (response.body() == null)
                    return;

                Date selectedDate = null;

                // The day is copied and set to the range's start hour and minutes, so "09:00 -
                // 11:00" yields 09:00 on that day, and passed with the slot list.
                if (selectedDay != null && selectedHour != null && selectedHour.contains(" - ")) {
                    String hours[] = selectedHour.split(" - ");
                    selectedDate = new Date(selectedDay.getTime());

                    if (hours[0] != null && hours[0].contains(":")) {
                        String selectedDateHours[] = hours[0].split(":");

                        selectedDate.setHours(Integer.valueOf(selectedDateHours[0]));
                        selectedDate.setMinutes(Integer.valueOf(selectedDateHours[1]));
                    }
                }

                poiInfoFragment.setItvHoursSectionContent(response.body(), selectedDate);
            }

            @Override
            public void fail(Call<List<String>> service, Throwable t) { }

            @Override
            public void informError(int error, String errorMessage) {
                super.informError(error, errorMessage);

                if (error == 400) {
                    NotificationDialog dialog = new NotificationDialog(MapsAroundMeActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            this.dismiss();
                        }

                        @Override
                        public void onCancelClick() { }
                    };

                    dialog.setMessages(getString(R.string.maps_poi_itv_no_available_hours_info_message), getString(R.string.accept), null);
                    dialog.show();
                }
            }
        });
    }

    private void expandPoiLayout() {
        if (motionLayout.getCurrentState() == R.id.poi_info_expanded_constraintSet) {
            motionLayout.transitionToState(R.id.poi_info_collapsed_constraintSet);
        }
    }

    /**
     * Collapses the panel only when it is fully expanded; other states are left alone.
     */
    private void collapsePoiLayout() {
        if (motionLayout.getCurrentState() == R.id.poi_info_expanded_constraintSet) {
            motionLayout.transitionToState(R.id.poi_info_collapsed_constraintSet);
        }
    }

    private void initializeSearchRouteLayout() {
        searchRouteLayout.setBackgroundColor(getResources().getColor(R.color.darkest_grey));
        searchRouteTitle.setText(R.string.search_route_title);
        searchRouteTitle.setTextColor(getResources().getColorStateList(R.color.white));
        searchRouteDescription.setText(R.string.search_route_description);
        searchRouteDescription.setTextColor(getResources().getColorStateList(R.color.medium_grey));
        searchRouteIconImageView.setImageResource(R.drawable.map_point_icon);
        searchRouteIconImageView.setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
        searchRouteArrowImageView.setColorFilter(getResources().getColor(R.color.medium_grey), PorterDuff.Mode.SRC_ATOP);
    }

    public void setPolyline(PolylineOptions polyline) {
        this.polylinemaps=polyline;
    }


    public ByDPoi getpoiSelectedId() {
        return selectedPoi;
    }



    public void setDimensionsFragments(int width,int height){
        this.whidth_fragment=width;
        this.height_fragment=height;
        TrackableActivity.tolog("DIMENSIONES FROM FRAGMENT ancho"+ whidth_fragment + " alto "+ height_fragment);
    }

    public int getWhith() {
        return whidth_fragment;
    }

    /**
     * Opens the usage steps for the pending wash, passing the purchase as JSON.
     */
    @Override
    public void onBottomSideActionButtonClick(PurchaseWash purchaseWash) {
        Bundle bundle = new Bundle();
        bundle.putString(WashPurchaseUseStepsInfoActivity.PURCHASE_WASH, new Gson().toJson(purchaseWash));

        NavigationHandler.startActivityAnimated(this, WashPurchaseUseStepsInfoActivity.class, bundle);
    }

    /**
     * Fetches the user's vehicles, caches them and opens the picker with the card's current
     * vehicle preselected. The choice returns under WASH_REQUEST_CODE to
     * processWashActivityResult, which sends it with doUpdateWashVehicleCommunication; any failure
     * stops the card spinner and shows a close dialog.
     */
    @Override
    public void onBottomSideItem2ActionButtonClick(PurchaseWash washPurchase) {
        updateWashCardFragmentLoading(true);

        CrmAPIv2 rest = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        final Call<List<Vehicle>> call = rest.getVehicles(session.getToken());
        callHandler.startCall(call);

        call.enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void success(Call<List<Vehicle>> service, Response<List<Vehicle>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    cache.setVehicles(response.body());

                    Bundle bundle = new Bundle();
                    bundle.putString(PurchaseFilterActivity.SCREEN_TITLE, getString(R.string.WashPurchaseDetailsActivity));
                    bundle.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.VEHICLE_FILTER_KEY);
                    bundle.putString(PurchaseFilterActivity.ITEMS_LIST, new Gson().toJson(response.body()));

                    if (washPurchase.getVehicle() != null) {
                        bundle.putString(PurchaseFilterActivity.SELECTED_ITEM, new Gson().toJson(washPurchase.getVehicle()));
                    }

                    NavigationHandler.startActivityAnimated(MapsAroundMeActivity.this, PurchaseFilterActivity.class, bundle, false, true, WASH_REQUEST_CODE);
                } else {
                    updateWashCardFragmentLoading(false);
                    Common_operations.showCloseActivityDialog(MapsAroundMeActivity.this, "No se ha podido recuperar el listado de vehículos");
                }
            }

            @Override
            public void fail(Call<List<Vehicle>> service, Throwable t) {
                updateWashCardFragmentLoading(false);
                Common_operations.showCloseActivityDialog(MapsAroundMeActivity.this, "No se ha podido recuperar el listado de vehículos");
            }
        });

    }


    /**
     * Called once markers are loaded: records the time and hides the loading spinner.
     */
    @Override
    public void notifyPoisLoadingCompleted() {
        poisImagesEndTime=System.currentTimeMillis();

        showLoadingView(false);

        if(googleMap.getCameraPosition().zoom<=5)
            tolog("mapa post cluster zoom "+googleMap.getCameraPosition().zoom);

    }



    /**
     * Counts fingers on the map: down sets 1, up resets to 0, and extra pointers add or subtract
     * one. onCameraMove reads this count.
     */
    @Override
    public void onMapTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & event.getActionMasked();

        switch (actionCode) {
            case MotionEvent.ACTION_UP:
                touchEventPointNum = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                touchEventPointNum = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchEventPointNum--;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchEventPointNum++;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        tolog("MAPAS act ON restart ");
    }

    /**
     * Refreshes the car marker and checks for an active charge. If calendar mode was left on and
     * the parking arrival button exists, it reopens date selection once; the result returns under
     * PARKING_REQUEST_FILTER_CODE.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(persistentData.getCarLocation()!=null)
            updateCarLocationMarker(persistentData.getCarLocation().getCoordinates());
        else
            deleteCarLocationMarker();


        checkActiveRecarga();
        TrackableActivity.tolog("MAPAS act ON RESUME " + onCalendarPkmode);

        if (onCalendarPkmode){
            if(ParkingmeterViews.pk_llegada_button!=null) {
                Bundle bundle=new Bundle();
                bundle.putString("in","");
                Intent intent =new Intent(this,ParkimeterDateSelectionActivity.class);

                intent.putExtras(bundle);
                // These flags bring an existing date selection screen to the front instead of
                // stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivityForResult(intent, MapsAroundMeActivity.PARKING_REQUEST_FILTER_CODE);
                onCalendarPkmode=false;
            }
        }

        tolog("MAPAS act ON RESUME");
    }

    /**
     * Returns before changing anything while the location button is missing, so the tracking flag
     * is set only once views exist. The tint is a state list built from the personalization color,
     * with gray as default.
     */
    public void setTrackCurrentLocation(boolean track) {
        if (currentLocationImageView == null) {
            return;
        }

        final int defaultColor = getResources().getColor(R.color.colorGray);
        currentLocationImageView.setImageTintList(personalizacion.getStatesList(personalizacion.getMapas_ColoriconoCentrarmapaactivado(), defaultColor));
        trackCurrentLocation = track;
    }

    public void checkActiveRecarga(){
        // Applies only to the charge-point category, and only when the base class has a charge
        // controller.
        if (HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA.equals(poisTypeFilter !=null ? poisTypeFilter.toLowerCase() : "")){

            if (recargaActivaController!=null) {
                tolog("CHECK ACTIVE RECARGA call");
                recargaActivaController.checkActiveRecarga();
            }


            tolog("CHECK ACTIVE RECARGA  ");
        }
    }
    /**
     * Sets the category's tracking zoom and shows its controls, then animates to the user's
     * location, or to DEFAULT_LOCATION, at that zoom. Charge, fuel, gas and wash use 12, ITV and
     * parkings use 9, highways and service areas use 8; other categories keep the previous value,
     * initially 10.
     */
    private void centerMap()
    {
        this.tolog("CERTERMAP");

        switch (poisTypeFilter !=null ? poisTypeFilter.toLowerCase() : "") {
            case HomeMenuHandler.PUNTOS_RECARGA_ELECTRICA:

                updateViewVisibility(recarga_filter, true);
                selectzoom=12;
                break;
            case HomeMenuHandler.GASOLINERAS:
                selectzoom=12;
                break;
            case HomeMenuHandler.GASINERAS:
                selectzoom=12;
                break;

            case HomeMenuHandler.ITV:
                selectzoom=9;
                updateViewVisibility(itvFilterLayout, hasPay);

                break;

            case HomeMenuHandler.LAVADOS:
                selectzoom=12;
                break;
            case HomeMenuHandler.AUTOPISTAS:

                selectzoom=8;

                // Highways and service areas start LoadHighwaysTask with the current map.
                LoadHighwaysTask task = new LoadHighwaysTask(this, googleMap);
                task.execute();

                updateViewVisibility(highwayDiscountsMsgContainer, true);
                updateViewVisibility(searchRouteLayoutContainer, true);
                break;
            case HomeMenuHandler.PARKINGS:
                selectzoom=9;

                if (parkingmeterViews != null) {
                    parkingmeterViews.show();
                }
                break;
            case HomeMenuHandler.AREAS_SERVICIO:
                enablePoiInfoLayoutSwipe(true);

                selectzoom=8;
                LoadHighwaysTask taskar = new LoadHighwaysTask(this, googleMap);
                taskar.execute();

                break;
        }

        animateCamera(currentLocation !=null ? currentLocation:DEFAULT_LOCATION, selectzoom);

    }

}
