/*
 * Provides a shared base for screens that host a Google map. It finds the map fragment when the
 * layout is set, checks location permissions on creation, and configures the map once it is ready.
 * Once fine location is granted, whether at start or after a request,
 * tryToSetGoogleMapLocationEnabled and initmap register the loaded callback, request the user's
 * location and place the car marker. User locations flow through onLocationChanged and onSuccess
 * into DataHolder, which onMapLoaded reads to center the camera. Subclasses draw POIs, routes and
 * the car marker through helper methods. POI icons load asynchronously through Picasso targets,
 * with targets, pendingPois and cachedBitmaps shared across calls.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.model.PolyLine;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.maps.LocationPopup;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.MapUtils;
import com.dalvonex.appmovil.utils.BitmapTarget;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.NotificationScreen;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dortaro.moca.MOCA;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the map-ready and map-loaded callbacks from the Maps SDK, location updates from
 * LocationHandler, and a one-shot location result as OnSuccessListener. Each subclass must call
 * setContentView with a layout that contains R.id.map_view.
 */
public abstract class BaseMapActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, LocationHandler.Listener, OnSuccessListener<Location> {

    /**
     * Zoom used by onMapLoaded when it centers on the last known position or on the fixed default
     * position.
     */
    public static final float INITIAL_ZOOM = 12.0f;
    /**
     * Alternative starting zooms for other map screens; none of them is read within this class.
     */
    public static final float PK_INITIAL_ZOOM = 9.0f;
    public static final float ITVS_INITIAL_ZOOM = 9.0f;
    public static final float HIGHWAYS_INITIAL_ZOOM = 8.0f;
    /**
     * Applied as the map's minimum zoom preference in onMapReady, so the user cannot zoom out past
     * 5.
     */
    public static final float MIN_ZOOM = 5.0f;
    /**
     * -1 means no explicit zoom, and animateCamera then moves without changing zoom. The
     * two-argument animateCamera sets this value and the one-argument version reuses it.
     */
    public float mapZoom = -1.0f;
    /**
     * Not read in this class; route lines take their width from R.dimen.polyline_width instead.
     */
    public static final int POLYLINE_WIDTH = 6;
    /**
     * Static, so every map screen shares it. Each constructor resets it to false, and it is set to
     * true while location permissions are being requested or background location is still missing.
     */
    public static boolean onPermissionRequest;
    /**
     * Null until onMapReady runs; updateCarLocationMarker, animateCamera and drawMarker check it
     * for null before use.
     */
    public GoogleMap googleMap;
    /**
     * The single car marker, created lazily by updateCarLocationMarker and cleared by
     * deleteCarLocationMarker.
     */
    public Marker carMarker = null;
    public LatLng carLocation;
    /**
     * Picasso holds targets weakly, so this list keeps each pending target reachable until its
     * bitmap arrives; a target removes itself on success.
     */
    private final List<Target> targets = new ArrayList<>();
    /**
     * Scaled POI icons keyed by image URL, so POIs sharing an icon reuse one descriptor instead of
     * scaling it again.
     */
    private final Map<String, BitmapDescriptor> cachedBitmaps = new HashMap<>();
    /**
     * POIs whose icon is still loading. It is checked together with poiMarkers so the same POI is
     * not queued twice before its marker exists.
     */
    private final List<MapPoi> pendingPois = new ArrayList<>();
    public LocationHandler locationHandler;
    /**
     * Set by requestCurrentLocation(boolean) and read in onSuccess to decide whether the camera
     * follows the fetched location.
     */
    private boolean updateCameraOnLocationChanged = false;
    public MapFragment mapFragment;
    private boolean hasBackLocation;
    /**
     * Permission snapshot taken in onCreate; onRequestPermissionsResult works with its own local
     * copies instead.
     */
    private boolean hasLocation;
    public boolean haspermision;
    /**
     * Set to true in onMapLoaded, once the map has rendered.
     */
    public boolean ismaploaded=false;

    public BaseMapActivity() {
        // Clears the static flag for each new instance, before onCreate decides whether to set it
        // again.
        onPermissionRequest = false;
    }

