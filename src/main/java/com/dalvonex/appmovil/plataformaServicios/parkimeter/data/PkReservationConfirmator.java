/*
 * Checks a chosen parking time window with the maps REST service and, when the server accepts it,
 * opens ParkimeterDataClientActivity with the parking and the validation result. A caller builds
 * it with the activity, the entry and exit dates and the parking, then calls
 * doConfirmationReserve. That method formats both dates, sends the request and returns at once.
 * The reply arrives in an anonymous Callback, which either shows the validation-failure message or
 * packs both objects as Gson JSON into the Intent.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.data;

import android.content.Intent;
import android.os.Bundle;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDataClientActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * Class to manage event when the user click on buy a reserve park.
 *
 */
public class PkReservationConfirmator {

    /**
     * These public fields are read again inside the callback, so reassigning poiparking before the
     * reply arrives changes what goes into the Intent; the dates are already formatted by then.
     */
    public BaseActivity baseActivity;
    public ByDPoiParking poiparking;
    /**
     * Set only by doConfirmationReserve, so it stays null until the first call.
     */
    private SessionData session;
    public Date dateSelectedIn;
    public Date dateSelectedOut;

    public PkReservationConfirmator(BaseActivity baseActivity, Date dateSelectedIn, Date dateSelectedOut, ByDPoiParking poipk){
        this.baseActivity = baseActivity;
        this.dateSelectedIn = dateSelectedIn;
        this.dateSelectedOut = dateSelectedOut;
        this.poiparking = poipk;
    }



    // Only the fixed prefix is logged; the message itself is not written
    private void tolog( String msg ){
        TrackableActivity.tolog( "RESERVATION PK CONFIRMATOR ");
    }

    public void doConfirmationReserve(){
        this.session = SessionData.getInstance(baseActivity);
        MapsAPI api = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        SimpleDateFormat formatDate;
        // Locale.US keeps digits and separators independent of the device language; the pattern is
        // the same one ParkingDatesResponse.getDate parses.
        formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String dateinquery = formatDate.format(dateSelectedIn);
        String dateOutquery = formatDate.format(dateSelectedOut);

        tolog( "CALL PARKINKG VALIDATION DATA datee in" + dateinquery  );
        tolog( "CALL PARKINKG VALIDATION DATA  date out " + dateOutquery  );

        // enqueue sends the request asynchronously, and Retrofit on Android runs the callback on
        // the main thread, which is what lets it show dialogs and start activities.
        api.getparkingValidation(session.getToken() , session.getLanguage(), dateinquery, dateOutquery, poiparking.getIdExternalStore(), poiparking.getIdFlag()).enqueue(new Callback<ParkingValidationResponse>() {
            @Override
            public void onFailure(Call<ParkingValidationResponse> call, Throwable t) {
                // A failed call is logged and the generic validation-failure message is shown.
                tolog( "CALL PARKINKG VALIDATIONDATA " + t.toString()  );
                String depurateErr = baseActivity.getResources().getString(R.string.pk_msg_fail_validation);
                new MCMsgError(baseActivity, 0, depurateErr, false, false);
            }

            @Override
            public void onResponse(Call<ParkingValidationResponse> call, Response<ParkingValidationResponse> response) {
                tolog( "CALL PARKINKG VALIDATION DATA " + response.toString()  );
                // isSuccessful alone accepts any 2xx status; the extra code check narrows it, so a
                // 204 reply, for example, takes the else branch.
                if (response.errorBody() == null && response.isSuccessful() && response.code() == 200 ) {
                    ParkingValidationResponse pk = response.body();
                    // The request dates travel inside the response object: Gson writes these
                    // unannotated fields under their own names, so the next screen receives them
                    // inside the in extra.
                    pk.setFechaIniFormat(dateinquery);
                    pk.setFechaFinFormat(dateOutquery);
                    Gson gson = new Gson();
                    Bundle bMap = new Bundle();
                    // The receiving activity must look up these exact keys, poipk and in, and
                    // parse each JSON string back with Gson.
                    bMap.putString( "poipk", gson.toJson(poiparking) );
                    bMap.putString("in", gson.toJson(pk));
                    Intent pin = new Intent(baseActivity, ParkimeterDataClientActivity.class);
                    pin.putExtras(bMap);
                    // CLEAR_TOP removes any activities above an existing
                    // ParkimeterDataClientActivity in the task instead of stacking a second copy
                    // of it.
                    pin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    baseActivity.startActivity(pin);
                } else {
                    String depurateErr = baseActivity.getResources().getString(R.string.pk_msg_fail_validation);
                    new MCMsgError(baseActivity, 0, depurateErr, false, false);
                }
            }
        });
    }




}
