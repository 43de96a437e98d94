/*
 * Shows a map screen for saving a parked car's position and finding it again. With no saved
 * location the map centre acts as a picker: starting a camera move clears the shown address, and
 * camera idle reverse-geocodes the centre into the info fragment and the centre label. Saving
 * stores the location in persistentData and switches to marker mode, where the info fragment can
 * request a route from the last known user location to the car, drawn as a polyline. The
 * isfirstload flag lets the first location fix or camera idle centre the map once, on the car or
 * on the user.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fragments.LocateMyCarInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import app.common.base.strings.DebugLog;

import app.listeners.LocateMyCarBackListener;
import app.listeners.LocateMyCarSuccessListener;

import retrofit2.Call;
import retrofit2.Response;

public class LocateMyCarActivity extends BaseMapActivity
		implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, LocateMyCarInfoFragment.Listener {
	
	/**
	 * Extras key for a CameraPosition parcelable; when present the map opens at that position and
	 * the base onMapLoaded handling is skipped.
	 */
	public static final String INHERITED_MAP_POSITION = "inheritedMapPosition";
	
	private ViewGroup rootLayout;
	
	private ViewGroup carInfoLayout;
	
	private Group mapCenterPointGroup;
	
	private TextView mapCenterPointTextView;
	
	private ImageView closeImageView;
	
	private ImageView currentLocationImageView;
	
	private ImageView currentCarLocationImageView;
	
	private LocateMyCarInfoFragment carInfoFragment;
	
	/**
	 * True from onCreate until centerInitmap issues its one initial camera move, which needs both
	 * a map and a known user location.
	 */
	private boolean isfirstload;
	
	/**
	 * Last known user position, refreshed from DataHolder in onLocationChanged and getRoute; null
	 * until a fix exists.
	 */
	private LatLng currentLocationreal;
	
	/**
	 * Route destination: in picker mode it is the camera target on idle and null while the camera
	 * moves; in saved mode it is the car's coordinates.
	 */
	private LatLng pointCarLocationCoordinates;
	
	private String pointLocationAddress = null;
	
	private MapRoute currentRoute;
	
	/**
	 * In-flight route request, kept so a newer request or deleting the car can cancel it.
	 */
	private Call<MapRoute> routeCall;
	
	private Polyline routePolyline;
	
	private CameraPosition inheritedMapPosition;
	
	private void getExtrasInfo() {
		// The parcelable is read only when the key exists; otherwise the field is cleared so
		// onMapReady and onMapLoaded take their default paths.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(INHERITED_MAP_POSITION))
			inheritedMapPosition = getIntent().getExtras().getParcelable(INHERITED_MAP_POSITION);
		else
			inheritedMapPosition = null;
	}
	
	private void moveToCarLocation() {
		// Uses the same zoom level 15 as centring on the user.
		if (googleMap != null && persistentData.getCarLocation() != null && persistentData.getCarLocation().getCoordinates() != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(persistentData.getCarLocation().getCoordinates(), 15));
	}
	
	private void moveToUserCurrentLocation() {
		if (googleMap != null && currentLocationreal != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocationreal, 15));
	}
	
	private void updateCarInfoViewMode(CarLocation carLocation) {
		
		// A null or unsaved location selects picker mode: the fragment gets an empty
		// CarLocation(0), the centre pin shows, the car button hides and any marker is removed.
		if (carLocation == null || carLocation.isNotSaved()) {
			if (carInfoFragment != null)
				carInfoFragment.updateContent(new CarLocation(0));
			mapCenterPointGroup.setVisibility(View.VISIBLE);
			currentCarLocationImageView.setVisibility(View.GONE);
			deleteCarLocationMarker();
			// Center map at current user location
			moveToUserCurrentLocation();
			
		} else {
			// The fragment is fed the stored location, not the argument; after onActionButtonClick
			// saves one, both are the same object.
			if (carInfoFragment != null)
				carInfoFragment.updateContent(persistentData.getCarLocation());
			pointCarLocationCoordinates = carLocation.getCoordinates();
			mapCenterPointGroup.setVisibility(View.GONE);
			currentCarLocationImageView.setVisibility(View.VISIBLE);
			updateCarLocationMarker(carLocation.getCoordinates());
		}
		
		// The map view is excluded so the visibility changes above animate without the map itself
		// being transitioned.
		Transition transition = new AutoTransition();
		if (mapFragment != null && mapFragment.getView() != null) {
			transition.excludeChildren(mapFragment.getView(), true);
		}
		
		TransitionManager.beginDelayedTransition(rootLayout, transition);
	}
	
	@Override
	public void calculateRoute(LatLng startLocation) {
		// A route is fetched only while currentRoute is null; deleting the car clears it so the
		// next saved location can fetch again.
		if (currentRoute == null)
			getRoute();
	}
	
	@Override
	public void onCameraIdle() {
		DebugLog.log(DebugLog.newMessage(" MI CAR onCameraIdle() FIRSTLOAD"), isfirstload);
		
		// While initial centring is pending, an idle without a user location does nothing further;
		// otherwise centerInitmap may animate the camera, which leads to another idle later.
		if (isfirstload)
		{
			if (currentLocationreal==null) return;
				centerInitmap();
		}

		// In picker mode the camera target is reverse-geocoded; a null result becomes "", which
		// updatePointLocationAddress shows as the error text.
		if ((googleMap != null && googleMap.getCameraPosition()!=null && persistentData.getCarLocation() == null) || persistentData.getCarLocation().isNotSaved()) {
			
			String address = LocationTransformer.getAddressFromLocation(this, googleMap.getCameraPosition().target, false);
			updatePointLocationAddress(googleMap.getCameraPosition().target,
					(address == null) ? "" : address);
			DebugLog.log(new StringBuilder().append(" MI CAR onCameraIdle() FIRSTLOAD  B "), isfirstload);
		}
	}
	
	@Override
	public void onCameraMoveStarted(int reason) {
		// Starting a move in picker mode resets the address to null, so the retrieving text shows
		// until the next idle.
		if (persistentData.getCarLocation() == null || persistentData.getCarLocation().isNotSaved())
			updatePointLocationAddress(null, null);
	}

	/**
	 * Does the initial centring once: no saved car goes to the user, a saved car goes to the car.
	 * The flag is cleared only when one of these branches runs, so an early call retries on a
	 * later fix or idle.
	 */
	public void centerInitmap()
	{  DebugLog.log(DebugLog.newMessage(" MI CAR centerInitmap FIRSTLOAD"), isfirstload);
		if (isfirstload) {
			if (currentLocationreal==null) return;
			///INI Mi posicion vacio
			if (googleMap != null  && currentLocationreal != null && persistentData.getCarLocation() == null) {
				moveToUserCurrentLocation();
				isfirstload=false;
				DebugLog.log(DebugLog.newMessage(" MI CAR onCameraIdle() FIRSTLOAD  real "), isfirstload);
			}
			else
			{
				//Mi posicion con datos

				if (googleMap != null  && currentLocationreal != null && persistentData.getCarLocation() != null) {
					moveToCarLocation();
					isfirstload=false;
					DebugLog.log(DebugLog.newMessage(" MI CAR onCameraIdle() FIRSTLOAD  car "), isfirstload);
				}
			}
		}
	}
	
	
	/*** Lifecycle impl ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate_my_car);
		selectedMenuOption = MenuOptions.HOME;
		
		setToolbarTitle(getString(R.string.LocateMyCarActivity));
		
		getExtrasInfo();
		// Views
		isfirstload=true;
		rootLayout = findViewById(R.id.rootLayout);
		carInfoLayout = findViewById(R.id.car_info_layout);
		mapCenterPointGroup = findViewById(R.id.map_center_point_group);
		mapCenterPointTextView = findViewById(R.id.map_center_point_textView);
		
		// Pill-shaped label background: the large corner radius fully rounds the short ends, and
		// the stroke uses the fill colour.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(personalizacion.getLocalizaMiCoche_colorFondoUbicacion());
		shape.setShape(GradientDrawable.RECTANGLE);
		
		shape.setCornerRadius(500f);
		// Set the border width and color
		shape.setStroke(1, personalizacion.getLocalizaMiCoche_colorFondoUbicacion());
		
		mapCenterPointTextView.setBackground(shape);
		
		backImageView.setVisibility(View.GONE);
		
		closeImageView = findViewById(R.id.close_imageView);
		closeImageView.setOnClickListener(new LocateMyCarBackListener(this));
		
		currentLocationImageView = findViewById(R.id.current_location_imageView);
		currentLocationImageView.setOnClickListener((view) -> moveToUserCurrentLocation());
		
		// Gray is passed as the inactive colour for the centre-on-user button tint.
		int color_itemInactivo = getResources().getColor(R.color.colorGray);
		currentLocationImageView.setImageTintList(
				personalizacion.getStatesList(personalizacion.getLocalizaMiCoche_colorIconoCentrar(), color_itemInactivo));
		
		currentCarLocationImageView = findViewById(R.id.current_car_location_imageView);
		currentCarLocationImageView.setOnClickListener((view) -> moveToCarLocation());
		currentCarLocationImageView.setImageTintList(
				personalizacion.getStatelist(personalizacion.getLocalizaMiCoche_colorIconoCentrar()));
		
		// Add car info fragment
		carInfoFragment = new LocateMyCarInfoFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(carInfoLayout.getId(), carInfoFragment);
		transaction.commit();
		
		// The starting mode follows whatever car location is already stored.
		updateCarInfoViewMode(persistentData.getCarLocation());
	}
	
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		
		TrackableActivity.tolog(" MI CAR ON LOCATION  ");
		
		try {
			// If conversion throws, DataHolder keeps its previous value, which is then used below.
			LatLng lng = new LatLng(location.getLatitude(), location.getLongitude());
			DataHolder.setLast_location(lng);
		} catch (Exception ex) {
		
		}
		
		// Read back from DataHolder so the shared last location is used even when this update
		// could not be converted.
		currentLocationreal = DataHolder.getLast_location();
		if (currentLocationreal != null) {
			if (isfirstload) {
				TrackableActivity.tolog(
				DebugLog.newMessage(" MI CAR onCameraIdle() FIRSTLOAD  real from onlocation ")
						.append(isfirstload).toString());
				centerInitmap();
			}
		}
	}

	@Override
	public void onMapLoaded() {
		
		// With an inherited position the base handling is skipped, so the camera set in onMapReady
		// is kept.
		if (inheritedMapPosition == null)
			super.onMapLoaded();
		
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);

		// The inherited position is applied with an immediate camera move before the move and idle
		// listeners are set.
		if (inheritedMapPosition != null)
			map.moveCamera(CameraUpdateFactory.newCameraPosition(inheritedMapPosition));
		map.setOnCameraMoveStartedListener(this);
		map.setOnCameraIdleListener(this);
	}
	
	@Override
	public String getTrackableScreenName() {
		return getString(R.string.LocateMyCarActivity_trackingName);
	}

	/*** Car info impl ***/
	public void updatePointLocationAddress(LatLng location, String address) {
		// A null address means a lookup is pending and shows the retrieving text; "" means it
		// failed and shows the error text; e.g. onCameraMoveStarted passes null, and a failed
		// geocode in onCameraIdle passes "".
		pointCarLocationCoordinates = location;
		pointLocationAddress = address;
		if (pointLocationAddress == null)
			pointLocationAddress = getString(R.string.retrieving_location_text);
		else if (pointLocationAddress.isEmpty())
			pointLocationAddress = getString(R.string.retrieving_location_error_text);
		
		if (carInfoFragment != null) {
			// The fragment receives coordinates only with a real address, so a pending or failed
			// lookup sends null coordinates.
			if (address == null || address.isEmpty())
				carInfoFragment.updateAddress(null, pointLocationAddress);
			else
				carInfoFragment.updateAddress(pointCarLocationCoordinates, pointLocationAddress);
		}
		if (mapCenterPointTextView != null)
			mapCenterPointTextView.setText(pointLocationAddress);
	}
	
	public void getRoute() {
		
		// Refreshes the user position; if none is known the location handler is asked for one with
		// a success listener.
		currentLocationreal = DataHolder.getLast_location();
		if (currentLocationreal == null)
		    locationHandler.requestUserLocation(new LocateMyCarSuccessListener(this));
		

			// Both endpoints become coordinate strings, and the request is sent only when both
			// conversions give non-null values.
			String loc = LocationTransformer.latLngToCoordsString(currentLocationreal);
			
			String locdestino = LocationTransformer.latLngToCoordsString(pointCarLocationCoordinates);
			
			if (loc != null && locdestino != null) {
				
				MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
				
				// Cancels any earlier request so only the latest result updates the screen.
				if (routeCall != null)
					routeCall.cancel();
				
				if (carInfoFragment != null)
					carInfoFragment.setLoadingViewInRoute(true);
				
				// Sends the session language, both coordinate strings and the literal "PIE" to the
				// maps API.
				routeCall = mapsAPI.getRuta(session.getLanguage(), loc, locdestino, "PIE");

				routeCall.enqueue(new BaseCallback<MapRoute>(LocateMyCarActivity.this) {
					@Override
					public void fail(Call<MapRoute> call, Throwable throwable) {
						
						if (carInfoFragment != null) {
							carInfoFragment.setLoadingViewInRoute(false);
							carInfoFragment.updateRouteDescription(null);
						}
						routeCall = null;
					}
					
					@Override
					public void success(Call<MapRoute> call, Response<MapRoute> response) {
						
						// Stored even when the body is null, so the fragment receives a null route
						// description in that case.
						currentRoute = response.body();
						
						if (carInfoFragment != null) {
							carInfoFragment.setLoadingViewInRoute(false);
							carInfoFragment.updateRouteDescription(currentRoute);
						}
						
						if (response.body() == null)
							return;
						
						// Trace route
						routePolyline = processAndDrawRoute(currentRoute, false);
						
						routeCall = null;
					}
				});
			}
	
	}
	
	@Override
	public void onActionButtonClick(CarLocation carLocation) {
		// Saving: type is set to 1, the description comes from the fragment text, the location is
		// stored and the view switches to marker mode.
		if (carLocation.isNotSaved()) {
			carLocation.setType(1);
			carLocation.setDescription(carInfoFragment.getCarInfoDetailsText());
			persistentData.setCarLocation(carLocation);
			
			updateCarInfoViewMode(carLocation);
		}
		
		else {
			// Deleting: clears storage, cancels any pending request and removes the polyline and
			// route, then returns to picker mode with an empty CarLocation.
			persistentData.setCarLocation(null);
			if (routeCall != null) {
				routeCall.cancel();
				routeCall = null;
			}
			if (routePolyline != null) {
				routePolyline.remove();
				routePolyline = null;
				currentRoute = null;
			}
			
			updateCarInfoViewMode(new CarLocation(0, null, null, null));
		}
	}
}
