/*
 * Drives the parking-meter network calls behind a BaseActivity: detecting an already started
 * parking, fetching prices for a new or extended parking, and submitting an extension. The three
 * request methods store their inputs in public fields, build a nested map body, enqueue a Retrofit
 * call through RestClient's ORA client and report back by calling methods on baseActivity, such as
 * setNewParquimeterMad, SetTarifaInfoOra or UpdateParkingAmpliation. The private JSON builders
 * read those fields rather than parameters, so the fields must be assigned before a builder runs.
 * Most server codes between 488 and 499 are shown with the server's own text, and other error
 * codes with a generic string resource.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews;

import android.util.ArrayMap;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkimeterOraMadInited;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * One instance serves one activity. Each request method overwrites the fields below, and callbacks
 * may read them later, so a second request made before the first answers changes what the first
 * callback reads through ParkimeterController.this.
 */
public class ParkimeterController {

	public BaseActivity baseActivity;
	public SessionData session;
	/**
	 * Set to true by either started-parking check when it finds a parking. It is reset at the
	 * start of each checkParkingMeter round and read by onPKCheckAnswered.
	 */
	public boolean activePK=false;
	/**
	 * Number of started-parking checks still to answer. It is 2 at the start of each round and is
	 * decremented in onPKCheckAnswered.
	 */
	private int pendingPKChecks;
	/**
	 * Last zone passed to a request method. The JSON builders read it, and so does the 495 message
	 * in checkParkingMeter, where it may still be null.
	 */
	public ParkingmeterZoneORA selectedZone;
	public TarifasOra tipozona;
	public LatLng currentLocation;
	public Vehicle selectedVehicle;
	public ParkingmeterOraMadrid parkingmetermad;
	/**
	 * Session token copied once in the constructor. The Madrid calls use this copy, while the BSM
	 * check reads session.getToken() again on each call.
	 */
	public String tok;
	/**
	 * Together with tarifasInfoOra, these are inputs of the last dogetTimeAmpliation call and are
	 * read by getJsonStartAmpliation.
	 */
	public TarifaSection tarifaselection;
	public TarifasInfoOra tarifasInfoOra;
	

	public ParkimeterController(BaseActivity baseActivity, SessionData session) {
		this.session = session;
		this.baseActivity = baseActivity;
		this.tok = session.getToken();
	}

	/**
	 *
	 * COMUNES
	 *
	 */

	private void OnFailParkingZone( int code, String msgError) {
		// Logs the code and message, then hands both to a new MCMsgError on the activity. Each
		// listed server error code, and a failed extension call, ends here.
		tolog("OnFailParkingZone "+ code+"  "+msgError);
		new MCMsgError(baseActivity, code, msgError,false, true );
	}
	private void tolog(String text) {
		TrackableActivity.tolog(text);
	}

	/**
	 * Passes price info to the activity only when it is non-null, so an empty successful body is
	 * dropped rather than forwarded.
	 */
	private void updateItemTarifa(TarifasInfoOra tarifasInfoOra) {
		if (tarifasInfoOra!=null)
			baseActivity.SetTarifaInfoOra(tarifasInfoOra);
	}

	/**
	 * Same null guard as updateItemTarifa, but routes to the extension setter on the activity.
	 */
	private void updateItemTarifaAmpliation(TarifasInfoOra tarifasInfoOra) {
		if (tarifasInfoOra!=null)
			baseActivity.SetTarifaInfoOraAmpliation(tarifasInfoOra);
	}
	/**
	 *
	 *
	 * Comprobacion de inicio de parquimetro  started
	 *
	 */

