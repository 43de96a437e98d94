/*
 * Lets the user pick a parking entry and exit date and time, either as a search filter (modes
 * "in"/"out") or as a reservation ("inreserva"/"outreserva"). onCreate reads the mode from the
 * launch extras, and setMode sets the title, button text and progress bar; entry modes also fetch
 * the service's allowed date range, which initCalendar applies to the calendars and the hour
 * selector. Each button click merges the calendar's day with the hour selector's time and moves
 * entry modes on to their exit mode. The exit step either returns both dates to the caller (filter
 * flow) or validates the reservation with the server and opens ParkimeterDataClientActivity. The
 * steps share typeSelection, dateSelectedIn/Out, calendarIn and isInitselected.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingDatesResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.CustomCalendar;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.PKPopup;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.TabsViews;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.common.base.strings.DebugLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen controller whose flow is driven entirely by the current typeSelection value and the
 * asynchronous Maps API callbacks.
 */
public class ParkimeterDateSelectionActivityOll extends BaseActivity  {


    /**
     * True while the exit date is being chosen; written by setMode and OnChangeTabs.
     */
    public boolean isExit;
    /**
     * Holds one of the four TYPE_SELECTION_KEY_ values and must be non-null before setMode runs,
     * because both the String switch and contentEquals dereference it.
     */
    public String typeSelection;
    /**
     * Reset to null in onCreate and assigned outside the methods shown here; the entry step of the
     * click handler proceeds only when dateSelectedIn is non-null, and it changes that Date in
     * place.
     */
    public Date dateSelectedIn, dateSelectedOut;
    public Calendar calendarIn,calendarOut;
    /**
     * Latest selectable date, copied from the service's limit date in initCalendar.
     */
    public Date datemax;
    private ProgressBar pbarprocess;
    private Button bt_pk_data_selection;
    private HoursSelector hoursSelector;
    private ParkingDatesResponse parkingDatesResponse;
    public static final int PK_DATA_REQUEST_CODE=10015;
    /**
     * These strings serve both as intent extra keys and as the mode values stored in
     * typeSelection.
     */
    public static final String TYPE_SELECTION_KEY_IN="in";
    public static final String TYPE_SELECTION_KEY_OUT="out";
    public static final String TYPE_SELECTION_KEY_IN_RESERVA="inreserva";
    public static final String TYPE_SELECTION_KEY_OUT_RESERVA="outreserva";
    /**
     * Extra key for a JSON-serialized ByDPoiParking; when present and parseable it forces
     * reservation entry mode, and the same key carries the parking on to the client data screen.
     */
    public static final String FILTER_TYPE_PARKING ="poipk";
    public static final String TYPE_SELECTION_MAP_KEY_OUT="mapdataclieent";

    private TabsViews tabsViews;

