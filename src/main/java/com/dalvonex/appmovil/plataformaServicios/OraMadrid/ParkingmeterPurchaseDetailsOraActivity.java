/*
 * Drives a screen for buying time in a Madrid regulated parking zone. The screen is a list of four
 * rows: vehicle, zone, tariff and price. Each row becomes editable once the row before it has a
 * value. After the entry animation the vehicle list is fetched, and the first vehicle is selected.
 * That loads the zone from zoneOra, and if the zone carries a preselected tariff, a tariff-info
 * request is sent. The price/duration section is picked in another screen and comes back through
 * onActivityResult. The purchase button needs all four selections. A 201 reply to the start
 * request stores the parking and a car location, then leaves the screen.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ParkingmeterPurchaseListAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.LocationTransformer;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * Gets call start and finish events from CallHandler and row-edit clicks from the list adapter;
 * all network replies update the selected* fields and then the matching rows.
 */
public class ParkingmeterPurchaseDetailsOraActivity extends BaseActivity
		implements CallHandler.CallHandlerListener, ParkingmeterPurchaseListAdapter.Listener {

	/**
	 * The row order is fixed by onCreate: 0 vehicle, 1 zone, 2 tariff, 3 price.
	 * onItemEditButtonClick switches on these indexes, and notifyItemChanged looks rows up with
	 * indexOf.
	 */
	private List<LinkableListItem> items;

	private PurchaseDetailsListItem vehicleListItem;
	private PurchaseDetailsListItem zoneListItem;
	private PurchaseDetailsListItem priceListItem;
	private PurchaseDetailsListItem tarifaListItem;

	private List<Vehicle> vehicles;
	/**
	 * Holds at most the single zoneOra; onActivityResult makes the zone row editable only when
	 * this is non-empty.
	 */
	private List<ParkingmeterZoneORA> zones;

	private Vehicle selectedVehicle;
	private ParkingmeterZoneORA selectedZoneOra;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ParkingmeterPurchaseListAdapter adapter;
	private Button purchaseButton;
	/**
	 * True when a parking already exists at creation; updatePurchaseButtonStatus then hides the
	 * button instead of showing it.
	 */
	private boolean readMode;
	private ProgressBar progressBar;
	private CallHandler callHandler;
	/**
	 * When set, no vehicle request is made, so the vehicle can come only from typed registration
	 * or a filter result.
	 */
	private boolean isOnlyBSM;
	private Gson gson;
	/**
	 * Chosen tariff; its codigo is sent as tarifaZona in the tariff request and as tarifa in the
	 * start request.
	 */
	private TarifasOra selectedSection;
	/**
	 * Chosen price/duration section; its duracion, unidad and precio feed the start request body.
	 */
	public TarifaSection tarifaSectionSelected;
	public String defaultitemtextprices;
	public String defaultitemtexttarifas;
	/**
	 * Set when the start request is queued and cleared in both of its callbacks, so button taps
	 * and doGetPurchase cannot queue a second start request meanwhile.
	 */
	private boolean isincall = false;

	/**
	 * Logs the code and text, then shows them in an MCMsgError dialog, passing the two flags as
	 * they stand.
	 */
	private void OnFailParkingZone(int errorcode, String descriptionError) {
		tolog("OnFailParkingZone "+errorcode+"  "+descriptionError);
		new MCMsgError(this, errorcode, descriptionError,
				false, true);
	}

	/**
	 * Asks for tariff info for the chosen zone. The body comes from getJsonStartTarifas, which
	 * dereferences selectedZoneOra, selectedVehicle, selectedSection and currentLocation, so all
	 * must be set. onFailure only logs, so the rows keep their state.
	 */
	private void doGetOraZonesTarifasInfo() {
		String token = session.getToken();
		tolog("LLAMADA PRECIOS TOKEN ");
		OraAPI api = RestClient.get(RestClient.RestClientType.ORA);
		Call<TarifasInfoOra> call = api.getParkingmeterPricesMadrid(
				token, "application/json", getJsonStartTarifas());
		call.enqueue(new Callback<TarifasInfoOra>() {



			@Override
			public void onFailure(Call<TarifasInfoOra> call, Throwable throwable) {
				tolog("fail llamada precios "+throwable.getLocalizedMessage());
				tolog("fail llamada precios "+throwable.getCause());
			}

			@Override
			public void onResponse(Call<TarifasInfoOra> call, Response<TarifasInfoOra> response) {

				tolog("response llamada precios is ok  "+response.isSuccessful());
				tolog("response llamada precios "+response.toString());
				tolog("response llamada precios msg "+response.message());
				// A 204 counts as successful in Retrofit, so it is caught here as "no prices". The
				// check below then excludes it from the success path.
				if(response.code() == 204){
					String messageError = getResources().getString(R.string.pk_star_precio_error);
					OnFailParkingZone(response.code(),messageError);
					tolog("response llamada precios code 204 intercep "+response.code());
				}
				else {
					tolog("response llamada precios code 204 not intercep "+response.code());
				}
				if(response.isSuccessful() && response.code() != 204) {

					TarifasInfoOra TarifasInfoOra = response.body();
					tolog("response llamada precios tarifasInfoOra factor"+TarifasInfoOra.getFactor());
					tolog("response llamada precios tarifasInfoOra fechaIni"+TarifasInfoOra.getFechaIni());
					tolog("response llamada precios tarifasInfoOra TARIFAS OBTENIDAD"+TarifasInfoOra.getTarifas());
					// Stores the info on the zone and enables the tariff and price rows.
					updateItemTarifa(TarifasInfoOra);

				}else {
					// A 204 has no error body, so after the dialog above nothing more happens
					// here.
					if (response.errorBody() != null) {

						int errorCode = response.code();
						StringBuilder sb = new StringBuilder();
						try {
							// Surrounding quotes are removed so a JSON string body such as "abc"
							// is shown as abc.
							sb.append(response.errorBody().string().replace("\"", ""));
							// Codes 488 to 499, except 491, show the server's own text; any other
							// error code shows the generic message.
							if (errorCode == 499 || errorCode == 492 || errorCode == 493 || errorCode == 494 || errorCode == 496 || errorCode == 497
									|| errorCode == 498 || errorCode == 490 || errorCode == 488 || errorCode == 489 || errorCode == 495) {

								// For 495 the zone's horario is added on a new line after the
								// server text.
								if (errorCode == 495 && ParkingmeterPurchaseDetailsOraActivity.this.selectedZoneOra != null) {
									sb.append("\n " + ParkingmeterPurchaseDetailsOraActivity.this.selectedZoneOra.getHorario());
								}
								OnFailParkingZone(errorCode, sb.toString());

							} else {
								String messageError = getResources().getString(R.string.pkgenericError);
								OnFailParkingZone(errorCode, messageError);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				tolog("response llamada precios headers "+response.headers());
				tolog("response llamada precios response "+response.raw().request());
				tolog("response llamada precios response "+response.raw().request().url());

			}
		});
	}

	/**
	 * No network call is made here: the zone comes from zoneOra and becomes the only entry in
	 * zones.
	 */
	private void doGetParkingmeterZonesCommunication() {
		if (zoneOra != null) {
			tolog(("ZONE LOADING  " + zoneOra.getName()));
			zones = new ArrayList<>();
			zones.add(zoneOra);

			// setDefaultValue true makes the zone row editable and shows the zone code as its
			// subtitle.
			updateSelectedZoneTarifa(zoneOra, true, false);

		} else {
			// With both flags false and no zone, the zone row shows "not available", and the
			// tariff selection is cleared.
			updateSelectedZoneTarifa(null, false, false);
			updateSelectedTarifa(null, false);
		}

	}

	/**
	 * Sends the start-parking request only when no start call is in flight and no parking is
	 * stored yet.
	 */
	private void doGetPurchase() {
		if(!isincall) {

			if (parkingmeterOraMadrid == null) {

				String token = session.getToken();
				OraAPI api = RestClient.get(RestClient.RestClientType.ORA);
				Call<ParkingmeterOraMadrid> call = api.getParkingmeterStartMadrid(
						token, "application/json", this.getJsonStartParkingmeter());

				// The bar is shown before the flag is set; this call is enqueued directly, not
				// through callHandler.startCall, so the handler's count does not include it.
				showbar();
				isincall = true;
				call.enqueue(new Callback<ParkingmeterOraMadrid>() {

					@Override
					public void onFailure(Call<ParkingmeterOraMadrid> call, Throwable throwable) {
						// Clearing the flag in both callbacks lets the user retry. showbaroff
						// re-enables the button only when callHandler reports no active calls.
						showbaroff();
						isincall = false;
						tolog("fail llamada START " + throwable.getLocalizedMessage());
					}

					@Override
					public void onResponse(Call<ParkingmeterOraMadrid> call, Response<ParkingmeterOraMadrid> response) {
						showbaroff();
						isincall = false;

						tolog("response llamada START is ok  " + response.isSuccessful());
						tolog("response llamada START" + response.code());
						tolog("response llamada START " + response.toString());
						tolog("response llamada START msg" + response.message());
						// Only 201 is treated as success. A 200 falls into the else branch, where
						// errorBody is null, so only the tracking event is sent.
						if (response.isSuccessful() && response.code() != 204 && response.code() == 201) {

							switch (response.code()) {
								case 201:
									tolog("response llamada START BODY" + response.body());
									ParkingmeterOraMadrid parkingmeterOraMadrid = response.body();
									if (parkingmeterOraMadrid != null) {
										tolog("response llamada START PARKIMETER" + parkingmeterOraMadrid.toString());
										// The reply is given the local location, vehicle and zone,
										// because setOraMadridParkimeter reads the location and
										// the zone from it.
										parkingmeterOraMadrid.setLocation(currentLocation);
										parkingmeterOraMadrid.setVehicle(selectedVehicle);
										parkingmeterOraMadrid.setZone(selectedZoneOra);
										// This log reads the zone's tariff info, which
										// updateItemTarifa stored when the tariff request
										// succeeded.
										tolog("response llamada START PARKIMETER info factor" + parkingmeterOraMadrid.getZone().getTarifasInfoOra().getFactor());
										setOraMadridParkimeter(parkingmeterOraMadrid);
										// After the parking is stored, the screen closes back to
										// the previous one.
										onBackPressed();
									}
									break;


							}

						} else {
							// Sends the failed-purchase tracking event, then shows the same error
							// mapping used for the tariff request.
							mocaTrackScreen("bd_screen_compra_parquimetro_ko", ParkingmeterPurchaseDetailsOraActivity.this);

								if (response.errorBody() != null) {

									int errorCode = response.code();
									StringBuilder sb = new StringBuilder();
									try {
										sb.append(response.errorBody().string().replace("\"", ""));
										if (errorCode == 499 || errorCode == 492 || errorCode == 493 || errorCode == 494 || errorCode == 496 || errorCode == 497
												|| errorCode == 498 || errorCode == 490 || errorCode == 488 || errorCode == 489 || errorCode == 495) {

											if (errorCode == 495 && ParkingmeterPurchaseDetailsOraActivity.this.selectedZoneOra != null) {
												sb.append("\n " + ParkingmeterPurchaseDetailsOraActivity.this.selectedZoneOra.getHorario());
											}
											OnFailParkingZone(errorCode, sb.toString());

										} else {
											String messageError = getResources().getString(R.string.pkgenericError);
											OnFailParkingZone(errorCode, messageError);
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
								}


						}

						if(response.errorBody() != null){
							try {
								tolog("response llamada precios error body "+response.errorBody().string());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Only the vehicle request depends on the mode; zone and tariff loading follow from a selected
	 * vehicle.
	 */
	private void doVehiclesCommunications() {
		if(!isOnlyBSM) {
			doGetVehiclesCommunication();
		}
	}

	/**
	 * Builds the start body: nested zonaMAD, localizacion and vehiculo objects, plus flat time,
	 * amount, authId, tarifa, factor and horario fields. Every selection and tarifaSectionSelected
	 * must be non-null.
	 */
	private Map<String, Object> getJsonStartParkingmeter(){
		Map<String,Object> map = new ArrayMap<>();
		Map<String,Object> zonaMAD = new ArrayMap<>();
		zonaMAD.put("codigoGeoZona",selectedZoneOra.getGeocode());
		zonaMAD.put("descripcionBarrio",selectedZoneOra.getName());
		zonaMAD.put("codigoBarrio",selectedZoneOra.getBarrioCode());
		map.put("zonaMAD",zonaMAD);

		Map<String,Object> localizacion = new ArrayMap<>();
		localizacion.put("latitud",currentLocation.latitude);
		localizacion.put("longitud",currentLocation.longitude);
		map.put("localizacion",localizacion);

		Map<String,Object> vehiculo = new ArrayMap<>();
		vehiculo.put("id",selectedVehicle.getId());
		vehiculo.put("matricula",selectedVehicle.getRegistration());
		map.put("vehiculo",vehiculo);

		map.put("tiempoMaximo",tarifaSectionSelected.getDuracion());
		map.put("unidadTiempo",tarifaSectionSelected.getUnidad());
		// The price string is parsed to a number, so "1.25" is sent as 1.25; a non-numeric price
		// throws NumberFormatException.
		map.put("cantidadTotal", Double.parseDouble(tarifaSectionSelected.getPrecio()));
		// authId and factor come from the tariff info reply, so a start request needs an earlier
		// successful tariff request.
		map.put("authId",selectedZoneOra.getTarifasInfoOra().getAuthId());
		map.put("tarifa",selectedSection.getCodigo());
		map.put("factor",selectedZoneOra.getTarifasInfoOra().getFactor());
		map.put("horario",this.selectedZoneOra.getHorarioinit());

		tolog("BODY JSON "+ map);
		return map;
	}

	/**
	 * Builds the same nested zone, location and vehicle objects as the start body, plus the tariff
	 * code under tarifaZona; the map is what the API call receives.
	 */
	private Map<String, Object> getJsonStartTarifas(){
		Map<String,Object> map = new ArrayMap<>();
		Map<String,Object> zonaMAD = new ArrayMap<>();
		zonaMAD.put("codigoGeoZona",selectedZoneOra.getGeocode());
		zonaMAD.put("descripcionBarrio",selectedZoneOra.getName());
		zonaMAD.put("codigoBarrio",selectedZoneOra.getBarrioCode());

		Map<String,Object> localizacion = new ArrayMap<>();
		localizacion.put("latitud",currentLocation.latitude);
		localizacion.put("longitud",currentLocation.longitude);

		Map<String,Object> vehiculo = new ArrayMap<>();
		vehiculo.put("id",selectedVehicle.getId());
		vehiculo.put("matricula",selectedVehicle.getRegistration());

		map.put("tarifaZona",selectedSection.getCodigo());
		map.put("zonaMAD",zonaMAD);
		map.put("localizacion",localizacion);
		map.put("vehiculo",vehiculo);

		tolog("BODY JSON "+ map);
		tolog("BODY JSON g "+ new JSONObject(map).toString());

		// This RequestBody is built only to be logged; the map below is what gets returned.
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());

		tolog("BODY JSON "+ body.toString());

		return map;
	}

	/**
	 * Uses the default locale and time zone; for example, a date at quarter past two in the
	 * afternoon gives 14:15.
	 */
	private String getTime(Date datetime)
	{
		// 24-hour format
		DateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(datetime);
	}

	/**
	 * Keeps the parking on this screen, and when it is non-null also saves a CarLocation built
	 * from its coordinates, the resolved address and a "zone title + name" description.
	 * Constructor and type values are passed as they stand.
	 */
	private void setOraMadridParkimeter(ParkingmeterOraMadrid parkingmeterOraMadrid) {
		tolog("setOraMadridParkimeter ");
		this.parkingmeterOraMadrid = parkingmeterOraMadrid;
		if (parkingmeterOraMadrid != null) {
			CarLocation carLocation = new CarLocation(0);
			String address = LocationTransformer.getAddressFromLocation(this, parkingmeterOraMadrid.getLocation(), false);

			String description = getString(R.string.parking_purchase_details_zone_title) + "  " +
					parkingmeterOraMadrid.getZone().getName();

			carLocation.setCoordinates(parkingmeterOraMadrid.getLocation());
			carLocation.setType(2);
			carLocation.setAddressName(address);
			carLocation.setDescription(description);

			persistentData.setCarLocation(carLocation);
		}
	}

	/**
	 * Null resets the tariff and price rows to their default texts, with the tariff row editable
	 * only if a vehicle and zone exist. A non-null value is stored on the zone, and the tariff row
	 * then shows the tariff description and horario.
	 */
	private void updateItemTarifa(final TarifasInfoOra tarifasInfoOranew) {

		if(tarifasInfoOranew == null){
			tarifaSectionSelected = null;
			tarifaListItem.setSubtitle(defaultitemtexttarifas);
			priceListItem.setSubtitle(defaultitemtextprices);
			if (adapter != null) {
				tarifaListItem.setEditable((selectedVehicle != null) && (selectedZoneOra != null));
				priceListItem.setEditable(false);
				// Posting defers each notify to the RecyclerView's message queue instead of
				// running it inside the current callback.
				recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(tarifaListItem)));
				recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(priceListItem)));
			}
			return;
		}


		if (adapter != null && tarifaListItem != null) {
			if (selectedZoneOra != null) {
				this.selectedZoneOra.setTarifasInfo(tarifasInfoOranew);

				tarifaListItem.setSubtitle(getString(R.string.parking_purchase_details_zone_title) + " " +
						selectedSection.getDescripcion()+"\n"+selectedZoneOra.getHorario());
				tarifaListItem.setEditable(true);
				priceListItem.setEditable(true);

			}
		}
		if (adapter != null) {
				recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(tarifaListItem)));
		}
		recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(priceListItem)));
		tolog("update item tarifa");
	}

	/**
	 * Null clears the chosen section and resets the price row. Otherwise the section is stored on
	 * the zone and the row shows price and end time. For example, precio "2.5" ending at 14:30
	 * gives "2.50€ - <hasta> 14:30 h", with the decimal separator set by locale.
	 */
	private void updatePrecioDuracion(final TarifaSection tarifaSection) {
		tolog("UPDATE PRECION " + tarifaSection);
		if (tarifaSection == null) {
			tarifaSectionSelected = null;
			if (adapter != null && priceListItem != null) {
				priceListItem.setSubtitle(defaultitemtextprices);

			}
			priceListItem.setDescription("");
			priceListItem.setEditable(false);
			recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(priceListItem)));
			return;
		}
		if (adapter != null && priceListItem != null) {

			tarifaSectionSelected = tarifaSection;
			selectedZoneOra.setTarifaSection(tarifaSectionSelected);
			Date date = tarifaSectionSelected.getDateout();

			String hasta = getString(R.string.pk_hasta);

			String subtitle = formatPrice(tarifaSectionSelected.getPrecio()) + "€ - " + hasta + " " + getTime(date) + " h";
			priceListItem.setSubtitle("" + subtitle);
			// A factor that parses to a nonzero value adds the bonification text to the price row;
			// "0" leaves the description empty.
			if (Double.valueOf(selectedZoneOra.getTarifasInfoOra().getFactor()) != 0) {
				String bonification = getString(R.string.pk_bonification_text);
				priceListItem.setDescription(bonification + "\n" + selectedZoneOra.getTarifasInfoOra().getBonificadorText());
			}else{
				priceListItem.setDescription("");
			}

			mocaTrackScreen("bd_screen_resumen_parquimetro",this);
		} else {
			priceListItem.setSubtitle("");
			priceListItem.setDescription("");
		}
		recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(priceListItem)));
		// Re-evaluated after every price change, since the section is the last of the four
		// required selections.
		updatePurchaseButtonStatus();
	}

	/**
	 * Enables purchase only when vehicle, zone, tariff and price section are all set.
	 */
	private void updatePurchaseButtonStatus() {
		updatePurchaseButtonStatus((selectedVehicle != null) && (selectedZoneOra != null) && (selectedSection != null)&&(tarifaSectionSelected != null));
	}

	/**
	 * Stores the tariff. A non-null tariff starts the tariff-info request, whose reply drives
	 * updateItemTarifa; a null one only refreshes the row.
	 */
	private void updateSelectedTarifa(TarifasOra selectedSection, boolean setDefaultValue) {
		this.selectedSection = selectedSection;
		tolog("ZONE LOADING Update zone ITEM ");
		if (adapter != null && tarifaListItem != null && selectedSection != null) {

			doGetOraZonesTarifasInfo();


			tolog("update TARIFAS ");
		}

		recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(tarifaListItem)));

	}

	/**
	 * Uses setDefaultValue true, so the row becomes editable and a null vehicle shows the default
	 * prompt.
	 */
	private void updateSelectedVehicle(Vehicle selectedVehicle) {
		updateSelectedVehicle(selectedVehicle, true);
	}

	/**
	 * The zone subtitle is chosen in this order: zone present, then loading, then setDefaultValue,
	 * then "not available". For example, (zone, true, false) shows "title barrio:zone" and the row
	 * is editable.
	 */
	private void updateSelectedZoneTarifa(ParkingmeterZoneORA selectedZoneOra, boolean setDefaultValue, boolean loading) {
		this.selectedZoneOra = selectedZoneOra;
		if (adapter != null && zoneListItem != null) {
			tolog("ZONE LOADING Update zone ITEM" + (this.selectedZoneOra != null ? this.selectedZoneOra.getTarifas() : null));
			if (this.selectedZoneOra != null) {
				zoneListItem.setSubtitle(getString(R.string.parking_purchase_details_zone_title) + " " + this.selectedZoneOra.getBarrioCode() + ":" + this.selectedZoneOra.getZoneValue());
				tarifaListItem.setEditable(true);
			} else if (loading) {
				zoneListItem.setSubtitle(getString(R.string.loading_dots));
			} else if (setDefaultValue) {
				zoneListItem.setSubtitle(getString(R.string.parkingmeter_select_zone_text));
			} else {
				zoneListItem.setSubtitle(getString(R.string.parkingmeter_parking_not_available));
			}
			// Editability follows setDefaultValue alone, even when a zone is present.
			zoneListItem.setEditable(setDefaultValue);
			recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(zoneListItem)));
			recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(tarifaListItem)));

			// A preselected tariff with a non-empty string form starts the tariff request at once;
			// otherwise the tariff selection is cleared.
			if(selectedZoneOra!=null && selectedZoneOra.getZoneOraTarifasSeleccion() != null&&!selectedZoneOra.getZoneOraTarifasSeleccion().toString().isEmpty()){
				TarifasOra tarifa = selectedZoneOra.getZoneOraTarifasSeleccion();

				if(tarifa!=null) {
					tolog("¡TARIFA SELECCIONADA " + tarifa.getDescripcion());

					updateSelectedTarifa(tarifa, false);

				}
				else {
					updateSelectedTarifa(null, true);
				}
			}
			else{

				updateSelectedTarifa(null, false  );
			}
		}

	}

	/**
	 * Starts the vehicle request through callHandler, so startedCall and finishedCall manage the
	 * progress bar. Before the reply arrives, the vehicle row shows loading text and is not
	 * editable.
	 */
	public void doGetVehiclesCommunication() {
		final CrmAPIv2 vehicleAPI = RestClient.get(RestClient.RestClientType.CRM_V2);
		Call<List<Vehicle>> call = vehicleAPI.getVehicles(session.getToken());
		callHandler.startCall(call);
		updateSelectedVehicle(null, false);
		call.enqueue(new BaseCallback<List<Vehicle>>(this) {
			@Override
			public void success(Call<List<Vehicle>> call, Response<List<Vehicle>> pResponse) {
				if (pResponse.errorBody() == null && pResponse.isSuccessful()) {
					vehicles = pResponse.body();
					// The list is cached even when it is empty or null.
					cache.setVehicles(vehicles);
					if (vehicles != null && !vehicles.isEmpty()) {
						// The first vehicle is chosen automatically; selecting it sets up the zone
						// and may start the tariff request.
						updateSelectedVehicle(vehicles.get(0));
					} else {
						updateSelectedVehicle(null);
					}
					updatePurchaseButtonStatus();
				} else {
					// A non-2xx reply or an error body offers to close the screen, the same as a
					// transport failure.
					Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsOraActivity.this, "No se ha podido recuperar el listado de vehículos");
				}
			}

			@Override
			public void fail(Call<List<Vehicle>> call, Throwable pThrowable) {
				Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsOraActivity.this, "No se ha podido recuperar el listado de vehículos");
			}
		});
	}

	/**
	 * Removes the bar only when the handler reports zero active calls, then refreshes the button.
	 */
	@Override
	public void finishedCall(Call call) {
		if (callHandler.getActiveCallsCount() == 0) {
			Common_operations.removePlaceHolderProgressBar(progressBar);
			progressBar = null;
			updatePurchaseButtonStatus();
		}
	}

	/**
	 * Formats with at least one integer digit and two decimals: "3" gives 3.00 and ".5" gives
	 * 0.50, with a locale-dependent separator; non-numeric input throws.
	 */
	public String formatPrice(String price){
		DecimalFormat decim = new DecimalFormat("#0.00");
		return  decim.format(Double.valueOf(price));
	}

	@Override
	public String getTrackableScreenName() {
		return getString(R.string.ParkingmeterPurchaseDetailsActivity_trackingName);
	}

	/**
	 * Request and result codes are only logged; the filter type and selected item in the extras
	 * choose the action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String selectedItemJson;
		String filterType;
		Bundle extras;
		tolog("onActivityResult requestcode "+requestCode);
		tolog("onActivityResult resultcode "+resultCode);
		if ((intent != null) && (intent.getExtras() != null)) {
			extras = intent.getExtras();
			filterType = extras.getString(PurchaseFilterActivityOra.FILTER_TYPE, "");
			selectedItemJson = extras.getString(PurchaseFilterActivityOra.SELECTED_ITEM, null);
			tolog("onActivityResult filtertype "+filterType);
		} else {
			return;
		}
		if (selectedItemJson == null) {
			return;
		}
		// The section case also needs SELECTED_ITEM to pass the null check above, but reads the
		// section from the "tarifasection" extra. If that extra is missing, "" parses to null and
		// the price row is reset.
		switch (filterType) {
			case PurchaseFilterActivityOra.VEHICLE_FILTER_KEY :
				Vehicle selectedVehicle = gson.fromJson(selectedItemJson, Vehicle.class);
				updateSelectedVehicle(selectedVehicle);
				break;
			case PurchaseFilterActivityOra.ZONE_FILTER_KEY:
				ParkingmeterZoneORA zone = gson.fromJson(selectedItemJson, ParkingmeterZoneORA.class);
				// The zone row stays editable only when a zone list with entries exists.
				updateSelectedZoneTarifa(zone, zones != null && zones.size() > 0, false);
				break;

			case PurchaseConfigActivityOra.SECTION_FILTER_KEY:
				tolog("RESULT SECTION");
				tarifaSectionSelected = gson.fromJson(extras.getString("tarifasection", ""), TarifaSection.class);
				updatePrecioDuracion(tarifaSectionSelected);

				break;

		}
		// Hides the bar shown when the row was clicked, if no handler calls remain.
		showbaroff();
		updatePurchaseButtonStatus();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds the four rows in fixed order, with the tariff and price rows starting on their
	 * default texts. Vehicle loading waits for onScreenAnimationFinish, and the button stays
	 * disabled until all selections exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_parkingmeter_purchase_details);
		isincall = false;
		callHandler = CallHandler.getInstance();
		// Registers this screen on the shared CallHandler so its call events reach startedCall and
		// finishedCall.
		callHandler.addCallHandlerListener(this);
		isOnlyBSM = AppConfiguration.isOnlyBSM(cache.getAppConfiguration());
		setToolbarTitle(getString(R.string.PurchaseDetailsActivityOra));
		selectedMenuOption = MenuOptions.HOME;

		gson = new Gson();
		items = new ArrayList<>();
		vehicleListItem = new PurchaseDetailsListItem(
				getString(R.string.parking_purchase_details_vehicle_title),
				getString(R.string.loading_dots),
				R.drawable.car_icon_2, false);
		items.add(vehicleListItem);

		zoneListItem = new PurchaseDetailsListItem(
				getString(R.string.parking_purchase_details_zone_title),
				getString(R.string.loading_dots),
				R.drawable.route_arrow_icon, false);
		items.add(zoneListItem);

		defaultitemtexttarifas = getResources().getString(R.string.pkdefaultitemtexttarifas);
		tarifaListItem = new PurchaseDetailsListItem(
				getString(R.string.parking_purchase_details_tarifa_title),
				defaultitemtexttarifas,
				R.drawable.parking_meter_icon_1_5, false);
		items.add(tarifaListItem);

		defaultitemtextprices = getResources().getString(R.string.pkdefaultitemtextprices);
		priceListItem = new PurchaseDetailsListItem(
				getString(R.string.parking_purchase_details_precio_title),
				defaultitemtextprices,
				R.drawable.price_coin_icon, false);
		items.add(priceListItem);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		adapter = new ParkingmeterPurchaseListAdapter(this, this, R.layout.purchase_details_dotted_list_item, items);
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Read once here; a parking stored later by the purchase does not change it, because the
		// screen closes instead.
		readMode = parkingmeterOraMadrid != null;
		addScreenAnimationListener();

		purchaseButton = (Button) findViewById(R.id.confirm_purchase_button);
		purchaseButton.setEnabled(false);

		purchaseButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The button is disabled before the request so a quick second tap finds it
						// off.
						if(!isincall) {
							purchaseButton.setEnabled(false);
							doGetPurchase();
						}
					}
				}
		);

	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		tolog("ON DESTROY  DETAILS PARKIMETER");

	}


	/**
	 * Maps the clicked row's index to an action. Row 0 opens the vehicle filter after resetting
	 * the tariff and price rows. Row 1 just goes back. Row 2 opens the filter with the zone key
	 * and clears the price. Row 3 opens the section picker with the vehicle and zone. An item not
	 * in the list gives -1 and does nothing.
	 */
	@Override
	public void onItemEditButtonClick(LinkableListItem item) {
		Bundle bundle = new Bundle();
		Gson gson = new Gson();
		int position = items.indexOf(item);

		tolog("item click "+position);
		boolean openActivity_ = false;
		switch (position) {
			case 0:
				bundle.putString(PurchaseFilterActivityOra.FILTER_TYPE, PurchaseFilterActivityOra.VEHICLE_FILTER_KEY);
				bundle.putString(PurchaseFilterActivityOra.ITEMS_LIST, gson.toJson(vehicles));
				bundle.putString(PurchaseFilterActivityOra.SELECTED_ITEM, gson.toJson(selectedVehicle));
				updateItemTarifa(null);
				updatePrecioDuracion(null);
				break;
			case 1:
				onBackPressed();
				openActivity_ = true;
				break;
			case 2:
				bundle.putString(PurchaseFilterActivityOra.FILTER_TYPE, PurchaseFilterActivityOra.ZONE_FILTER_KEY);
				bundle.putString(PurchaseFilterActivityOra.ITEMS_LIST, gson.toJson(zones));
				bundle.putString(PurchaseFilterActivityOra.SELECTED_ITEM, gson.toJson(selectedZoneOra));
				tarifaSectionSelected = null;
				updatePrecioDuracion(null);
				showbar();
				break;
			case 3:
				bundle.putString(PurchaseConfigActivityOra.FILTER_TYPE, PurchaseConfigActivityOra.SECTION_FILTER_KEY);
				bundle.putString(PurchaseConfigActivityOra.SELECTED_VEHICLE, gson.toJson(selectedVehicle));
				bundle.putString(PurchaseConfigActivityOra.SELECTED_ZONA, gson.toJson(selectedZoneOra));
				showbar();
				break;
			default:
				return;
		}

		// Rows 0 and 2 open the filter screen; row 3 opens the config screen. Their results come
		// back through onActivityResult.
		if(!openActivity_) {
			if (position == 0 || position == 2 ) {
				NavigationHandler.startActivityAnimated(this, PurchaseFilterActivityOra.class, bundle, false, true);
			} else {
				NavigationHandler.startActivityAnimated(this, PurchaseConfigActivityOra.class, bundle, false, true);
			}
		}
	}

	/**
	 * Typed registration: empty text clears the vehicle. A different plate, compared without case,
	 * replaces it with a new Vehicle holding only that plate. The same plate keeps the existing
	 * vehicle and its id.
	 */
	@Override
	public void onRegistrationEditTextChange(String editText) {
		if ((editText == null) || editText.isEmpty()) {
			selectedVehicle = null;
		} else if ((selectedVehicle == null) || !editText.equalsIgnoreCase(selectedVehicle.getRegistration())) {
			Vehicle vehicle = new Vehicle();
			vehicle.setRegistration(editText);
			selectedVehicle = vehicle;
		}
	}

	/**
	 * Vehicle loading starts only after the entry animation finishes.
	 */
	@Override
	public void onScreenAnimationFinish() {
		doVehiclesCommunications();
	}

	/**
	 * Attaches the placeholder bar once; calls made while it is shown change nothing.
	 */
	public void showbar(){
		if(progressBar == null) {
			progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
		}

	}

	/**
	 * Keeps the bar while any handler call is active, so a pending vehicle request still shows
	 * progress.
	 */
	public void showbaroff(){

		if (callHandler.getActiveCallsCount() == 0) {
			Common_operations.removePlaceHolderProgressBar(progressBar);
			progressBar = null;
			updatePurchaseButtonStatus();
		}
	}

	@Override
	public void startedCall(Call call) {
		if(progressBar == null) {
			progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
		}
	}

	/**
	 * Calls made before the button exists are ignored; otherwise readMode decides visibility and
	 * the argument decides enabled state.
	 */
	private void updatePurchaseButtonStatus(boolean enabled) {
		if (purchaseButton == null) {
			return;
		}
		purchaseButton.setVisibility(readMode ? View.GONE : View.VISIBLE);
		purchaseButton.setEnabled(enabled);
	}

	/**
	 * A vehicle shows brand, model and plate. A null with the default flag shows the mode's
	 * prompt, and a null without it shows loading text. A null also disables the zone, tariff and
	 * price rows.
	 */
	private void updateSelectedVehicle(Vehicle selectedVehicle, boolean setDefaultValue) {
		this.selectedVehicle = selectedVehicle;
		if (adapter != null && vehicleListItem != null) {
			if (selectedVehicle != null) {
				vehicleListItem.setSubtitle(selectedVehicle.getBrandAndModel(this));
				vehicleListItem.setDescription(this.selectedVehicle.getRegistration());
			} else if (setDefaultValue) {
				vehicleListItem.setSubtitle(getString(isOnlyBSM ? R.string.default_registration : R.string.add_new_vehicle));
				vehicleListItem.setDescription(null);
			} else {
				vehicleListItem.setSubtitle(getString(R.string.loading_dots));
				vehicleListItem.setDescription(null);
			}
			vehicleListItem.setEditable(setDefaultValue);
			if (selectedVehicle == null) {
				zoneListItem.setEditable(false);
				tarifaListItem.setEditable(false);
				priceListItem.setEditable(false);

			} else {
				// Runs on every vehicle selection, so changing vehicle reloads the zone and may
				// resend the tariff request.
				doGetParkingmeterZonesCommunication();
				zoneListItem.setEditable(true);

			}
			recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(vehicleListItem)));
		}
	}

	/**
	 * Does nothing; tariff info reaches this screen only through the tariff request reply.
	 */
	@Override
	public void SetTarifaInfoOra(TarifasInfoOra tarifatinfo) {
	}

	/**
	 * Does nothing; the bar is removed only through finishedCall or showbaroff.
	 */
	@Override
	public void cancelledCall(Call call) {

	}
}