    @Override
    public void setContentView(int idView) {
        super.setContentView(idView);
        // The layout must be set before the lookup, because R.id.map_view only exists once it is
        // inflated. The map itself arrives later through onMapReady.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed twice: as the context, and as the listener for location changes
        // and permission notifications.
        locationHandler = new LocationHandler(this,this);
        hasLocation=LocationHandler.hasLocationPermissions(this);
        hasBackLocation=LocationHandler.hasBackLocationPermissions(this);
        // Without location permission the request path runs, and MOCA is set up later from
        // onRequestPermissionsResult. With permission, MOCA is set up right away.
        if(!hasLocation) {
            onPermissionRequest = true;
            TrackableActivity.tolog("MAPINIT INICIO SIN PERMISOS");
           requestApiLocationPermissions();
        }else{
            TrackableActivity.tolog("MAPINIT INICIO CON PERMISOS");
            onPermissionRequest = false;
            initmocaLocation();
        }
    }


    private void requestApiLocationPermissions() {
        // Above Android 10, LocationHandler asks for the permissions itself. On Android 10 and
        // below a notification screen is fetched instead, with a different code for Android 10
        // than for older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            locationHandler.checkPermissions(true);
        else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                getNotificationsToScren("35", "0,0");
            }else{
                    getNotificationsToScren("34", "0,0");
            }
        }
    }

    @Override
    public void onDestroy() {

        // Stops location updates and unregisters the receiver before the activity goes away, then
        // clears every marker and line from the map.
        if(locationHandler!=null){
            locationHandler.removeLocationUpdates();
            locationHandler.removeLocationReceiver();
        }
        if(googleMap!=null)
            googleMap.clear();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null locations are ignored, so the previously stored value stays.
        if(location!=null)
            DataHolder.setLast_location(new LatLng(location.getLatitude(),location.getLongitude()));
    }

    @Override
    public void onMapLoaded() {
        ismaploaded=true;
        // Centers at INITIAL_ZOOM on the last stored user location, or on fixed default
        // coordinates when none has been recorded yet.
        if(DataHolder.getLast_location()!=null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DataHolder.getLast_location(), INITIAL_ZOOM));
        }else{
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4502821,-3.6946887), INITIAL_ZOOM));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Style, disabled layers and UI controls are set first. The camera then starts at the same
        // default coordinates that onMapLoaded falls back to, without a zoom change.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Turns gestures on while keeping rotation, tilt, and scrolling during rotate or zoom
        // switched off.
        updateGoogleMapEvents(true);
        googleMap.setMinZoomPreference(MIN_ZOOM);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.4502821,-3.6946887)));

        // Proceeds to initmap only if fine location is already granted; otherwise the permission
        // result path calls this method again.
        tryToSetGoogleMapLocationEnabled();
    }

    @Override
    public void onPause() {
        // Forwards the pause to the map fragment before the activity's own handling.
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        super.onPause();
    }

    private void initmap(){
        // The loaded callback is registered only here. onMapLoaded and its camera centering
        // therefore happen only after fine location was found granted.
        googleMap.setOnMapLoadedCallback(this);
        requestCurrentLocation();
        // Mark its last known location if it exists
        if (persistentData.getCarLocation() != null) {
            // The stored car coordinates go through the overload that converts the service
            // location model.
            updateCarLocationMarker(persistentData.getCarLocation().getCoordinates());
        }
    }
    private void tryToSetGoogleMapLocationEnabled() {
        try {
            // setMyLocationEnabled throws when permission is missing. The explicit check and the
            // catch keep a revoked permission from ending the activity, and the exception is
            // reported as a generic Crashlytics message.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                initmap();
            }
        }catch (Exception e){
            Crashlytics.logException(new Throwable("Acceso a mapas sin permisos de ubicación."));
            e.getMessage();
        }
    }

    public void updateCarLocationMarker(com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location location) {
        // A null location clears carLocation but leaves any existing marker where it is on the
        // map.
        if (location != null) {
            carLocation = new LatLng(location.getLatitude(), location.getLongitude());
            updateCarLocationMarker(carLocation);
        }else{
            carLocation=null;
        }
    }

    public void updateCarLocationMarker(LatLng latLng) {
        // The marker is created on the first call that has a ready map; later calls only move it.
        // With no map yet, nothing is stored, not even carLocation.
        if (googleMap != null && latLng != null) {
            carLocation = latLng;
            if (carMarker == null) {
                carMarker = drawMarker(R.drawable.car_location_poi, carLocation, R.dimen.byd_map_marker_icon_width);
            }
            carMarker.setPosition(latLng);
        }
    }

    public void deleteCarLocationMarker(){
        // With no marker this does nothing, and carLocation keeps its value.
        if(carMarker!=null) {
            carLocation=null;
            carMarker.remove();
            carMarker=null;
        }
    }

    public void animateCamera(LatLng latLng) {
        // Reuses the zoom from the last two-argument call. While that zoom is still -1, the camera
        // moves without changing zoom.
        animateCamera(latLng, this.mapZoom);
    }

    public void animateCamera(LatLng latLng, float mapZoom) {
        // The zoom is stored even when the map or target is null. For example, animateCamera(p,
        // 15) followed by animateCamera(q) moves to q at zoom 15.
        this.mapZoom = mapZoom;
        if (googleMap != null && latLng != null) {
            googleMap.animateCamera(mapZoom != -1 ? CameraUpdateFactory.newLatLngZoom(latLng, mapZoom)
                    : CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void updateGoogleMapEvents(boolean isActive) {
        // Disabling turns off every gesture. Enabling turns all of them on and then switches three
        // back off, so the map can pan and zoom but not rotate or tilt.
        this.googleMap.getUiSettings().setAllGesturesEnabled(isActive);
        if (isActive) {
            this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
        }
    }

    @Override
    public void showLocationNotification(NotificationScreen  notificationScreen) {
        TrackableActivity.tolog(new StringBuilder("MAPINIT showLocationNotification ").append(notificationScreen.toString()).toString());
        // LocationPopup is created for its side effect; the instance is not kept.
        new LocationPopup(this,notificationScreen);
    }

    public Marker drawMarker(int drawableIcon, LatLng position, int dimenRes) {
        // A color of 0 means the icon is not tinted.
        return drawMarker(drawableIcon, position, dimenRes, 0);
    }

    public Marker drawMarker(int drawableIcon, LatLng position, int dimenRes, int color) {
        // Cargamos el bitmap del icono
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable =  true;
        // Decoded as mutable so a tint can be drawn onto the same bitmap. The scale maps the width
        // to the dimen: a 96-pixel-wide icon with a 48-pixel dimen gives 0.5, so both sides are
        // halved and the aspect ratio is kept.
        final Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),drawableIcon,o);
        // Obtenemos el tamaño en dimens del marker y lo escalamos por si es necesario
        final float scale = getResources().getDimension(dimenRes) / bitmap.getWidth();
        // Aplicamos el color por si se ha indicado
        if (color != 0) {
            Paint paint = new Paint();
            // color is a color resource id. SRC_ATOP paints the color only over existing pixels,
            // so the icon keeps its shape and alpha while taking the tint.
            paint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP));
            if (bitmap.isMutable()) {
                Canvas canvas = new Canvas(bitmap);
                // Drawing the bitmap onto its own canvas applies the filter in place.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
        // Creamos el bitmap final con el tamaño correcto
        final Bitmap output = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(output);
        // Creamos el marcador finalmente
        final MarkerOptions markerOptions = new MarkerOptions().position(position);
        markerOptions.icon(bitmapDescriptor);
        Marker marker = null;
        // With no map, the descriptor is still built but null is returned.
        if (googleMap != null) {
            marker = googleMap.addMarker(markerOptions);
        }
        //liberar la memoria del bitmap escalado
        output.recycle();
        return marker;
    }

    public void initmocaLocation() {
        // Returns at once if the MOCA SDK has not been initialised.
        if (!MOCA.initialized()) {
            return;
        }
        boolean proximityActivate = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean geoActivate = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        TrackableActivity.tolog("MAPINIT moca init  proximity ACTIVACION PERMISOS FINE " + proximityActivate);
        TrackableActivity.tolog("MAPINIT moca init geo ACTIVACION PERMISOS BACK " + geoActivate);
        // Geo tracking is switched on in both branches; only proximity depends on having both fine
        // and background location.
        if (proximityActivate && geoActivate) {
            MOCA.setProximityEnabled(true);
            MOCA.setGeoTrackingEnabled(true);
        }else{
            MOCA.setProximityEnabled(false);
            MOCA.setGeoTrackingEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TrackableActivity.tolog("MAPINIT  PERMISOS onRequestPermissionsResult requestCode"+requestCode);
        TrackableActivity.tolog("MAPINIT  PERMISOS onRequestPermissionsResult  permissions"+ Arrays.toString(permissions));
        TrackableActivity.tolog("MAPINIT  PERMISOS onRequestPermissionsResult grantResults"+Arrays.toString(grantResults));
        // These locals shadow the fields of the same name, so the snapshot taken in onCreate stays
        // unchanged.
        boolean hasLocation = false;
        boolean hasBackLocation = false;
        // Above Android 10 the granted state is read back from the system, not from grantResults,
        // so any request code is handled. Fine location is required to keep the screen open;
        // background location matters only for MOCA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            hasLocation = LocationHandler.hasLocationPermissions(this);
            hasBackLocation = LocationHandler.hasBackLocationPermissions(this);
            TrackableActivity.tolog("MAPINIT RESPUESTA MOCA ACTIVACION PERMISOS FINE " + hasLocation);
            TrackableActivity.tolog("MAPINIT RESPUESTA MOCA ACTIVACION PERMISOS BACK " + hasBackLocation);
            // Without fine location the closing dialog is shown and nothing else runs.
            if (!hasLocation) {
                closeForPermissionDenied();
                return;
            }else{
                tryToSetGoogleMapLocationEnabled();
                requestCurrentLocation();
            }
            if (hasLocation && hasBackLocation) {
                initmocaLocation();
                onPermissionRequest=false;
            } else {
                onPermissionRequest=true;
                getNotificationsToScren("36","0,0");
            }
        }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            // On Android 10 and below only request code 101 is handled, and only the first grant
            // result is checked; other codes are ignored.
            if(requestCode==101){
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryToSetGoogleMapLocationEnabled();
                    requestCurrentLocation();
                    initmocaLocation();
                    onPermissionRequest=false;
                }else {
                    TrackableActivity.tolog("MAPINIT RESPUESTA  ACTIVACION PERMISOS DENEGADA");
                    closeForPermissionDenied();
                    return;
                }
            }
        }
    }

    public void requestAllPermissionLocation() {
        TrackableActivity.tolog("MAPINIT requestAllPermissionLocation");
        LocationHandler.checkPermissionsBackGround(this);
    }

    public void requestCurrentLocation() {
        // Requests a location without moving the camera when it arrives.
        requestCurrentLocation(false);
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            DataHolder.setLast_location(new LatLng(location.getLatitude(),location.getLongitude()));
            if(updateCameraOnLocationChanged) {
                //updateCamera con la info
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
            }
        }
    }
    
    public void closeForPermissionDenied() {
        // Confirming finishes this screen; cancelling leaves it open.
        final NotificationDialog dialog = new NotificationDialog(BaseMapActivity.this) {
            @Override
            public void onConfirmClick() {
                BaseMapActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
            }
        };
        dialog.setMessages(getString(R.string.request_location_permissions_message), getString(R.string.accept), null);
        dialog.show();
    }

    public void processAndDrawPois(List<MapPoi> pois, final Map<Marker, MapPoi> poiMarkers) {
        // A height of 0 makes the icons use R.dimen.byd_map_marker_icon_height.
        processAndDrawPois(pois, poiMarkers, 0);
    }

    public void requestCurrentLocation(boolean updateCameraOnLocationChanged) {
        // Every request overwrites the flag, so the latest caller decides whether the next
        // onSuccess moves the camera.
        this.updateCameraOnLocationChanged = updateCameraOnLocationChanged;
        locationHandler.requestUserLocation(this);
    }

    public Polyline processAndDrawRoute(MapRoute route, boolean drawInitialAndFinalMarker) {
        // Uses 70 dp of padding when fitting the route into view.
        return processAndDrawRoute(route, 70, drawInitialAndFinalMarker);
    }

    public void processAndDrawPois(final List<MapPoi> pois, final Map<Marker, MapPoi> poiMarkers,
                                   final float defaultMarkerHeight) {
        // Null or empty lists are ignored.
        if (pois != null && !pois.isEmpty()) {
            for (int i = 0 ; i < pois.size() ; i++) {
                // Obtenemos el poi actual y comprobamos que no exista ya en el mapa, si es asi
                // no lo añadimos
                final MapPoi poi = pois.get(i);
                // Skips POIs already drawn (found among the poiMarkers values) or still loading,
                // which relies on MapPoi equality. A POI repeated within the same list is
                // therefore queued only once.
                if (!poiMarkers.containsValue(poi) && !pendingPois.contains(poi)) {
                    // Each POI gets its own target, which holds the icon URL as its path.
                    final BitmapTarget bitmapTarget = new BitmapTarget() {
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                            // En caso de que no exista en el mapa cachado de bitmaps lo añadimos para no volver
                            // a descargarlo en el proximo marker de la lista.
                            if (!cachedBitmaps.containsKey(getPath())) {
                                // Escalamos cada imagen de POI
                                final float height = defaultMarkerHeight > 0 ? defaultMarkerHeight :
                                        getResources().getDimension(R.dimen.byd_map_marker_icon_height);
                                // Scales to the chosen height: a 50-pixel height over a
                                // 200-pixel-tall image gives 0.25, so a 120x200 bitmap becomes
                                // 30x50.
                                final float scale = height / bitmap.getHeight();
                                final Bitmap output = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                                        (int) (bitmap.getHeight() * scale), false);
                                // Añadimos el bitmap redimensionado
                                cachedBitmaps.put(getPath(), BitmapDescriptorFactory.fromBitmap(output));
                            }
                            new StringBuilder("Poi: ").append(poi).toString();
                            // Creamos el marcador e incluimos la imagen obtenida
                            final MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(Double.valueOf(poi.getLatitude()), Double.valueOf(poi.getLongitude())));
                            // The icon is looked up by URL only. A POI whose icon was cached by an
                            // earlier call reuses that descriptor even if this call passed a
                            // different defaultMarkerHeight.
                            markerOptions.icon(cachedBitmaps.get(getPath()));
                            // googleMap is used without a null check, so the map must be ready by
                            // the time a bitmap arrives.
                            Marker marker = googleMap.addMarker(markerOptions);
                            // Once added, the POI is tracked through poiMarkers and leaves both
                            // pending lists, so later calls treat it as drawn.
                            poiMarkers.put(marker, poi);
                            targets.remove(this);
                            pendingPois.remove(poi);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // On failure a ByDPoi retries once through this same target with its
                            // default icon URL, so a successful retry draws the marker as usual.
                            // Other POI types, or a failed default icon, get no marker.
                            if (poi instanceof ByDPoi && !TextUtils.equals(getPath(), Common_operations.defaultPoiMarkerIconUrl((ByDPoi) poi))) {
                                // Insertamos en el path el icono por defecto obtenido del poi.
                                setPath(Common_operations.defaultPoiMarkerIconUrl((ByDPoi) poi));
                                // Inicializamos las cargas del marcador de bitmap por defecto.
                                Picasso.get().load(getPath()).into(this);
                            } else {
                                // Only the POI leaves the pending list here, and its target stays
                                // in targets; a later call can queue the POI again.
                                pendingPois.remove(poi);
                            }
                        }
                    };
                    // Registered in both lists before the load starts, because Picasso may deliver
                    // a memory-cached bitmap synchronously inside into().
                    targets.add(bitmapTarget);
                    pendingPois.add(poi);
                    // A ByDPoi uses its marker URL; other POIs use their image URL.
                    if (poi instanceof ByDPoi) {
                        bitmapTarget.setPath(((ByDPoi) poi).getMarker());
                    } else {
                        bitmapTarget.setPath(poi.getImage());
                    }
                    // Inicializamos las cargas del marcador de bitmap
                    Picasso.get().load(bitmapTarget.getPath()).into(bitmapTarget);
                } else {
                    String errorMsg = "El poi : " + poi + " ya existe en la lista.";
                }
            }
        }
    }

    public Polyline processAndDrawRoute(MapRoute route, int pathintDP, boolean drawInitialAndFinalMarker) {
        // Routes without polyline data draw nothing and return null.
        if (route.getPolyLine() == null) {
            return null;
        }
        // MapUtils turns the route's polyline into LatLng points plus the bounds builder used
        // below to fit the camera.
        final PolyLine polyLine = MapUtils.extractPolyLine(route.getPolyLine());
        // Pasamos las coordenadas obtenidas del api a latLngs
        final PolylineOptions roadLinesOptions = new PolylineOptions();
        roadLinesOptions.addAll(polyLine.getLines());
        roadLinesOptions.width(getResources().getDimensionPixelSize(R.dimen.polyline_width));
        roadLinesOptions.color(getResources().getColor(R.color.agua_marina));
        final Polyline routePolyline = googleMap.addPolyline(roadLinesOptions);
        if (drawInitialAndFinalMarker) {
            // Start and end markers use the first and last points. They are not returned, so
            // callers cannot remove them apart from clearing the whole map.
            drawMarker(R.drawable.generic_poi_icon, (LatLng) polyLine.getLines().get(0), R.dimen.map_marker_icon_size);
            drawMarker(R.drawable.generic_poi_icon, (LatLng) polyLine.getLines().get(polyLine.getLines().size() - 1), R.dimen.map_marker_icon_size);
        }
        // Building the bounds or animating can throw, for example when the builder holds no
        // points. The exception is caught and the route line is still returned.
        try {
            LatLngBounds bounds = polyLine.getBuilder().build();
            int padding = Common_operations.getDpInPixels(this, pathintDP);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (Exception e) {
            e.getMessage();
        }
        return routePolyline;
    }
}
