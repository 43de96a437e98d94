/*
 * Runs the parking-meter map screen. It follows the GPS fix and the map camera centre, and
 * reverse-geocodes that point to decide whether it lies in Barcelona (the BSM flow) or in Madrid
 * (ORA zones drawn by OraMadridDrawer). A draggable pin at the point is titled with the address or
 * the zone. The first usable location fetches either the running BSM parking or the Madrid zone
 * data; after that, each camera idle at zoom 16 or closer runs updateAll, which works out the
 * zone, the pin title and the details panel again. The panel in info_layout is a
 * ParkingmeterDetailsFragment, or a ParkingmeterDetailsFragmentMad for Madrid, and its button
 * callbacks open purchase, stop, detail or complaint screens or call OraAPI. State is shared
 * through fields and through BaseActivity statics such as zoneOra and parkingmeterOraMadrid, and
 * outside both cities unrestricted users are sent to ParkingMeterActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.activities.ParkingMeterActivity;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.CustomInfoWindowAdapter;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsg;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.OraMadridDrawer;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.ParkingmeterComplainActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.ParkingmeterInfoDetailsOraActivity;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.ParkingmeterPurchaseDetailsOraActivity;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.fragments.ParkingmeterDetailsFragmentMad;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.ByDMapFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.ParkingmeterDetailsFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.ServicesMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.notifications.NotificationsSender;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplexAmountBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterSectionBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.ActiveParkimeterInfoView;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself in onMapReady for camera, click, marker-drag and polygon events, and receives
 * the button callbacks of both details fragments. Raw touch events arrive from ByDMapFragment only
 * when the map fragment is of that type.
 */
public class MapsParkingMeterActivity extends BaseMapActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, ParkingmeterDetailsFragment.Listener, ParkingmeterDetailsFragmentMad.Listener, LocationHandler.ExtendedListener, ByDMapFragment.ByDMapTouchListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnPolygonClickListener {
    /**
     * Tag put on the current-location pin when it is first built; updateCurrentLocationTitle
     * treats a pin with any tag as already built and then only changes its title.
     */
    public static final String LOCATION_ADDRESS_TAG = "locationAddressTag";
    /**
     * Request code shared by both purchase-details activities opened from onStartClicked;
     * onActivityResult fetches the running parking again for it, whatever the result code.
     */
    private static final int PARKINGMETER_PURCHASE_REQUEST_CODE = 10;

    /**
     * Refresh interval passed to locationHandler.requestUserLocation, both in onCreate and after
     * returning from the GPS settings screen.
     */
    private static final int PARKINGMETER_LOCATION_REFRESH_INTERVAL = 2;
    /**
     * These keys are compared, ignoring case, with the geocoder's fields: MADRID_KEY with the
     * locality, BARCELONA_KEY with the sub-admin area.
     */
    public static final String MADRID_KEY = "Madrid";
    public static final String BARCELONA_KEY = "Barcelona";

    private ServicesMenuFragment servicesMenuFragment;
    private ImageView currentLocationImageView;
    private ImageView currentCarLocationImageView;
    private ParkingmeterDetailsFragment detailsFragment;
    private ParkingmeterDetailsFragmentMad detailsFragmentmad;

    private Group infoLayoutGroup;
    private FrameLayout infoLayout;
    private View mapFragmentView;
    private ViewGroup rootLayout;
    private ViewGroup loadingLayout;
    private ProgressBar progressBar;
    /**
     * Running BSM parking returned by getParkingmeterStart; null means none is running, and the
     * panel refresh and price fetch then have nothing to show.
     */
    private ParkingmeterBSM parkingmeter;
    /**
     * True until the first location callback that yields a usable point; it makes the initial
     * server fetch run once and keeps ismapinit false until then.
     */
    private boolean requestingLocation;
    /**
     * Guard against overlapping stop requests: set before the stop call is sent and cleared in its
     * success and fail callbacks.
     */
    public boolean isstopingBcnParkimeter;
    /**
     * currentRoute, routePolyline and routeCall hold the walking route to the car; clearRoute
     * cancels the call and removes the drawn line.
     */
    private MapRoute currentRoute;
    private Polyline routePolyline;
    private Call<MapRoute> routeCall;
    private boolean trackCurrentLocation;
    /**
     * Raw GPS fix, unlike currentLocation, which usually follows the camera centre; the locate
     * button and navigateToCar use this one.
     */
    private Location realLocation;
    /**
     * Number of fingers on the map, kept by onMapTouchEvent, so onCameraMove can tell a one-finger
     * pan from a pinch.
     */
    private int touchEventPointNum;
    /**
     * True while a camera move started by a user gesture is under way; onCameraIdle resets it.
     */
    private boolean performingUserEvent;
    /**
     * Draggable pin that onCameraMove keeps at the camera centre; its title shows the address or
     * the Madrid zone.
     */
    private Marker currentLocationMarker;
    /**
     * Zone flags set by isInsideAvailableZone from the geocoder; the Madrid flag picks which
     * fetch, fragment and purchase flow are used.
     */
    public boolean isbcnzone;
    public boolean isOraMadridzone;
    public boolean isOraMadridzonecentral;
    /**
     * Label of the Madrid zone under the pin, rebuilt in updateCurrentLocationTitle and used as
     * the pin title.
     */
    private String titlezone;
    private ActiveParkimeterInfoView activeParkimeterInfoView;
    /**
     * Static, so it outlives each instance of this screen: once updateAll has asked for
     * central-zone consent, that path does not ask again.
     */
    private static boolean ismcsowh;
    /**
     * Becomes true on the first camera idle at zoom 16 or more after the first location has been
     * handled, and nothing here sets it back to false. Until then updateAll does not run and the
     * camera target is not used as the point.
     */
    private Boolean ismapinit;
    /**
     * Set when the map notification closes; requestConsentMC shows nothing before that.
     */
    private boolean notificationshow;
    private int countupdates;
    /**
     * Built from the Madrid zones response; maps a position to the zone polygon under it and to
     * that polygon's zone.
     */
    private OraMadridDrawer oraMadridDrawer;
    /**
     * lastcurrentLocation and lastzonecode remember the pin position and barrio code from the last
     * limit-zone check, so updateAll does not repeat the warning for the same spot.
     */
    private LatLng lastcurrentLocation;
    /**
     * Minimum camera zoom at which onCameraIdle treats the map as initialised.
     */
    private final int minzoom = 16;
    /**
     * Set once controltrackscreen or onResume sees a running parking; while true, the generic map
     * screen name is not tracked.
     */
    public boolean ispkactives = false;
    /**
     * Name of the last central zone for which the consent message was shown; only a different zone
     * name shows it again.
     */
    private String lastZoneOra = null;


    public MapsParkingMeterActivity() {
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MapsParkingMeterActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_parkingmeter);

        // Zone and map-readiness state is reset before any callback can read it; ismapinit must
        // start false so the camera target is not used until the user has zoomed in.
        this.isOraMadridzone = false;
        this.titlezone = "";
        this.isOraMadridzonecentral = false;
        this.ismapinit = false;
        notificationshow = false;
        selectedMenuOption = MenuOptions.HOME;
        countupdates = 0;
        // currentLocation starts null, so nothing is geocoded until the first fix or an
        // initialised camera supplies a point.
        currentLocation = null;
        currentRoute = null;
        requestingLocation = true;
        rootLayout = findViewById(R.id.rootLayout);
        mapFragmentView = findViewById(R.id.map_view);
        loadingLayout = findViewById(R.id.loading_progressBar_layout);