	public void checkParkingMeter() {
		tolog("checkActiveParkimeters()  llamadas ");

		// Cleared before both checks are started. Either callback may set it back to true when a
		// started parking is found; once both have answered, notPKActives runs if neither did.
		activePK = false;
		// Two answers are expected: one from the BSM check started on the next line and one from
		// the Madrid check enqueued below.
		pendingPKChecks = 2;
		doGetParkingmeterBCNStartedCommunication();
		tolog(" llamada START tok  ");
		 Call<ParkimeterOraMadInited> call = ((OraAPI) RestClient.get(RestClient.RestClientType.ORA)).getParkingmeterCheckStartMadrid(tok);
		 call.enqueue(new Callback<ParkimeterOraMadInited>() {
	            @Override
	            public void onResponse(Call<ParkimeterOraMadInited> call, Response<ParkimeterOraMadInited> response) {

	        		// A null response returns without counting an answer, so notPKActives cannot
	        		// fire in this round.
	        		if (response==null) return;
	        		tolog("response llamada START is ok  "+response.isSuccessful());
	        		tolog("response llamada START"+response.code());
	        		tolog("response llamada START "+response.toString());
	        		tolog("response llamada START msg"+response.message());
	        		tolog("response llamada START body"+response.body());
	        		// A code of 204 counts as no started parking even when response.isSuccessful() holds. A
	        		// null body also leaves everything unchanged.
	        		if (response.isSuccessful() && response.code()!=204) {
           				ParkimeterOraMadInited parkimeter=response.body();
           				if (parkimeter != null) {
	            		activePK=true;
	        			
	            		// These logs already dereference getZona, getTarifa and
	            		// getEstacionamientoEnCurso, so a non-null body must carry all three.
	            		tolog("response llamada START  parkimeter zone"+parkimeter.getZona().getDescripcionBarrio()	);
	            		tolog("response llamada START  parkimeter zone"+parkimeter.getTarifa().getDescripcion()	);
	            		tolog("response llamada START  parkimeter fin"+parkimeter.getEstacionamientoEnCurso().getFechaFin()	);
	            		tolog("response llamada START  parkimeter code"+parkimeter.getTarifa().getCodigo()	);
	            		
	            		// The body is rebuilt into a ParkingmeterOraMadrid with the zone name and
	            		// codes, a TarifasInfoOra holding only the start date and factor, the
	            		// tariff code and description, the schedule, the vehicle and the running
	            		// stay.
	            		ParkingmeterZoneORA zone=new ParkingmeterZoneORA();
	            		zone.setName(parkimeter.getZona().getDescripcionBarrio());
	            		zone.setCodigoBarrio(parkimeter.getZona().getCodigoBarrio());
	            		zone.setCodigoGeoZona(parkimeter.getZona().getCodigoGeoZona());
	            		TarifasInfoOra ti=new  TarifasInfoOra();
	            		ti.setFechaIni(parkimeter.getEstacionamientoEnCurso().getFechaIni());
	            		ti.setFactor(parkimeter.getFactor());
	            		zone.setTarifasInfo(ti);
	            		TarifasOra tarifasOra=new TarifasOra();
	            		tarifasOra.setCodigo(parkimeter.getTarifa().getCodigo());
	            		tarifasOra.setDescripcion(parkimeter.getTarifa().getDescripcion());
	            		zone.setZoneOraTarifaSelection(tarifasOra);
	            		zone.setHorario(parkimeter.getHorario());
	            		ParkingmeterOraMadrid oparkingmeterOraMadrid= new ParkingmeterOraMadrid();
		           		 oparkingmeterOraMadrid.setZone(zone);
		           		 oparkingmeterOraMadrid.setVehicle(parkimeter.getVehiculo());
		           		 
		           		 oparkingmeterOraMadrid.setEstacionamiento(parkimeter.getEstacionamientoEnCurso());
	           		 
		           		 // activePK is already true, so when this answer is counted notPKActives
		           		 // is not called.
		           		 setNewParkimeter(oparkingmeterOraMadrid);
           				}
           				// A 2xx reply other than 204 is counted even when its body is null; in
           				// that case it counts as no started parking.
           				onPKCheckAnswered();
            		}else{
            			
            			// A 204 answers that there is no started parking.
            			if (response.isSuccessful()) onPKCheckAnswered();
            			// A 204 normally carries no error body and stops here. Error replies carry
            			// one and go on to be shown.
            			if (response.errorBody() == null) return;
                        int code = response.code();

                        StringBuilder msgError = new StringBuilder();
                        try {
                            msgError.append(response.errorBody().string().replace("\"", ""));
                            // Listed codes show the server's text. Unlike the price and extension
                            // calls, 499 is not listed here, so it falls through to the generic
                            // message.
                            switch (code) {
                                case 492:
                                case 493:
                                case 494:
                                case 496:
                                case 497:
                                case 498:
                                case 490:
                                case 488:
                                case 489:
                                case 495:
                                    // For 495, the field selectedZone's schedule is appended. For
                                    // example, server text "Closed" becomes "Closed", a newline, a
                                    // space and the schedule. If no zone has been chosen yet, only
                                    // the text is shown.
                                    if (code == 495) {
                                        if (selectedZone != null)
                                        	msgError.append("\n "+selectedZone.getHorario());
                                    }
                                    OnFailParkingZone( code, msgError.toString());
                                    break;
                                default:
                                    String s = baseActivity.getResources().getString(R.string.pkgenericError);
                                    // Unlike OnFailParkingZone, this path builds MCMsgError
                                    // directly with a different last flag and writes no log line.
                                    new MCMsgError(baseActivity, code, s, false, false);
                            }

                        } catch (IOException e) {
                            // If the error body cannot be read, nothing is shown to the user.
                            e.printStackTrace();
                        }
            			
            		}
	            }

	            @Override
	            public void onFailure(Call<ParkimeterOraMadInited> call, Throwable t) {
		        // Only logs; nothing is shown to the user.
		        tolog("fail llamada START "+  t.getLocalizedMessage());
	            }
	        });
	}