    /**
     * Boxed flags; isInitselected becomes true once an entry time is confirmed and gates the
     * switch to the exit tab in OnChangeTabs.
     */
    private Boolean isInitselected;
    private Boolean isEndSelected;
    private CustomCalendar customCalendar;
    /**
     * Non-null only in the reservation flow; it also stops the filter exit branch from returning a
     * result.
     */
    private ByDPoiParking poiparking;
    /**
     * Registers the confirm handler, which reads typeSelection at click time rather than at
     * registration, so it follows every later mode change.
     */
    private void enablebutton(){
        bt_pk_data_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always true; used only to mark the entry date as confirmed.
                Boolean ok=true;
            DebugLog.appendAndLog(DebugLog.builder(" DATE SELECTED click typeSelection  "),typeSelection);

                // Two independent if-chains run on every click: in a reservation mode this first
                // chain falls into its logging else branch, and in a filter mode the second chain
                // matches nothing.
                if( typeSelection.contentEquals(TYPE_SELECTION_KEY_IN)) {
                    Date  dateHoursSelected = getDateSelected();
                    if(dateSelectedIn!=null){
                        // Keeps the day the calendar chose and applies the selector's time; for
                        // example, a selector time of 10:30 turns the chosen day into that day at
                        // 10:30, with seconds left unchanged.
                        dateSelectedIn.setHours(dateHoursSelected.getHours());
                        dateSelectedIn.setMinutes(dateHoursSelected.getMinutes());
                        calendarIn.setTime(dateSelectedIn);
                        tolog(" DATE SELECTED IN "+dateSelectedIn);
                        // Advancing the mode makes the next click take the exit branch; setMode is
                        // not called here, so only the tabs change, not the title or progress.
                        typeSelection=TYPE_SELECTION_KEY_OUT;
                        //cambiar modo fecha me  tabs
                        tabsViews.OnExitSelection();
                        customCalendar.setInitDate(dateSelectedIn);
                        isInitselected=ok;
                        tolog("CALENDAR DATE SELECTED IN OK"+dateSelectedIn);
                    }
                } else if (typeSelection.contentEquals(TYPE_SELECTION_KEY_OUT) && customCalendar.dateOut!=null) {
                       tolog(DebugLog.builder(" DATE SELECTED IN OK").append(dateSelectedIn).toString());
                       Date dateHourSelected = getDateSelected();
                       tolog(" DATE SELECTED out hours selected" + dateHourSelected);
                       // Builds the exit instant from the calendar's exit day plus the selector's
                       // hour and minute, without touching dateSelectedIn.
                       Calendar caltemp = customCalendar.dateOut.getCalendar();
                       caltemp.set(Calendar.HOUR_OF_DAY, dateHourSelected.getHours());
                       caltemp.set(Calendar.MINUTE, dateHourSelected.getMinutes());
                       dateSelectedOut = caltemp.getTime();
                       tolog(DebugLog.builder(" DATE SELECTED OUT OK").append(dateSelectedOut).toString());
                       // Only the filter flow hands the dates back to the caller here; the
                       // reservation flow is handled by the second chain.
                       if (poiparking == null) {
                           returnResult();
                       }
                } else {
                       tolog("CLIK OUT no valido");
                       tolog(" DATE SELECTED IN OK"+dateSelectedIn);
                       tolog(" DATE SELECTED IN OUT"+dateSelectedOut);
                }

                if( typeSelection.contentEquals(TYPE_SELECTION_KEY_IN_RESERVA)) {
                    Date  dateHoursSelected = getDateSelected();
                    if(dateSelectedIn!=null){
                        dateSelectedIn.setHours(dateHoursSelected.getHours());
                        dateSelectedIn.setMinutes(dateHoursSelected.getMinutes());
                        tolog(" DATE SELECTED IN "+dateSelectedIn);
                        calendarIn.setTime(dateSelectedIn);
                        customCalendar.setInitDate(dateSelectedIn);
                        //cambiar modo fecha me  tabs
                        typeSelection=TYPE_SELECTION_KEY_OUT_RESERVA;
                        // Calling setMode for the exit reservation step updates the title, button
                        // text and progress to 45 without a new server fetch, since only the entry
                        // cases call doGetDateInfo.
                        setMode();
                        isInitselected=ok;
                        tolog(" DATE SELECTED IN OK"+dateSelectedIn);
                    }
                }else if (typeSelection.contentEquals(TYPE_SELECTION_KEY_OUT_RESERVA)){
                    if( customCalendar.dateOut!=null) {
                        Date dateHourSelected = getDateSelected();
                        tolog(" DATE SELECTED out hours selected" + dateHourSelected);
                        Calendar caltemp = customCalendar.dateOut.getCalendar();
                        caltemp.set(Calendar.HOUR_OF_DAY, dateHourSelected.getHours());
                        caltemp.set(Calendar.MINUTE, dateHourSelected.getMinutes());
                        dateSelectedOut = caltemp.getTime();
                        tolog(DebugLog.builder(" DATE SELECTED OUT OK").append(dateSelectedOut).toString());
                        // Both dates are set at this point, which doConfirmationReserve needs for
                        // formatting.
                        doConfirmationReserve();
                    }
                }
            }
        });
    }

    private Date getDateSelected( ){
        return hoursSelector.getDateSelected();
    }

    /**
     * Runs only from a successful doGetDateInfo response, so parkingDatesResponse is non-null
     * here; it seeds both calendars with the service's start and limit dates.
     */
    private void initCalendar(){
        tolog(DebugLog.builder("CALENDAR ACTUAL INI FEOMSEVICIO ").append(parkingDatesResponse.getFechaIniDate()).toString());
        calendarIn.setTime(parkingDatesResponse.getFechaIniDate());
        calendarOut.setTime(parkingDatesResponse.getFechaLimiteDate());

        hoursSelector.setDatesService(parkingDatesResponse);
        datemax=parkingDatesResponse.getFechaLimiteDate();
        tolog(DebugLog.builder("CALENDAR IN ").append(calendarIn.getTime()).toString());
        tolog("CALENDAR OUT"+calendarOut.getTime());
        customCalendar.setInitDate(calendarIn.getTime());
        // Presets the hour selector to the service start date.
        loadHours(calendarIn.getTime(),false);
    }



    public void loadHours(Date date,Boolean initial){
        tolog("ACTIVITY CALENDAR loadHours()  hora RECIBIDA "+ date);
        hoursSelector.setDateSelected(date);
    }

    /**
     * Null guards let these run before the calendar view exists.
     */
    public void modeInit(){
        tolog("CALENDAR modeInit() ");
        if( customCalendar!=null){customCalendar.modeIn();}

    }
    public void modeExit(){
        tolog("CALENDAR modeExit() ");
        if( customCalendar!=null){customCalendar.modeExit();}
    }

    /**
     * The default locale and resource configuration are switched to the app language before
     * setContentView, so the inflated layout and later getString calls use that language.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale = new Locale(getlengua());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.parkimeterdataselectionactivity);
        this.selectedMenuOption = MenuOptions.HOME;
        isExit=false;
        // One assignment sets both flags to false.
        isInitselected=isEndSelected=false;
        pbarprocess = findViewById(R.id.pbarparkingprocess);
        bt_pk_data_selection=findViewById(R.id.bt_pk_data_selection);
        dateSelectedIn=null;
        dateSelectedOut=null;
        calendarIn=Calendar.getInstance();
        calendarOut=Calendar.getInstance();
        // The listener is registered before typeSelection is known; it reads the value only when
        // clicked.
        enablebutton();
        Gson gson=new Gson();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            // The checks run in order and each match overwrites the last, so the last key present
            // wins; for example, extras holding both "in" and "outreserva" give "outreserva", and
            // a valid parking extra overrides all of them with "inreserva".
            if (b.containsKey(TYPE_SELECTION_KEY_IN)){typeSelection=TYPE_SELECTION_KEY_IN;}
            if (b.containsKey(TYPE_SELECTION_KEY_OUT)) {typeSelection=TYPE_SELECTION_KEY_OUT;}
            if (b.containsKey(TYPE_SELECTION_KEY_IN_RESERVA)) {typeSelection=TYPE_SELECTION_KEY_IN_RESERVA;}
            if (b.containsKey(TYPE_SELECTION_KEY_OUT_RESERVA)) {typeSelection=TYPE_SELECTION_KEY_OUT_RESERVA;}
            if(b.containsKey(FILTER_TYPE_PARKING)){
                poiparking=gson.fromJson(b.getString(FILTER_TYPE_PARKING,""),ByDPoiParking.class);
                if( poiparking!=null ){
                    typeSelection=TYPE_SELECTION_KEY_IN_RESERVA;
                }
            }
            DebugLog.appendAndLog(DebugLog.builder(" PK DATA TYPE typeSelection ") ,typeSelection);
        }
        setMode();
        // Reservation entry hides the tabs, so the user cannot jump to the exit date before
        // confirming entry.
        if (typeSelection.contentEquals(TYPE_SELECTION_KEY_IN_RESERVA) && tabsViews != null) {
            tabsViews.setVisible(false);
        }
    }

    /**
     * Entry modes show progress 30 and start the date-range fetch; exit modes show 45 and reuse
     * the range already loaded.
     */
    private void setMode(){
        String bttext="";
        DebugLog.appendAndLog(DebugLog.builder(" PK DATA TYPE typeSelection MODE ") ,typeSelection);
        switch ( typeSelection){
            case TYPE_SELECTION_KEY_IN:
                setToolbarTitle(getString(R.string.parking_data_activity_title_filter));
                isExit=false;
                pbarprocess.setProgress(30);
                bttext=getResources().getString(R.string.confirm);
                doGetDateInfo();
                break;
            case TYPE_SELECTION_KEY_OUT:
                setToolbarTitle(getString(R.string.parking_data_activity_title_filter));
                isExit=true;
                bttext=getResources().getString(R.string.confirm);
                pbarprocess.setProgress(45);
                break;
            case TYPE_SELECTION_KEY_IN_RESERVA:
                setToolbarTitle(getString(R.string.parking_data_activity_title_in));
                bttext=getResources().getString(R.string.next);
                isExit=false;
                pbarprocess.setProgress(30);
                doGetDateInfo();

                break;
            case TYPE_SELECTION_KEY_OUT_RESERVA:
                setToolbarTitle(getString(R.string.parking_data_activity_title_out));
                bttext=getResources().getString(R.string.next);
                isExit=true;
                pbarprocess .setProgress(45);
                break;
        }
        // bttext stays empty if typeSelection matches no case.
        bt_pk_data_selection.setText(bttext);;

    }

    /**
     * Asynchronous Retrofit call; on Android its callbacks arrive on the main thread, so
     * initCalendar can touch views. A failure is only logged, which leaves the calendars at the
     * current time.
     */
    public void doGetDateInfo() {
        MapsAPI service = RestClient.get(RestClient.RestClientType.MAPS);
        service.getParkingsDataFilters(
                session.getToken(),
                session.getLanguage()
        ).enqueue(new Callback<ParkingDatesResponse>()  {
            @Override
            public void onFailure(Call<ParkingDatesResponse> call, Throwable t) {
                tolog(DebugLog.builder("CALL PARKINKG DATA FAIL ").append(t.toString()).toString());
            }

            @Override
            public void onResponse(Call<ParkingDatesResponse> call, Response<ParkingDatesResponse> response) {
                tolog(DebugLog.builder("CALL PARKINKG DATA ").append(response.toString()).toString());

                // An unsuccessful or error response leaves the calendar uninitialised without
                // telling the user.
                if (response.errorBody() == null && response.isSuccessful()) {
                   parkingDatesResponse=response.body();
                    tolog("CALL PARKINKG CALENDAR parkingDatesResponse "+parkingDatesResponse.toString());
                    initCalendar();
                }
            }
        });

    }

    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }


    private void returnResultKO() { // not use
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("datein",  dateSelectedIn.getTime());
        bundle.putLong("dateout",   dateSelectedOut.getTime());
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Reuses the launch intent when there is one, and puts both dates in as epoch milliseconds
     * under "datein" and "dateout". Both dates must be non-null. super.onBackPressed then closes
     * the screen so the caller receives RESULT_OK.
     */
    public void returnResult() {
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("datein",  dateSelectedIn.getTime());
        bundle.putLong("dateout",   dateSelectedOut.getTime());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }



    /**
     * Tab 0 is entry and can always be selected; any other index switches to exit only after an
     * entry time has been confirmed, and otherwise does nothing.
     */
    public void OnChangeTabs(int index){
        DebugLog.logWithValue("OnChangeTabs ",index);
        //tabindex==0 entrada o reserva
        if(index==0){
            isExit=false;
            modeInit();
            if( tabsViews!=null){ tabsViews.OnInitSelection();}
        } else if (isInitselected) {
            isExit=true;
            modeExit();
            if( tabsViews!=null){ tabsViews.OnExitSelection();}

        }

    }
    /**
     * Formats both dates as "yyyy-MM-dd HH:mm" in the default locale set in onCreate; for example,
     * 9:05 on the chosen day gives a time part of "09:05". The request carries these strings with
     * the parking's store and flag ids.
     */
    private void doConfirmationReserve() {

        MapsAPI service = RestClient.get(RestClient.RestClientType.MAPS);
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String datein=dateformatter.format(dateSelectedIn);
        String datefin=dateformatter.format(dateSelectedOut);

        tolog("CALL PARKINKG VALIDATION DATA "+"datee in"+datein);
        tolog("CALL PARKINKG VALIDATION DATA "+" date out "+datefin);
        service.getparkingValidation(
                session.getToken(),
                session.getLanguage(),
                datein,
                datefin,
                poiparking.getIdExternalStore(),
                poiparking.getIdFlag()
        ).enqueue(new Callback<ParkingValidationResponse>()  {
            @Override
            public void onFailure(Call<ParkingValidationResponse> call, Throwable t) {
                tolog(DebugLog.builder("CALL PARKINKG VALIDATIONDATA ").append(t.toString()).toString());
            }

            @Override
            public void onResponse(Call<ParkingValidationResponse> call, Response<ParkingValidationResponse> response) {
                tolog(DebugLog.builder("CALL PARKINKG VALIDATION DATA ").append(response.toString()).toString());
                // Only an exact 200 counts as valid; any other status or error body shows the
                // popup, while a network failure is only logged.
                if(response.errorBody() == null && response.isSuccessful() &&  response.code() == 200) {
                    ParkingValidationResponse reserva= response.body();

                    // Stores on the reservation the same strings the server validated, so the next
                    // screen shows exactly what was checked.
                    reserva.setFechaIniFormat(datein);
                    reserva.setFechaFinFormat(datefin);
                    Gson json=new Gson();

                    Bundle b=new Bundle();
                    // The parking and the reservation go on as JSON under the same keys this
                    // activity reads, FILTER_TYPE_PARKING and "inreserva".
                    b.putString(FILTER_TYPE_PARKING,json.toJson(poiparking));
                    b.putString(TYPE_SELECTION_KEY_IN_RESERVA,json.toJson(reserva));

                    Intent intent=  new Intent(ParkimeterDateSelectionActivityOll.this, ParkimeterDataClientActivity.class);
                    intent.putExtras(b);
                    // CLEAR_TOP removes any screens above an existing client data activity, and
                    // the following onBackPressed closes this selector, so going back skips it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    onBackPressed();
                }else {
                    new PKPopup(ParkimeterDateSelectionActivityOll.this);
                }
            }
        });
    }


}