        currentCarLocationImageView = findViewById(R.id.current_car_location_imageView);
        // The car button starts a walking route to the car. It is visible only while a car
        // location exists, and updateCarLocationMarker and deleteCarLocationMarker keep it in step
        // later.
        currentCarLocationImageView.setOnClickListener(v -> navigateToCar());
        currentCarLocationImageView.setImageTintList(personalizacion.getStatelist(personalizacion.getMapas_Coloriconomicoche()));
        if (carLocation == null) {
            currentCarLocationImageView.setVisibility(View.GONE);
        } else {
            currentCarLocationImageView.setVisibility(View.VISIBLE);
        }

        currentLocationImageView = findViewById(R.id.current_location_imageView);
        // The locate button does nothing until a GPS fix has arrived; after that it turns tracking
        // on, moves the camera to the fix at zoom 17 and refreshes the panel.
        currentLocationImageView.setOnClickListener(v -> {
            if (realLocation == null) return;
            setTrackCurrentLocation(true);
            currentLocation = new LatLng(realLocation.getLatitude(), realLocation.getLongitude());
            animateCamera(currentLocation, 17.0F);
            updateScreenBasedOnUserLocation();
        });

        servicesMenuFragment = (ServicesMenuFragment) getSupportFragmentManager().findFragmentById(R.id.services_menu_fragment);