	/**
	 * Counts one check's answer. An error or a failed call is no answer, so a saved parking
	 * location is kept then.
	 */
	private void onPKCheckAnswered() {
		// Example: the BSM check answers with no parking (2→1), then Madrid answers 204 (1→0) with
		// activePK still false, so notPKActives runs. Had either check found a parking, the call
		// would be skipped.
		if (--pendingPKChecks == 0 && !activePK) baseActivity.notPKActives();
	}

	/**
	 * The overloads route by type: the Madrid model goes to setNewParquimeterMad and the BSM model
	 * to setNewParquimeter.
	 */
	private void setNewParkimeter(ParkingmeterOraMadrid parkingmeterOraMadrid) {
		 baseActivity.setNewParquimeterMad(parkingmeterOraMadrid);
	}

	private void setNewParkimeter(ParkingmeterBSM parkingmeterBSM) {
		 baseActivity.setNewParquimeter(parkingmeterBSM);
	}
	/**
	 * 
	 * BSM
	 * Parquimetro activo
	 * 
	 */
	private void doGetParkingmeterBCNStartedCommunication() {
		// Reads the token and language from the session at call time instead of using the cached
		// tok.
		Call<ParkingmeterBSM> call = 
		 ((OraAPI) RestClient.get(RestClient.RestClientType.ORA)).getParkingmeterStart(session.getToken(), session.getLanguage());
				
		 // success counts an answer for every response it receives, whether or not a parking is
		 // found, while fail counts none.
		 call.enqueue(new BaseCallback<ParkingmeterBSM>(baseActivity, 0, Collections.singletonList(503)) {
			 @Override
			 public void success(Call<ParkingmeterBSM> call, Response<ParkingmeterBSM> responses) {
				// A parking is taken only with no error body, response.isSuccessful() true and a code of
				// exactly 200.
				if ( responses.errorBody() == null && responses.isSuccessful()) {
					ParkingmeterBSM parkimeter = responses.body();
					// A 2xx reply other than 200, or an empty body, is counted as no parking.
					if (parkimeter != null && responses.code() == 200) {
						activePK = true;
						setNewParkimeter(parkimeter);
					}

					int code = responses.code();
				} 
				onPKCheckAnswered();
			 }

			// Empty, so a failed BSM call shows nothing and logs nothing.
			@Override
			public void fail(Call<ParkingmeterBSM> call, Throwable t) {
			}
       });
	}
		
		
	/**
	 * 
	 *  INICIO COMUNICACION 
	 * 
	 * @param selectedZone
	 * @param currentLocation
	 * @param selectedVehicle
	 * @param tipozona
	 */
	
	public void doGetStartPrices(ParkingmeterZoneORA selectedZone, LatLng currentLocation,
			Vehicle selectedVehicle, TarifasOra tipozona) {
    	
    	// Kept in fields for later use, such as the 495 message in checkParkingMeter. This method
    	// builds its own body from the parameters directly.
    	this.selectedZone=selectedZone;
    	this.currentLocation=currentLocation;
    	this.selectedVehicle=selectedVehicle;
    	this.tipozona=tipozona;
    	tolog("LLAMADA Start PRECIOS TOKEN ");
    	
    	
		// Body shape: tarifaZona, zonaMAD with codigoGeoZona, descripcionBarrio and codigoBarrio,
		// localizacion with latitud and longitud, and vehiculo with id and matricula. All four
		// arguments are dereferenced here, so each must be non-null.
		Map jsonParams = new ArrayMap();
		Map zonaMAD = new ArrayMap();
		//put something inside the zonaMAD
		zonaMAD.put("codigoGeoZona", selectedZone.getGeocode());
		zonaMAD.put("descripcionBarrio", selectedZone.getName());
		zonaMAD.put("codigoBarrio", selectedZone.getBarrioCode());
		Map localitazacion = new ArrayMap();
		//put something inside the localitazacion
		localitazacion.put("latitud", currentLocation.latitude);
		localitazacion.put("longitud", currentLocation.longitude);
		
		Map vehiculo = new ArrayMap();
		//put something inside the vehiculo
		vehiculo.put("id", selectedVehicle.getId());
		vehiculo.put("matricula", selectedVehicle.getRegistration());
		//put zonaMAD and localización inside the jsonParams
		jsonParams.put("tarifaZona", tipozona.getCodigo());
		jsonParams.put("zonaMAD", zonaMAD);
		jsonParams.put("localizacion", localitazacion);
		jsonParams.put("vehiculo", vehiculo);
		tolog("BODY JSON "+jsonParams);

		Call<TarifasInfoOra> call =
		((OraAPI) RestClient.get(RestClient.RestClientType.ORA)).getParkingmeterPricesMadrid(tok, "application/json",jsonParams);

		call.enqueue(new Callback<TarifasInfoOra>() {

			@Override
			public void onResponse(Call<TarifasInfoOra> call, Response<TarifasInfoOra> response) {
				

				tolog("response llamada precios is ok  " +response.isSuccessful());
				tolog("response llamada precios " +response.toString());
				tolog("response llamada precios msg "+response.message());
				
				TarifasInfoOra tarifasInfoOra = null;

				// A 2xx reply other than 204 forwards the body. A 204, or any other reply with no
				// error body, ends with nothing shown or updated.
				if (response.isSuccessful() && response.code()!=204) {

					tarifasInfoOra = response.body();
					// The body is dereferenced for this log before updateItemTarifa's null check,
					// so a successful reply is expected to carry one.
					tolog("response llamada precios tarifasInfoOra fechaIni" + tarifasInfoOra.getFechaIni());
					updateItemTarifa(tarifasInfoOra);

				}else if (response.errorBody() != null) {

					int code = response.code();

					StringBuilder msgError = new StringBuilder();
					try {
						msgError.append(response.errorBody().string().replace("\"", ""));
						// Here 499 joins the listed codes, and the default case also goes through
						// OnFailParkingZone, with the generic string.
						switch (code) {
							case 499:
							case 492:
							case 493:
							case 494:
							case 496:
							case 497:
							case 498:
							case 490:
							case 488:
							case 489:
							case 495:
								// selectedZone here is the captured parameter, not the field, so a
								// later call that changes the field does not alter this message.
								if (code == 495) {
									if (selectedZone != null)
										msgError.append("\n "+selectedZone.getHorario());
								}

								OnFailParkingZone( code, msgError.toString());
								break;
							default:
								String s = baseActivity.getResources().getString(R.string.pkgenericError);
								OnFailParkingZone( code, s);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// Headers and the request URL are logged for every response, whether it succeeded
				// or failed.
				tolog("response llamada precios headers " +response.headers());
				tolog("response llamada precios response " +response.raw().request());
				tolog("response llamada precios response " +response.raw().request().url());

			}

			@Override
			public void onFailure(Call<TarifasInfoOra> call, Throwable t) {

				// Only logs. A failed price call leaves the activity's price info unchanged and
				// shows nothing.
				tolog("fail llamada precios "+ t.getLocalizedMessage());
				tolog("fail llamada precios "+ t.getCause());

				
			}
		});
}
	
	
	
	public void doGetStartPricesInitAmpliation(ParkingmeterZoneORA selectedZone, LatLng currentLocation,
			Vehicle selectedVehicle, ParkingmeterOraMadrid parkingmetermad) {
    	
    	// These fields must be set before getJsonParkingES runs, because it reads them instead of
    	// the parameters.
    	this.selectedZone=selectedZone;
    	this.currentLocation=currentLocation;
    	this.selectedVehicle=selectedVehicle;
    	this.parkingmetermad=parkingmetermad;
    	

    	tolog("LLAMADA PRECIOS TOKEN ");
		((OraAPI) RestClient.get(RestClient.RestClientType.ORA)).getParkingmeterPricesMadrid(tok,"application/json",getJsonParkingES()).enqueue(new Callback<TarifasInfoOra>() {

			@Override
			public void onResponse(Call<TarifasInfoOra> call, Response<TarifasInfoOra> response) {
				

				tolog("response doGetStartPricesInitAmpliation is ok  " +response.isSuccessful());
				tolog("response doGetStartPricesInitAmpliation " +response.toString());
				tolog("response doGetStartPricesInitAmpliation msg "+response.message());
				int code=response.code();
				tolog("response doGetStartPricesInitAmpliation code  " +code);
				// 204 means no price for the extension and shows the pk_star_precio_error string.
				// It then fails the success test below and, having no error body, nothing more
				// happens.
				if(code==204){
					String s = baseActivity.getResources().getString(R.string.pk_star_precio_error);
					OnFailParkingZone( code, s);
					tolog("response doGetStartPricesInitAmpliation code 204 intercep " +code);
				}else{
					tolog("response doGetStartPricesInitAmpliation code 204 not intercep " +code);
				}
				// Only a 200 forwards prices. For example, a 201 is neither forwarded nor shown
				// unless it carries an error body.
				if (response.isSuccessful() && code!=204 && code==200) {
					TarifasInfoOra tarifasInfoOra = response.body();
					if( tarifasInfoOra!=null){
						tolog("response doGetStartPricesInitAmpliation tarifasInfoOra fechaIni" +tarifasInfoOra.getFechaIni());
						tolog("response doGetStartPricesInitAmpliation tarifasInfoOra factor " +tarifasInfoOra.getFactor());
						updateItemTarifaAmpliation(tarifasInfoOra);
					}

				}else if (response.errorBody() != null) {

					// Same code list and generic fallback as doGetStartPrices.
					StringBuilder msgError = new StringBuilder();
					try {
						msgError.append(response.errorBody().string().replace("\"", ""));
						switch (code) {
							case 499:
							case 492:
							case 493:
							case 494:
							case 496:
							case 497:
							case 498:
							case 490:
							case 488:
							case 489:
							case 495:
								if (code == 495) {
									if (selectedZone != null)
										msgError.append("\n "+selectedZone.getHorario());
								}

								OnFailParkingZone( code, msgError.toString());
								break;
							default:
								String s = baseActivity.getResources().getString(R.string.pkgenericError);
								OnFailParkingZone( code, s);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				tolog("response doGetStartPricesInitAmpliation headers " +response.headers());
				tolog("response doGetStartPricesInitAmpliation response " +response.raw().request());
				tolog("response doGetStartPricesInitAmpliation response " +response.raw().request().url());

			}

			@Override
			public void onFailure(Call<TarifasInfoOra> call, Throwable t) {

				tolog("fail doGetStartPricesInitAmpliation "+ t.getLocalizedMessage());
				tolog("fail doGetStartPricesInitAmpliation "+ t.getCause());

				
			}
		});
}
	
	
	
	
	
	/**
	 * Builds the extension price body from the fields set by doGetStartPricesInitAmpliation. It
	 * uses the start-price shape plus a factor from the zone's price info, tarifaZona from the
	 * running parking's zone selection, and estacionamientoEnCurso with the running stay's
	 * fechaIni, fechaFin, tiempoAdquirido and cantidadTotal.
	 */
	private Map<String, Object> getJsonParkingES() {
		Map jsonParams = new ArrayMap();

		Map zonaMAD = new ArrayMap();
		//put something inside the zonaMAD
		zonaMAD.put("codigoGeoZona", selectedZone.getGeocode());
		zonaMAD.put("descripcionBarrio", selectedZone.getName());
		zonaMAD.put("codigoBarrio", selectedZone.getBarrioCode());
		Map localitazacion = new ArrayMap();
		//put something inside the localitazacion
		localitazacion.put("latitud", currentLocation.latitude);
		localitazacion.put("longitud", currentLocation.longitude);
		
		Map vehiculo = new ArrayMap();
		//put something inside the vehiculo
		vehiculo.put("id", selectedVehicle.getId());
		vehiculo.put("matricula", selectedVehicle.getRegistration());
		//put zonaMAD and localización inside the jsonParams
		
		
		jsonParams.put("factor", selectedZone.getTarifasInfoOra().getFactor());
		jsonParams.put("tarifaZona", parkingmetermad.getZone().getZoneOraTarifasSeleccion().getCodigo());
		jsonParams.put("zonaMAD", zonaMAD);
		jsonParams.put("localizacion", localitazacion);
		jsonParams.put("vehiculo", vehiculo);
		
		Map estacionamientoEnCurso = new ArrayMap();
		//put something inside the estacionamientoEnCurso
		estacionamientoEnCurso.put("fechaIni", parkingmetermad.getEstacionamiento().getFechaIni());
		estacionamientoEnCurso.put("fechaFin", parkingmetermad.getEstacionamiento().getFechaFin());
		estacionamientoEnCurso.put("tiempoAdquirido", parkingmetermad.getEstacionamiento().getTiempoAdquirido());
		estacionamientoEnCurso.put("cantidadTotal", parkingmetermad.getEstacionamiento().getCantidadTotal());
		jsonParams.put("estacionamientoEnCurso", estacionamientoEnCurso);
		
		
		tolog("BODY JSON "+jsonParams);
		
		JSONObject ob=new JSONObject(jsonParams);
		
		String obstins=ob.toString();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		
		RequestBody body = RequestBody.create(JSON,new JSONObject(jsonParams).toString());

		return jsonParams;
	}
	
	/**
	 * Builds the extension submission body from the fields set by dogetTimeAmpliation. Zone,
	 * location and vehicle are built as in the price bodies, then the chosen section's duration,
	 * unit and price are added, along with the price info's authId, the zone's tariff code, the
	 * factor, horario and the running stay.
	 */
	private Map<String, Object> getJsonStartAmpliation() {
		Map jsonParams = new ArrayMap();

		Map zonaMAD = new ArrayMap();
		//put something inside the zonaMAD
		zonaMAD.put("codigoGeoZona", selectedZone.getGeocode());
		zonaMAD.put("descripcionBarrio", selectedZone.getName());
		zonaMAD.put("codigoBarrio", selectedZone.getBarrioCode());
		Map localitazacion = new ArrayMap();
		//put something inside the localitazacion
		localitazacion.put("latitud", currentLocation.latitude);
		localitazacion.put("longitud", currentLocation.longitude);
		
		Map vehiculo = new ArrayMap();
		//put something inside the vehiculo
		vehiculo.put("id", selectedVehicle.getId());
		vehiculo.put("matricula", selectedVehicle.getRegistration());
		//put zonaMAD and localización inside the jsonParams
		
		
		jsonParams.put("zonaMAD", zonaMAD);
		jsonParams.put("localizacion", localitazacion);
		jsonParams.put("vehiculo", vehiculo);
		jsonParams.put("tiempoMaximo", tarifaselection.getDuracion());
		jsonParams.put("unidadTiempo", tarifaselection.getUnidad());
		// getPrecio is a string parsed to a double; for example, "1.50" is sent as 1.5. A
		// non-numeric or null price throws before the call is made.
		jsonParams.put("cantidadTotal", Double.parseDouble(tarifaselection.getPrecio()));

		jsonParams.put("authId", tarifasInfoOra.getAuthId());
		jsonParams.put("tarifa", selectedZone.getZoneOraTarifasSeleccion().getCodigo());

		// Prefers the zone's own factor. For example, if it is null or empty and the price info
		// factor is "1.2", then "1.2" is sent.
		String factor=selectedZone.getTarifasInfoOra().getFactor();
		if (factor==null || factor.length()==0) factor=tarifasInfoOra.getFactor();
		jsonParams.put("factor", factor);
		jsonParams.put("horario", selectedZone.getHorarioinit());
		

		//SOLO SI ES AMPLIATION
		Map estacionamientoEnCurso = new ArrayMap();
		//put something inside the estacionamientoEnCurso
		estacionamientoEnCurso.put("fechaIni", parkingmetermad.getEstacionamiento().getFechaIni());
		estacionamientoEnCurso.put("fechaFin", parkingmetermad.getEstacionamiento().getFechaFin());
		estacionamientoEnCurso.put("tiempoAdquirido", parkingmetermad.getEstacionamiento().getTiempoAdquirido());
		estacionamientoEnCurso.put("cantidadTotal", parkingmetermad.getEstacionamiento().getCantidadTotal());
		jsonParams.put("estacionamientoEnCurso", estacionamientoEnCurso);
		
		

		tolog("response llamada START BODY JSON "+jsonParams);
		return jsonParams;
	}

	
	/**
	 * Stores all six inputs first, because getJsonStartAmpliation reads them from the fields while
	 * building the body.
	 */
	public void dogetTimeAmpliation(ParkingmeterZoneORA selectedZone,
			LatLng currentLocation, Vehicle selectedVehicle,
			ParkingmeterOraMadrid parkingmetermad, TarifasInfoOra tarifasInfoOra, TarifaSection tarifaselection) {
		this.selectedZone=selectedZone;
    	this.currentLocation=currentLocation;
    	this.selectedVehicle=selectedVehicle;
    	this.parkingmetermad=parkingmetermad;
    	this.tarifasInfoOra=tarifasInfoOra;
    	this.tarifaselection=tarifaselection;

    	
    	((OraAPI) RestClient.get(RestClient.RestClientType.ORA)).getParkingmeterStartMadrid(tok,"application/json",getJsonStartAmpliation()).enqueue(new Callback<ParkingmeterOraMadrid>() {
			
			@Override
			public void onResponse(Call<ParkingmeterOraMadrid> call,Response<ParkingmeterOraMadrid> response) {
				tolog("response dogetTimeAmpliation is ok  " +response.isSuccessful());
				tolog("response dogetTimeAmpliation" +response.code());
				tolog("response dogetTimeAmpliation " +response.toString());
				tolog("response dogetTimeAmpliation msg" +response.message());
				
				
				// Only a 201 counts as a completed extension. Other 2xx codes have no error body,
				// so they return at the next check without any message.
				if(response.isSuccessful() && response.code()!=204 && response.code()==201){
					tolog("response dogetTimeAmpliation Amp BODY" +response.body());
					ParkingmeterOraMadrid oparkingmeterOraMadrid=response.body();
					if(oparkingmeterOraMadrid!=null){
						tolog("response dogetTimeAmpliation PARKIMETER" +oparkingmeterOraMadrid.toString());

						// The reply's own zone, location and vehicle are replaced with those of
						// the stored running parking before the activity receives it. That parking
						// is read through the field when the answer arrives.
						oparkingmeterOraMadrid.setZone(ParkimeterController.this.parkingmetermad.getZone());
						oparkingmeterOraMadrid.setLocation(ParkimeterController.this.parkingmetermad.getLocation());
						oparkingmeterOraMadrid.setVehicle(ParkimeterController.this.parkingmetermad.getVehicle());
						
						updateParkingAmpliation(oparkingmeterOraMadrid);

					}
					
					
					// Returns even when a 201 has an empty body, so that case updates nothing and
					// shows nothing.
					return;

					
				}
				
				if (response.errorBody() == null) return;
                int code = response.code();

                StringBuilder msgError = new StringBuilder();
                try {
                	// the error body can only be read once
                	String errorText = response.errorBody().string();
                	tolog("response dogetTimeAmpliation error body "+ errorText);
                    msgError.append(errorText.replace("\"", ""));
                    // Same code list as the price calls, including 499; the default case shows the
                    // generic string.
                    switch (code) {
                    case 499:
                    case 492:
                    case 493:
                    case 494:
                    case 496:
                    case 497:
                    case 498:
                    case 490:
                    case 488:
                    case 489:
                    case 495:
                        if (code == 495) {
                            if (selectedZone != null)
                                msgError.append("\n "+selectedZone.getHorario());
                        }
                        OnFailParkingZone(code, msgError.toString());
                        break;
                    default:
                        String s = baseActivity.getResources().getString(R.string.pkgenericError);
                        OnFailParkingZone(code, s);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
				
			}
			
			@Override
			public void onFailure(Call<ParkingmeterOraMadrid> call, Throwable t) {
				tolog("fail dogetTimeAmpliation "+ t.getLocalizedMessage());
				String s = baseActivity.getResources().getString(R.string.pkgenericError);
                // Unlike the other calls, a transport failure here is shown to the user, with 998
                // as the code passed to OnFailParkingZone.
                OnFailParkingZone(998, s);
			}
		});
	}

	private void updateParkingAmpliation(ParkingmeterOraMadrid oparkingmeterOraMadrid) {
		// Skips the update when either the reply or the activity field is null.
		if (oparkingmeterOraMadrid!=null && baseActivity !=null ){
			baseActivity.UpdateParkingAmpliation(oparkingmeterOraMadrid);
		}
		
	}
	
	
}