        if (servicesMenuFragment != null) {
            servicesMenuFragment.selectItem(HomeMenuHandler.PARQUIMETROS);
        }
        infoLayoutGroup = findViewById(R.id.info_layout_group);
        infoLayout = findViewById(R.id.info_layout);
        // The plain details fragment is always added first; updateInfoMad or onzoneparking add the
        // Madrid fragment later into the same container.
        detailsFragment = new ParkingmeterDetailsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.info_layout, detailsFragment)
                .commit();
        // The placeholder progress bar stays up until the first started-parking or zones response
        // hides it.
        setLoadingViewsVisibility(true);
        // onLocationChanged is the listener, and its first usable point triggers the initial
        // fetch.
        locationHandler.requestUserLocation(PARKINGMETER_LOCATION_REFRESH_INTERVAL, this::onLocationChanged);
        touchEventPointNum = 0;
        // Touch counting works only with a ByDMapFragment. With any other fragment
        // touchEventPointNum stays 0, so onCameraMove never turns tracking off.
        if (mapFragment instanceof ByDMapFragment) {
            ((ByDMapFragment) mapFragment).setMapTouchListener(this);
        }
        // Built with the session token; updateAll gives it the current Madrid zone, and
        // finishParkimeterMad finishes it.
        this.activeParkimeterInfoView = new ActiveParkimeterInfoView(this, session.getToken());
        setTrackCurrentLocation(true);

    }

    @Override
    public void onDetailsButtonClicked() {
        startPurchaseDetailsActivity();
    }

    @Override
    public void onComplainsButtonClicked() {
        startComplainsActivity();
    }

    /**
     * Outside Madrid the price is fetched again from the server. In Madrid the Madrid fragment
     * only refreshes its time, and nothing happens if that fragment has not been added.
     */
    @Override
    public void onRefreshPriceClicked() {
        if (!isOraMadridzone)
            doGetCurrentPriceCommunication();
        else {
            if (detailsFragmentmad != null) {
                detailsFragmentmad.updateTime();

            }
        }


    }

    /**
     * Restriction checks run first: when NavigationHandler intercepts the target activity, the
     * start is abandoned.
     */
    @Override
    public void onStartClicked() {
        TrackableActivity.tolog("onStartClicked()");

        if (isOraMadridzone) {
            if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, ParkingmeterPurchaseDetailsOraActivity.class))
                return;
        } else {
            if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, ParkingmeterPurchaseDetailsActivity.class))
                return;
        }

        // With the only-BSM configuration both client checks are skipped. Otherwise a missing
        // client or payment method shows the payment dialog first, then an unpaid client shows the
        // unpaid dialog. Example: a client with a payment method whose unpaid flag is true reaches
        // showErrorDialog(false).
        boolean onlyBSM = AppConfiguration.isOnlyBSM(cache.getAppConfiguration());
        //COmpruebo que no esté impagado y tenga medio de pago
        if (!onlyBSM && (cache.getClient() == null || cache.getClient().getMedioPago() == null)) {
            showErrorDialog(true);
        } else if (!onlyBSM && (cache.getClient() == null || cache.getClient().getImpagado())) {
            showErrorDialog(false);
        } else {
            AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_START);

            // In Madrid nothing opens unless a zone is known. A running Madrid parking opens the
            // configuration screen with its zone as JSON; otherwise a new purchase starts for a
            // result, carrying the current point.
            if (isOraMadridzone) {
                if (BaseActivity.zoneOra != null) {
                    Bundle bundle = new Bundle();
                    if (parkingmeterOraMadrid!=null){
                        TrackableActivity.tolog("AMPLIACION CON DELAY");
                        ParkingmeterZoneORA zone = parkingmeterOraMadrid.getZone();
                        Gson gson = new Gson();
                        if (zone != null)
                            bundle.putString("zona", gson.toJson(zone));
                        if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, PurchaseConfigActivityOra.class))
                            return;
                        NavigationHandler.startActivityAnimated(this, PurchaseConfigActivityOra.class, bundle);
                    } else {
                        TrackableActivity.tolog("COMPRA NORMAL");
                        bundle.putParcelable("location", currentLocation);
                        NavigationHandler.startActivityAnimated(this, ParkingmeterPurchaseDetailsOraActivity.class, bundle, false, true, PARKINGMETER_PURCHASE_REQUEST_CODE);

                    }
                }

            } else {
                // Outside Madrid the BSM purchase screen opens for a result, and onActivityResult
                // then fetches the running parking again.
                NavigationHandler.startActivityAnimated(this, ParkingmeterPurchaseDetailsActivity.class, null, false, true, PARKINGMETER_PURCHASE_REQUEST_CODE);
            }
        }
    }

    /**
     * Outside Madrid the stop goes straight to the server. In Madrid it opens the configuration
     * screen with the running parking's zone as JSON, and without a running Madrid parking the
     * click is ignored.
     */
    @Override
    public void onStopClicked() {

        TrackableActivity.tolog("onStopClicked");
        if (!isOraMadridzone) {
            AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_FINISH);
            doStopParkingmeterCommunication();
        } else {
            if (BaseActivity.parkingmeterOraMadrid == null)
                return;

            Bundle bundle = new Bundle();
            ParkingmeterOraMadrid parkingmeterOraMadrid1;
            parkingmeterOraMadrid1 = BaseActivity.parkingmeterOraMadrid;
            if (parkingmeterOraMadrid1 != null) {
                ParkingmeterZoneORA parkingmeterZoneORA = parkingmeterOraMadrid1.getZone();
                Gson gson = new Gson();
                if (parkingmeterZoneORA != null) {
                    bundle.putString("zona", gson.toJson(parkingmeterZoneORA));
                }
                // This only logs for these client groups; any blocking is left to
                // interceptDoraOrLiteRestrictedActivities below.
                if (Client.checkClientColective(Client.AGRUPACION_DORA, this.getClient()) || Client.checkClientColective(Client.AGRUPACION_LITE, this.getClient())) {
                    TrackableActivity.tolog("DORA  USER Restringed ");
                }

                if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, PurchaseConfigActivityOra.class))
                    return;
                NavigationHandler.startActivityAnimated(this, PurchaseConfigActivityOra.class, bundle);
            } else {
                String info = getResources().getString(R.string.pkmapafuerazona);
                MCMsgError mcmgerror = new MCMsgError(this, 997, info, false, false);
            }
        }
    }

    @Override
    public void setNewParquimeterMad(ParkingmeterOraMadrid parkingmeterOraMadrid) {

        // The parking goes into the shared static before any refresh, so onResume sees it. A null
        // parking is stored too, but no refresh follows.
        BaseActivity.parkingmeterOraMadrid = parkingmeterOraMadrid;
        if (parkingmeterOraMadrid != null) {
            // Makes sure the Madrid fragment exists, shows the panel with the car marker at the
            // parking location, and schedules screen tracking.
            updateInfoMad();
            updateParkingmeterStartedViews(BaseActivity.parkingmeterOraMadrid);
            testScreen();
        }
    }

    /**
     * Clears the zone state, including the static zoneOra shared through BaseActivity, so a later
     * instance does not start with this zone; parkingmeterOraMadrid is left as it is.
     */
    @Override
    public void onDestroy() {
        isOraMadridzonecentral = false;
        isOraMadridzone = false;
        lastZoneOra = null;
        BaseActivity.zoneOra = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TrackableActivity.tolog("MAPA PK on activity result" + " requestCode " + requestCode);
        TrackableActivity.tolog("MAPA PK on activity result" + " resultCode " + resultCode);

        // Back from the GPS settings screen, location is requested again with a null listener
        // instead of onLocationChanged.
        if (requestCode == LocationHandler.SETTINGS_GPS_ACTIVITY_REQUEST_CODE) {
            locationHandler.requestUserLocation(PARKINGMETER_LOCATION_REFRESH_INTERVAL, null);
        } else if (requestCode == PARKINGMETER_PURCHASE_REQUEST_CODE && resultCode == RESULT_OK) {
            updateDetailsFragmentState(ParkingmeterDetailsFragment.States.STEEP);
            doGetParkingmeterStartedCommunication(false);
            clearRoute();
        } else if (requestCode == PARKINGMETER_PURCHASE_REQUEST_CODE && resultCode != RESULT_OK) {
            updateDetailsFragmentState(ParkingmeterDetailsFragment.States.STEEP);
            doGetParkingmeterStartedCommunication(false);
            //Activity canceled
            TrackableActivity.tolog("MAPA PK on activity result restaurando fragment ");
            if (isOraMadridzone) {
                updateDetailsFragmentState(ParkingmeterDetailsFragment.States.UNSTARTED);

                if (detailsFragment != null) {
                    detailsFragment.showmsg(true);

                }
            }
        } else {
            // Any other request code is left to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only after the map notification has closed can the central-zone consent message appear.
     */
    @Override
    public void OnNotificationMapClosed() {
        notificationshow = true;
        requestConsentMC();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // 1 is GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE, so only user gestures mark a
        // move as user-driven; animations and API moves do not.
        performingUserEvent = (reason == 1);
    }

    @Override
    public void onCameraIdle() {
        performingUserEvent = false;
        if (googleMap != null) {
            float zoom;
            zoom = googleMap.getCameraPosition().zoom;
            // Example: idle at zoom 15.5 keeps ismapinit false and updateAll is skipped; idle at
            // 16.0 after the first fix sets it true for good.
            if (zoom >= minzoom && !requestingLocation) {
                ismapinit = true;
            }
        }
        TrackableActivity.tolog("MAPA parkimeter ON CAMERA IDLE  mapinit " + ismapinit);
        if (ismapinit)
            updateAll();
    }

    @Override
    public void onCameraMove() {
        // A one-finger user pan stops following the GPS fix. With two fingers, as in a pinch,
        // touchEventPointNum is 2 and tracking stays as it was.
        if (touchEventPointNum == 1 && performingUserEvent) {
            setTrackCurrentLocation(false);
        }
        // Once initialised, the pin follows the camera centre on every move, so it always marks
        // the point that updateAll will geocode.
        if (googleMap != null && currentLocationMarker != null && ismapinit) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            currentLocationMarker.setPosition(cameraPosition.target);
            TrackableActivity.tolog("MAPA UPDATE MAP onCameraMove()  touchEventPointNum " + touchEventPointNum);
            TrackableActivity.tolog("MAPA UPDATE MAP onCameraMove()  performingUserEvent " + performingUserEvent);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        TrackableActivity.tolog("MAPA ONLOCATION CHANGET MAPINIT " + ismapinit);
        // Only the first non-null fix sends its coordinates, as "lat, lng", to
        // getNotificationsToScren; later fixes just replace realLocation.
        if (this.realLocation == null && location != null) {
            String msgloc = "";
            msgloc = msgloc + location.getLatitude() + ", " + location.getLongitude();
            getNotificationsToScren("18", msgloc);
        }
        this.realLocation = location;
        // Once the map is initialised the working point is the camera centre; before that it is
        // DataHolder's last location, which may be null.
        if (googleMap != null && ismapinit) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            currentLocation = cameraPosition.target;
        } else {
            currentLocation = DataHolder.getLast_location();
        }

        if (currentLocation != null) {

            // Geocoding here sets the zone flags that decide which initial fetch runs below.
            isInsideAvailableZone();


            // Runs once. If the first usable point geocoded to Madrid, the Madrid zones are
            // fetched; otherwise the running BSM parking is fetched. Both keep the placeholder bar
            // until the response.
            if (requestingLocation) {
                requestingLocation = false;
                if (!isOraMadridzone) {
                    doGetParkingmeterStartedCommunication(true);
                } else {
                    doGetParkingmeterOraMadridStartedCommunication(true);
                }
            }
        }

    }

    /**
     * Picks the screen name to track from the zone flags and the running parkings. Example: in
     * Barcelona with parkingmeter set, the running-BSM name is tracked and ispkactives turns true.
     * In Madrid with no parking and ispkactives false, the generic map name is tracked. Outside
     * both zones nothing is tracked.
     */
    public void controltrackscreen() {
        if (parkingmeter != null && isbcnzone) {
            ispkactives = true;
            mocaTrackScreen("bd_screen_mapa_parquimetro_en_curso_bsm", this);
        }
        if (BaseActivity.parkingmeterOraMadrid != null && isOraMadridzone) {
            ispkactives = true;
            mocaTrackScreen("bd_screen_mapa_parquimetro_en_curso_mad", this);
        }
        TrackableActivity.tolog("controltrackscreen PK ACTIVES " + ispkactives);
        if (!ispkactives && (isbcnzone || isOraMadridzone)) {
            mocaTrackScreen("bd_screen_mapa_parquimetros", this);
        }
    }

    /**
     * Runs controltrackscreen 4 s later through the root view's message queue; each call posts a
     * new ControlTrack, so several can be waiting at once.
     */
    public void testScreen() {
        if (rootLayout != null) {
            rootLayout.postDelayed(new ControlTrack(), 4000L);
        }

    }

    /**
     * Each restart fetches the Madrid zones again and rebuilds oraMadridDrawer, whatever the
     * current zone.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        TrackableActivity.tolog(" MAPA PK   onRestart() ");
        doGetParkingmeterOraMadridStartedCommunication(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackableActivity.tolog(" MAPA PK   onResume() ");
        // The state is compared by its enum name. UNSTARTED shows the fragment's message unless
        // ParkingmeterDetailsFragment.isokinpause is set, and STARTING hides it. The local ispause
        // is not read.
        if (detailsFragment != null) {
            String nstate = detailsFragment.currentState.toString();
            TrackableActivity.tolog("   parkimeter onresume  state " + nstate);
            boolean ispause = ParkingmeterDetailsFragment.isokinpause;
            if (nstate.contentEquals("UNSTARTED") && !ParkingmeterDetailsFragment.isokinpause) {
                if (detailsFragment != null) {
                    detailsFragment.showmsg(true);
                }
            }
            if (nstate.contentEquals("STARTING")) {
                if (detailsFragment != null) {
                    detailsFragment.showmsg(false);
                    TrackableActivity.tolog("iniciado");
                }

            }
        } else {
            TrackableActivity.tolog("   detailsFragment null ");
        }
        // A running Madrid parking re-adds the Madrid fragment if needed and redraws the panel and
        // the car marker.
        if (BaseActivity.parkingmeterOraMadrid != null && isOraMadridzone) {
            updateInfoMad();
            ispkactives = true;
            updateParkingmeterStartedViews(BaseActivity.parkingmeterOraMadrid);
        }
    }

    /**
     * Counts the pointers on the map: ACTION_DOWN sets 1, each extra finger adds one, each lifted
     * extra finger takes one away, and the final ACTION_UP resets to 0. Example: first finger
     * down, second down, second up gives 1, 2, 1.
     */
    @Override
    public void onMapTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchEventPointNum = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchEventPointNum++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchEventPointNum--;
                break;
            case MotionEvent.ACTION_UP:
                touchEventPointNum = 0;
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners are registered after the base class has handled the map.
        super.onMapReady(googleMap);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnPolygonClickListener(this);
    }

    /**
     * Returning false keeps the default Google Maps marker click behaviour, which centres the
     * marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Zone polygons carry their ParkingmeterZoneORA as tag, and the tapped zone's name becomes
     * titlezone; an untagged polygon changes nothing.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {

        ParkingmeterZoneORA zona = (ParkingmeterZoneORA) polygon.getTag();
        if (zona != null) {
            titlezone = zona.getName();
        }
    }

    /**
     * Clearing the map here only removes the walking route.
     */
    private void clearMap() {
        clearRoute();
    }

    /**
     * Runs on camera idle once initialised, and after the pin is dragged. It reads the camera
     * centre, geocodes it again and, in Madrid, finds the zone polygon under it before refreshing
     * the pin title and the panel.
     */
    private void updateAll() {
        TrackableActivity.tolog("MAPA UPDATE ALL" );
        if (googleMap != null && ismapinit) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            currentLocation = cameraPosition.target;
            isInsideAvailableZone();
        }
        if (this.isOraMadridzone) {
            if (oraMadridDrawer != null) {
                // getPoligon runs before getZone, which is read right after it and stored in the
                // shared zoneOra and the active-parking view.
                Polygon poligono = oraMadridDrawer.getPoligon(currentLocation);
                ParkingmeterZoneORA zonamaorkrer = oraMadridDrawer.getZone();
                zoneOra = zonamaorkrer;
                if (zoneOra != null) {
                    if (this.activeParkimeterInfoView != null)
                        this.activeParkimeterInfoView.setZone(zoneOra);
                }
                if (poligono != null) {
                    // titlezone is taken from the polygon tag here, but updateCurrentLocationTitle
                    // rebuilds it right after.
                    this.titlezone = poligono.getTag().toString();

                    // Through this path a central zone asks for consent at most once, because the
                    // static ismcsowh is set here; requestConsentMC still needs notificationshow
                    // to show anything.
                    if (zoneOra.iscentral() && !consentuserMC && !ismcsowh) {
                        requestConsentMC();
                        ismcsowh = true;
                    }

                    // The limit-zone warning applies only when islimitzone reports the pin at a
                    // zone limit and no Madrid parking is running. It shows the first time, or
                    // when both latitude and longitude have changed and the new barrio code does
                    // not contain the previous one as a substring.
                    if (currentLocationMarker != null && oraMadridDrawer.islimitzone(poligono, currentLocationMarker.getPosition()) && BaseActivity.parkingmeterOraMadrid == null) {
                        String info = getResources().getString(R.string.pklimitzonemsg);
                        if (lastcurrentLocation == null) {
                            MCMsgError mcmgerror = new MCMsgError(this, 997, info, false, false);
                        } else if (lastcurrentLocation.latitude != currentLocationMarker.getPosition().latitude
                                && lastcurrentLocation.longitude != currentLocationMarker.getPosition().longitude &&
                                !zoneOra.getBarrioCode().toString().contains(lastzonecode)) {

                            MCMsgError mcmgerror = new MCMsgError(this, 997, info, false, false);

                        }

                        // Position and barrio code are remembered every time the pin is at a
                        // limit, whether or not the warning was shown.
                        lastcurrentLocation = currentLocationMarker.getPosition();
                        lastzonecode = zoneOra.getBarrioCode().toString();
                    }
                }
            }
        }


        // The title refresh runs before the panel refresh, and each of them geocodes the point
        // again.
        updateCurrentLocationTitle();
        updateScreenBasedOnUserLocation();
    }

    private String lastzonecode;


    // Reverse-geocodes the current location to detect whether it is in Barcelona or Madrid
    private boolean isInsideAvailableZone() {
        if (currentLocation != null) {
            // Uses a Spanish locale and asks for one result; matching ignores case. If neither
            // city matches, isbcnzone and isOraMadridzone keep their earlier values and false is
            // returned. Example: an address whose locality is Madrid sets isOraMadridzone true,
            // sets isbcnzone false and returns true.
            Geocoder geocoder = new Geocoder(this, new Locale("es"));
            Boolean isKnownLocation = false;
            try {
                List<Address> addresses = geocoder.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);
                if (addresses != null && !addresses.isEmpty() && BARCELONA_KEY.equalsIgnoreCase(addresses.get(0).getSubAdminArea())){
                    isKnownLocation = true;
                    isbcnzone = true;
                    isOraMadridzone = false;
                }
                if (addresses != null && !addresses.isEmpty() && MADRID_KEY.equalsIgnoreCase(addresses.get(0).getLocality())) {
                    isKnownLocation = true;
                    isOraMadridzone = true;
                    isbcnzone = false;
                }
                return isKnownLocation;
            } catch (Exception e) {
                e.getMessage();

            }
        }
        return false;
    }

    /**
     * Builds the pin title and creates the pin on first use. Madrid uses the zone under the point;
     * elsewhere the geocoded address is kept only when this geocode matched Barcelona, and a
     * fallback message is used otherwise.
     */
    private void updateCurrentLocationTitle() {
        if (currentLocation != null && (googleMap != null || ismapinit)) {
            boolean isKnownLocation = isInsideAvailableZone();
            String title = LocationTransformer.getAddressFromLocation(this, currentLocation, false);
            TrackableActivity.tolog("MAPA UPDATE MARKET TITLE address" + title);
            TrackableActivity.tolog("MAPA UPDATE MARKET TITLE ZONE isOraMadridzone" + isOraMadridzone);

            if (this.isOraMadridzone) {
                if (oraMadridDrawer != null) {
                    Polygon poligono = oraMadridDrawer.getPoligon(currentLocation);
                    if (poligono != null) {
                        ParkingmeterZoneORA zonamaorkrer = (ParkingmeterZoneORA) poligono.getTag();
                        if (zonamaorkrer != null) {
                            // The barrio code is parsed as an integer, so leading zeros drop.
                            // Example: code "07" and name "Centro" give "<zone title> 7-Centro".
                            int codemadrid = Integer.parseInt(zonamaorkrer.getBarrioCode().toString());
                            titlezone =  this.getString(R.string.parking_purchase_details_zone_title)+" "+ codemadrid+"-" + zonamaorkrer.getName();
                            // Central zones also try the consent message here, gated by
                            // notificationshow and lastZoneOra inside requestConsentMC.
                            if (zonamaorkrer.iscentral() && !consentuserMC) {
                                requestConsentMC();

                            }
                        } else {
                            titlezone = getResources().getString(R.string.pkmt_msg_one_zone);
                        }
                    } else
                        titlezone = getResources().getString(R.string.pkmt_msg_one_zone);
                }
                title = titlezone;
            } else if (!isbcnzone || !isKnownLocation) {
                title = getResources().getString(R.string.pkmt_msg_one_zone);
            }
            TrackableActivity.tolog("MAPA UPDATE MARKER TIT " + title);
            CustomInfoWindowAdapter adapter = new CustomInfoWindowAdapter(this);

            // A tagged pin already exists, so only its title and info window change; an empty
            // title leaves the info window as it was.
            if (currentLocationMarker != null && currentLocationMarker.getTag() != null) {
                currentLocationMarker.setTitle(title);
                if (title != null && title.length() > 0) {
                    currentLocationMarker.showInfoWindow();
                }
            } else {
                // First call: the custom marker layout is measured with no constraints, laid out
                // at that size and drawn into an ARGB_8888 bitmap that becomes the pin icon.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.view_custom_marker, null);

                ImageView profileImageView;

                profileImageView = marker.findViewById(R.id.profile_image);

                marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
                marker.buildDrawingCache();

                Bitmap b = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

                Drawable rectangleDrawable = marker.getBackground();
                if (rectangleDrawable != null)
                    rectangleDrawable.draw(canvas);
                marker.draw(canvas);

                MarkerOptions markerOptions = new MarkerOptions();

                markerOptions.position(currentLocation);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(b));

                // The new pin is tagged so later calls take the retitle branch, and made draggable
                // so onMarkerDragEnd can move the working point; the info window adapter is set
                // here.
                currentLocationMarker = googleMap.addMarker(markerOptions);
                currentLocationMarker.setTitle(title);
                currentLocationMarker.setTag(LOCATION_ADDRESS_TAG);
                currentLocationMarker.setDraggable(true);
                googleMap.setInfoWindowAdapter(adapter);

                if (title != null && title.length() > 0) {
                    currentLocationMarker.showInfoWindow();
                }
            }
        }
    }

    /**
     * After the base class clears the car marker, the car button hides only if carLocation is now
     * null.
     */
    @Override
    public void deleteCarLocationMarker() {
        super.deleteCarLocationMarker();
        if (currentCarLocationImageView != null && carLocation == null) {
            currentCarLocationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * After the base class places the marker, the car button shows only if carLocation is set.
     */
    @Override
    public void updateCarLocationMarker(LatLng location) {
        super.updateCarLocationMarker(location);
        if (currentCarLocationImageView != null && carLocation != null) {
            currentCarLocationImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tint comes from the personalization state list with gray as default; the flag is stored
     * only when the locate button exists.
     */
    public void setTrackCurrentLocation(boolean trackCurrentLocation) {
        if (currentLocationImageView != null) {
            int defcolor = getResources().getColor(R.color.colorGray);
            currentLocationImageView.setImageTintList(personalizacion.getStatesList(personalizacion.getMapas_ColoriconoCentrarmapaactivado(), defcolor));
            this.trackCurrentLocation = trackCurrentLocation;
        }
    }

    /**
     * Cancels any route request still in flight, removes the drawn line and forgets the route.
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
     * Shows the consent message only for a central zone, only after the map notification has
     * closed, and only when the zone name differs from the last one shown. Example: moving from
     * central zone A to central zone B shows it again; staying in A does not.
     */
    public void requestConsentMC() {

        if (zoneOra!= null && zoneOra.iscentral()) {
            if (!Objects.equals(zoneOra.getName(), lastZoneOra) && notificationshow) {
                MCMsg mcmg = new MCMsg(this, zoneOra);
                ismcsowh = true;
                lastZoneOra = zoneOra.getName();
            }
        }

    }

    @Override
    public void settUserConsentMC(boolean consent) {
        super.settUserConsentMC(consent);

    }

    private void updateDetailsFragmentState(ParkingmeterDetailsFragment.States state) {
        if (detailsFragment != null) {
            detailsFragment.updateState(state);
        }
    }

    /**
     * Showing sets the container height to wrap its content and hiding sets it to 0, instead of
     * changing visibility. A 400 ms AutoTransition is then passed to
     * TransitionManager.beginDelayedTransition for the root layout.
     */
    public void updateDetailsFragmentLayoutVisibility(boolean visible) {
        if (visible) {
            infoLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            infoLayout.requestLayout();
        } else {
            infoLayout.getLayoutParams().height = 0;
            infoLayout.requestLayout();
        }
        Transition transition = new AutoTransition();
        transition.setDuration(400L);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
    }

    /**
     * One dialog covers two errors: the payment-method case opens MyPaymentMethodsActivity with
     * request code 1234, and the unpaid case opens MenuActivity. Cancel does nothing.
     */
    private void showErrorDialog(boolean isPaymentMethodError) {
        NotificationDialog notificationDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                this.dismiss();
                if (isPaymentMethodError) {
                    NavigationHandler.startActivityAnimated(MapsParkingMeterActivity.this, MyPaymentMethodsActivity.class, null, false, true, 1234);
                } else {
                    NavigationHandler.startActivityAnimated(MapsParkingMeterActivity.this, MenuActivity.class, true);
                }
            }

            @Override
            public void onCancelClick() {
            }
        };
        if (isPaymentMethodError) {
            notificationDialog.setMessages(this.getString(R.string.bip_pay_no_payment_method_error_message), this.getString(R.string.accept), null);
        } else {
            notificationDialog.setMessages(this.getString(R.string.unpaid_user_error_message), this.getString(R.string.accept), null);
        }
        notificationDialog.show();
    }

    private void updateScreenBasedOnUserLocation() {

        // isInsideAvailableZone is the last test, so it geocodes only when no parking is running.
        // Outside both cities, restricted client groups and the only-BSM configuration get
        // OUT_OF_RANGE; everyone else goes to ParkingMeterActivity and this screen finishes.
        if (parkingmeter == null && BaseActivity.parkingmeterOraMadrid == null && !isInsideAvailableZone()) {

            boolean resitreted = Client.isColectiveWithoutObes(cache.getClient());
            resitreted = resitreted || Client.checkClientColective(Client.AGRUPACION_CAIXA, cache.getClient());
            boolean all_restricted = AppConfiguration.isOnlyBSM(cache.getAppConfiguration());
            if( resitreted || all_restricted )
            {
                detailsFragment.setContent(null, ParkingmeterDetailsFragment.States.OUT_OF_RANGE);
                updateDetailsFragmentLayoutVisibility(true);
            } else {
                startTelparkActivity();
            }

        } else {
            // With a running parking, or inside a zone, the Madrid flag picks which panel refresh
            // runs; the BSM version also fetches the price.
            if (isOraMadridzone) {

                updateParkingmeterStartedViews(BaseActivity.parkingmeterOraMadrid);
            }
            else
                updateParkingmeterStartedViews(parkingmeter);
        }
        // Each refresh schedules another tracking check.
        testScreen();
    }

    /**
     * Gives the details fragment the BSM parking, where null means none is running, and fetches
     * the price only for a running one. It then shows the panel and moves the car marker to the
     * parking location, or clears it.
     */
    private void updateParkingmeterStartedViews(ParkingmeterBSM parkingmeter) {

        if (detailsFragment != null) {
            detailsFragment.setContent(parkingmeter);
            if (parkingmeter != null) {
                doGetCurrentPriceCommunication();
            }

        }

        updateDetailsFragmentLayoutVisibility(true);
        updateCarLocationMarker(parkingmeter != null ? parkingmeter.getLocation() : null);
    }

    /**
     * The Madrid fragment supplies its own content, so here only the panel is shown and the car
     * marker follows the parking location.
     */
    private void updateParkingmeterStartedViews(ParkingmeterOraMadrid parkingmeterOraMadrid) {

        updateDetailsFragmentLayoutVisibility(true);
        updateCarLocationMarker(parkingmeterOraMadrid != null ? parkingmeterOraMadrid.getLocation() : null);
    }

    /**
     * Adds the Madrid fragment on top of the plain one in info_layout the first time; later calls
     * find it already set.
     */
    private void updateInfoMad() {
        if (detailsFragmentmad == null) {
            detailsFragmentmad = new ParkingmeterDetailsFragmentMad();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.info_layout, detailsFragmentmad)
                    .commit();
        }
    }

    /**
     * When the map has loaded, the camera jumps to the last known location at zoom 17, if there is
     * one.
     */
    @Override
    public void onMapLoaded() {
        TrackableActivity.tolog("ONLOCATION CHANGET MAP LOADED " );
        if (DataHolder.getLast_location() != null) {
            animateCamera(DataHolder.getLast_location(), 17.0F);
        }
    }

    /**
     * A tap on the map removes the walking route.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        clearRoute();
    }

    /**
     * The payment method is checked before the unpaid flag; unlike onStartClicked, the only-BSM
     * configuration does not skip these checks.
     */
    private void startComplainsActivity() {
        if (cache.getClient() != null && cache.getClient().getMedioPago() != null) {
            if (cache.getClient() != null && !cache.getClient().getImpagado()) {
                if (isOraMadridzone) {
                    NavigationHandler.startActivityAnimated(this, ParkingmeterComplainActivityOra.class);
                } else {
                    NavigationHandler.startActivityAnimated(this, ParkingmeterComplainActivity.class);
                }
            } else {
                showErrorDialog(false);
            }
        } else {
            showErrorDialog(true);
        }
    }

    /**
     * Builds the summary for the finished-parking screen. The finish notification is cancelled and
     * the stored car location cleared before the null check, so both happen even when no parking
     * was returned.
     */
    private void startParkingmeterFinishedActivity(ParkingmeterBSM parkingmeterBSM, boolean isMaxExceded) {
        List<PurchaseDetailsListItem> detailsListItems = new ArrayList<>();
        NotificationsSender.cancelFinishParkingMeterNotification(this);
        persistentData.setCarLocation(null);
        if (parkingmeterBSM == null) {
            return;
        }
        // When a running parking is held, its vehicle replaces the one in the finished parking.
        if (parkingmeter != null) {
            parkingmeterBSM.setVehicle(parkingmeter.getVehicle());
        }

        // List order: schedule with the formatted total, then the vehicle if present, then the
        // zone with the first section's segment description if present, so one to three entries.
        PurchaseDetailsListItem listItem = new PurchaseDetailsListItem(getString(R.string.schedule), parkingmeterBSM.getDateRangeString(this),
                R.drawable.calendar_icon, null, null, Common_operations.formatAmount(parkingmeterBSM.getTotalAmount(), session.getLanguage()));
        detailsListItems.add(listItem);

        Vehicle vehicle = parkingmeterBSM.getVehicle();
        if (vehicle != null) {
            String title = vehicle.getBrandAndModel(this);
            listItem = new PurchaseDetailsListItem(getString(R.string.vehicle), title,
                    R.drawable.car_icon_2, null, vehicle.getRegistration(), null);
            detailsListItems.add(listItem);
        }

        if (parkingmeterBSM.getConfiguration() != null) {
            String title = parkingmeterBSM.getConfiguration().getZoneValue(this);
            String subTitle = null;
            if (parkingmeterBSM.getConfiguration().getSections() != null && !parkingmeterBSM.getConfiguration().getSections().isEmpty()) {
                ParkingmeterSectionBSM section = parkingmeterBSM.getConfiguration().getSections().get(0);
                if (section.getSegment() != null) {
                    subTitle = section.getSegment().getDescription();
                }
            }
            listItem = new PurchaseDetailsListItem(getString(R.string.zone_text), title,
                    R.drawable.parkingmeter_zone_icon, null, subTitle, null);
            detailsListItems.add(listItem);
        }

        String descriptionText = getString(R.string.parkingmeter_finish_subtitle_text);
        // Example: with isMaxExceded true the text reads "<max time exceeded text> <finish
        // subtitle>".
        if (isMaxExceded) {
            descriptionText = getString(R.string.parkingmeter_max_time_exceded_text) + " " + descriptionText;
        }
        // PurchaseFinishPaymentActivity gets operation result 0 plus the list and the parking as
        // JSON.
        Bundle args = new Bundle();
        args.putString(PurchaseFinishPaymentActivity.SERVICE_TYPE_KEY, PurchaseFinishPaymentActivity.SERVICE_TYPE_PARKINGMETER);
        args.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0);
        args.putString(PurchaseFinishPaymentActivity.TITLE_TEXT_KEY, getString(R.string.parkingmeter_finish_title_text));
        args.putString(PurchaseFinishPaymentActivity.DESCRIPTION_TEXT_KEY, descriptionText);
        args.putString(PurchaseFinishPaymentActivity.RECYCLERVIEW_ITEMS_KEY, new Gson().toJson(detailsListItems));
        args.putString(PurchaseFinishPaymentActivity.PURCHASE_OBJECT_KEY,
                new Gson().toJson(parkingmeterBSM));

        NavigationHandler.startActivityAnimated(this, PurchaseFinishPaymentActivity.class, args, true);
    }

    /**
     * A running Madrid parking opens the Madrid info screen with no extras. Otherwise the BSM
     * details screen gets the parking as JSON, which is the string "null" when none is held.
     */
    private void startPurchaseDetailsActivity() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_DETAILS);
        if (parkingmeterOraMadrid != null) {
            if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, ParkingmeterInfoDetailsOraActivity.class))
                return;
            NavigationHandler.startActivityAnimated(this, ParkingmeterInfoDetailsOraActivity.class, null);
        } else {
            if (NavigationHandler.interceptDoraOrLiteRestrictedActivities(this, ParkingmeterPurchaseDetailsActivity.class))
                return;
            Bundle bundle = new Bundle();
            bundle.putString("parkingmeter", new Gson().toJson(parkingmeter));
            NavigationHandler.startActivityAnimated(this, ParkingmeterPurchaseDetailsActivity.class, bundle);
        }
    }

    /**
     * Tracks the switch, opens ParkingMeterActivity and finishes this screen.
     */
    private void startTelparkActivity() {
        mocaTrackScreen("bd_screen_mapa_parquimetro_telpark", this);
        startActivity(new Intent(this, ParkingMeterActivity.class));
        this.finish();
    }

    /**
     * showProgressBar true means the first load with the placeholder bar. False means a refresh:
     * the panel shows STARTING, and on success the map loading layout is hidden and a future start
     * date is checked.
     */
    private void doGetParkingmeterStartedCommunication(boolean showProgressBar) {
        if (!showProgressBar) {
            updateDetailsFragmentState(ParkingmeterDetailsFragment.States.STARTING);
        }
        OraAPI api = RestClient.get(RestClient.RestClientType.ORA);

        // A 503 reaches informError, which adds a temporary-unavailability dialog.
        api.getParkingmeterStart(session.getToken(), session.getLanguage())
                .enqueue(new BaseCallback<ParkingmeterBSM>(this, 0, Collections.singletonList(HttpsURLConnection.HTTP_UNAVAILABLE)) {
                    @Override
                    public void informError(int httpStatusCode, String message) {
                        super.informError(httpStatusCode, message);
                        if (httpStatusCode == HttpsURLConnection.HTTP_UNAVAILABLE) {
                            String errorMessage = getString(R.string.temporary_unavailable_operation_error_text);
                            Common_operations.showInformativeDialog(MapsParkingMeterActivity.this, errorMessage, getString(R.string.accept), true);
                        }
                    }

                    @Override
                    public void success(Call<ParkingmeterBSM> call, Response<ParkingmeterBSM> response) {
                        if (response.errorBody() == null && response.isSuccessful()) {
                            TrackableActivity.tolog("llamada start bcn " + response.toString());
                            parkingmeter = response.body();
                            // Status 201 opens the finished screen with isMaxExceded true, and
                            // nothing else runs, loading views included.
                            if (response.code() == 201) {
                                startParkingmeterFinishedActivity(parkingmeter, true);
                            } else {
                                // For 200 with a body, the finish notification is scheduled and a
                                // type-2 car location at the parking is stored, unless a type-2
                                // one is already stored.
                                if (parkingmeter != null && response.code() == 200) {
                                    NotificationsSender.setupFinishParkingMeterNotification(MapsParkingMeterActivity.this, parkingmeter);
                                    if (persistentData.getCarLocation() == null || persistentData.getCarLocation().getType() != 2) {
                                        persistentData.setCarLocation(new CarLocation(2, parkingmeter.getLocationAsLatLng(), LocationTransformer.getAddressFromLocation(MapsParkingMeterActivity.this, parkingmeter.getLocationAsLatLng())));
                                    }
                                }
                                // Any other successful code, such as 204 with no body, leaves
                                // parkingmeter null, and the screen refreshes as having no running
                                // parking.
                                if (showProgressBar) {
                                    setLoadingViewsVisibility(false);
                                } else {
                                    setMapLoadingVisibility(false);
                                    checkParkingStartingInFuture();
                                }
                                updateScreenBasedOnUserLocation();
                            }
                        }
                    }

                    @Override
                    public void fail(Call<ParkingmeterBSM> call, Throwable throwable) {
                    }
                });
    }

    /**
     * Fetches the Madrid zone data with getParkingmeterZonasMadrid and builds oraMadridDrawer from
     * it; showProgressBar means the same as in doGetParkingmeterStartedCommunication.
     */
    private void doGetParkingmeterOraMadridStartedCommunication(boolean showProgressBar) {

        TrackableActivity.tolog("ORA MADRID GET PARKIMETER INIT");

        if (!showProgressBar) {
            updateDetailsFragmentState(ParkingmeterDetailsFragment.States.STARTING);
        }
        OraAPI api = RestClient.get(RestClient.RestClientType.ORA);
        api.getParkingmeterZonasMadrid(session.getToken(), session.getLanguage()).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                // On failure a refresh opens ParkingMeterActivity, while the first load only hides
                // the bar; updateScreenBasedOnUserLocation runs in both cases.
                if (showProgressBar) {
                    setLoadingViewsVisibility(false);
                } else {
                    setMapLoadingVisibility(false);
                    startTelparkActivity();

                }
                updateScreenBasedOnUserLocation();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (showProgressBar) {
                    setLoadingViewsVisibility(false);
                } else {
                    setMapLoadingVisibility(false);
                }

                // An error body, an unsuccessful status or an empty body opens
                // ParkingMeterActivity; otherwise the drawer is built on googleMap from the raw
                // response body.
                if (response.errorBody() != null || !response.isSuccessful() || response.body() == null) {
                    startTelparkActivity();
                } else {
                    oraMadridDrawer = new OraMadridDrawer(MapsParkingMeterActivity.this, googleMap, response.body());
                }
                updateScreenBasedOnUserLocation();
            }
        });
    }

    /**
     * Parses the start date as a UTC ISO-8601 string with milliseconds and a literal Z. If it is
     * later than now, it is shown in the device's time zone as dd/MM/yyyy - HH:mm:ss. Example: a
     * start at 10:00:00.000Z on a device at UTC+1 displays 11:00:00.
     */
    private void checkParkingStartingInFuture() {
        if (parkingmeter == null) {
            return;
        }
        SimpleDateFormat parkingStartDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        parkingStartDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat startInFutureDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
        try {
            Date parkingStartDate = parkingStartDateFormat.parse(parkingmeter.getStartDate());
            if (parkingStartDate != null && new Date().getTime() < parkingStartDate.getTime()) {
                String parkingStartDateToBeShown = startInFutureDateFormat.format(parkingStartDate);
                NotificationDialog notificationDialog = new NotificationDialog(this) {
                    @Override
                    public void onConfirmClick() {
                        this.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                };
                notificationDialog.setMessages(getString(R.string.parkingmeter_starting_in_future_text, parkingStartDateToBeShown),
                        getString(R.string.accept), null);
                notificationDialog.show();
            }
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    /**
     * The guard flag drops repeated taps while a stop is in flight, and the panel shows STOPPING
     * in the meantime.
     */
    private void doStopParkingmeterCommunication() {

        if (!isstopingBcnParkimeter) {
            isstopingBcnParkimeter = true;
            updateDetailsFragmentState(ParkingmeterDetailsFragment.States.STOPPING);
            // Fully qualified because android.location.Location is imported; the camera-centre
            // point is sent when known, otherwise null.
            com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location location = null;
            if (currentLocation != null) {
                location = new com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location(currentLocation.latitude, currentLocation.longitude);
            }

            OraAPI api = RestClient.get(RestClient.RestClientType.ORA);
            Call<ParkingmeterBSM> call = api.stopParkingmeter(session.getToken(), session.getLanguage(), location);
            // 406, 500 and 503 are routed to informError below.
            CallHandler.enqueueSingletonCall(call, new BaseCallback<ParkingmeterBSM>(MapsParkingMeterActivity.this,
                    Arrays.asList(HttpsURLConnection.HTTP_NOT_ACCEPTABLE, HttpsURLConnection.HTTP_INTERNAL_ERROR, HttpsURLConnection.HTTP_UNAVAILABLE)) {
                @Override
                public void success(Call<ParkingmeterBSM> call, Response<ParkingmeterBSM> response) {
                    setMapLoadingVisibility(false);
                    isstopingBcnParkimeter = false;
                    // A stopped parking opens the finished screen; an error or an empty body shows
                    // the already-stopped dialog.
                    if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                        startParkingmeterFinishedActivity(response.body(), false);
                    } else {
                        String errorMessage = getString(R.string.parkingmeter_already_stopped_error_text);
                        Common_operations.showCloseActivityDialog(MapsParkingMeterActivity.this, errorMessage);
                    }
                }

                // A network failure puts the panel back to RUNNING and shows a connection toast.
                @Override
                public void fail(Call<ParkingmeterBSM> call, Throwable throwable) {
                    isstopingBcnParkimeter = false;
                    setMapLoadingVisibility(false);
                    updateDetailsFragmentState(ParkingmeterDetailsFragment.States.RUNNING);
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_serverconexproblem), Toast.LENGTH_LONG).show();
                }

                @Override
                public void informError(int httpStatusCode, String message) {
                    super.informError(httpStatusCode, message);
                    updateDetailsFragmentState(ParkingmeterDetailsFragment.States.RUNNING);
                    NotificationDialog notificationDialog = new NotificationDialog(MapsParkingMeterActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            this.dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    };
                    // 406 shows the minimum-time message, and 500 or 503 the contact-us message;
                    // any other code shows the dialog without setMessages being called.
                    switch (httpStatusCode) {
                        case HttpsURLConnection.HTTP_NOT_ACCEPTABLE:
                            notificationDialog.setMessages(getString(R.string.parkingmeter_min_time_error_text), getString(R.string.accept), null);
                            break;
                        case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                        case HttpsURLConnection.HTTP_UNAVAILABLE:
                            notificationDialog.setMessages(getString(R.string.parkingmeter_stop_contact_us_error_text), getString(R.string.accept), null);
                            break;
                    }
                    notificationDialog.show();
                }
            });
        }
    }

    public void setMapLoadingVisibility(boolean enabled) {
        loadingLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Loading attaches a placeholder progress bar over the map view and hides the info group.
     * Finishing removes the bar kept from the last attach and shows the group again.
     */
    public void setLoadingViewsVisibility(boolean enabled) {
        if (enabled) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(mapFragmentView, R.color.agua_marina, 52, 10);
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
        }

        infoLayoutGroup.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * The pattern keeps up to six decimals, and US symbols make the output use '.' so
     * Double.valueOf can parse it. Example: 2.1234567 formats to "2.123457".
     */
    public double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Only a running BSM parking has a price to fetch. The header stays in its loading state until
     * a successful response arrives; a null body shows 0.0 formatted for the session language.
     */
    private void doGetCurrentPriceCommunication() {
        if (parkingmeter == null) {
            return;
        }
        if (detailsFragment != null) {
            detailsFragment.setHeaderAmountLoading(true);
        }
        OraAPI api = RestClient.get(RestClient.RestClientType.ORA);
        Call<ComplexAmountBSM> call = api.getParkingmeterCurrentPrice(session.getToken(), session.getLanguage());
        call.enqueue(new BaseCallback<ComplexAmountBSM>(MapsParkingMeterActivity.this) {
            @Override
            public void success(Call<ComplexAmountBSM> call, Response<ComplexAmountBSM> response) {
                if (response.errorBody() == null && response.isSuccessful() && detailsFragment != null) {
                    ComplexAmountBSM complexAmountBSM = response.body();
                    if (complexAmountBSM != null) {
                        detailsFragment.setHeaderContent(Common_operations.formatAmount(complexAmountBSM.getTotalAmount(), session.getLanguage()));
                    } else {
                        detailsFragment.setHeaderContent(Common_operations.formatAmount(0.0, session.getLanguage()));
                    }
                    detailsFragment.setHeaderAmountLoading(false);
                }
            }

            @Override
            public void fail(Call<ComplexAmountBSM> call, Throwable throwable) {
            }
        });
    }

    @Override
    public void notifyGPSDisabled() {
        locationHandler.showGpsDisabledPopup(true);
    }

    /**
     * Moves a marker in a straight line from its current position to toPosition, one step every 16
     * ms on the calling thread's Handler, then shows or hides it. The start point goes through the
     * map projection to screen pixels and back.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction of duration, and each coordinate is t*target + (1 -
                // t)*start. Example: t = 0.25 from latitude 40.0 to 40.4 gives 40.1.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Dropping the pin makes its position the working point, centres the camera there and runs
     * updateAll; once ismapinit is true, the later camera idle runs it again.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        currentLocation = marker.getPosition();
        animateCamera(new LatLng(currentLocation.latitude, currentLocation.longitude));
        updateAll();
    }

    /**
     * A new fragment replaces those in info_layout. commitAllowingStateLoss lets this run even after
     * onSaveInstanceState.
     */
    public void newZonetoPurchase() {
        // Clears the running Madrid parking and drops the Madrid fragment reference before a fresh
        // plain fragment is installed, so onResume and the panel code treat the screen as having
        // no Madrid parking.
        BaseActivity.parkingmeterOraMadrid = null;
        detailsFragmentmad = null;
        detailsFragment = new ParkingmeterDetailsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.info_layout, detailsFragment)
                .commitAllowingStateLoss();

    }

    /**
     * Removes the car marker, clears the shared Madrid parking, finishes the active-parking view
     * and replaces the panel with a fresh plain fragment; commitAllowingStateLoss lets the swap
     * run even after state was saved.
     */
    public void finishParkimeterMad() {
        deleteCarLocationMarker();
        BaseActivity.parkingmeterOraMadrid = null;
        detailsFragmentmad = null;
        activeParkimeterInfoView.finish();
        detailsFragment = new ParkingmeterDetailsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.info_layout, detailsFragment)
                .commitAllowingStateLoss();


    }

    /**
     * Switches to the Madrid fragment. The plain fragment reference is dropped, so the
     * null-checked helpers such as updateDetailsFragmentState and onResume's message logic skip
     * it, and the Madrid fragment is added to info_layout.
     */
    public void onzoneparking() {
        detailsFragment = null;

        detailsFragmentmad = new ParkingmeterDetailsFragmentMad();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.info_layout, detailsFragmentmad)
                .commitAllowingStateLoss();
    }

    /**
     * Needs both a GPS fix and a car marker; the route goes from the real position, not the camera
     * centre, to the car.
     */
    public void navigateToCar() {
        if (realLocation == null || carMarker == null) return;

        LatLng currentLocation = new LatLng(realLocation.getLatitude(), realLocation.getLongitude());

        if (carMarker == null) return;

        String currentCoords = LocationTransformer.latLngToCoordsString(currentLocation);
        String carCoords = LocationTransformer.latLngToCoordsString(carMarker.getPosition());

        if (currentCoords == null || carCoords == null) {
            return;
        }
        // Tracking stops and the map loading layout shows while the route is requested; the
        // previous route is cleared first, so only one request and one line exist.
        setTrackCurrentLocation(false);
        setMapLoadingVisibility(true);

        clearRoute();
        final MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS);
        // routeCall is kept so that clearRoute can cancel it.
        routeCall = api.getRuta(session.getLanguage(), currentCoords, carCoords, "PIE");
        routeCall.enqueue(new BaseCallback<MapRoute>(this) {
            @Override
            public void success(Call<MapRoute> call, Response<MapRoute> response) {
                currentRoute = response.body();
                if (currentRoute == null) {
                    setMapLoadingVisibility(false);
                    return;
                }
                // The line is drawn only for a non-empty polyline string that is not the literal
                // "null"; loading is hidden on success and on failure.
                if (currentRoute.getPolyLine() != null && !currentRoute.getPolyLine().isEmpty() && !"null".equalsIgnoreCase(currentRoute.getPolyLine())) {
                    routePolyline = processAndDrawRoute(currentRoute, false);
                }

                setMapLoadingVisibility(false);
            }

            @Override
            public void fail(Call<MapRoute> call, Throwable t) {
                t.getMessage();
                setMapLoadingVisibility(false);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_serverconexproblem), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runnable posted by testScreen that only calls controltrackscreen; its constructor is
     * private, and the enclosing activity can still create it.
     */
    public class ControlTrack implements Runnable {

        private ControlTrack() {
        }

        @Override
        public void run() {
            controltrackscreen();
        }
    }


}
