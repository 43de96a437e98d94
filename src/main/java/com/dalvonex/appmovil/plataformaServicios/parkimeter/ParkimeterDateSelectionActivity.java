/*
 * Lets the user choose a parking start and end date and time in two steps, then either hands both
 * times back to the caller as a filter or, in reservation mode, validates them with the maps
 * service before opening the client-data screen. onCreate reads the extras to set the reservation
 * mode and any preset start, then calls setModeIni, which loads the service date limits through
 * doGetDateInfo; initCalendar then feeds those limits to the calendar and hour selector. The
 * button click moves from the start step (setModeIni) to the end step (setModeOut), then ends in
 * doConfirmationReserve or returnResult. typeSelection, dateSelectedIn, dateSelectedOut,
 * isInitselected and parkingDatesResponse are shared by all of these steps, and the public methods
 * onDateSelected, onRangeSelected, OnHoursLoaded and OnChangeTabs change them from outside.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingDatesResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.CustomCalendar;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.TabsViews;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkimeterDateSelectionActivity extends BaseActivity {

    public static final int PK_DATA_REQUEST_CODE = 10015;
    /**
     * Extra holding a start time in milliseconds; when present the start is preset and marked as
     * already chosen.
     */
    public static final String TYPE_SELECTION_KEY_IN_RESERVA_DATE = "inreservadate";
    public static final String TYPE_SELECTION_MAP_KEY_OUT = "mapdataclieent";
    /**
     * Used both as incoming extra flags and, in doConfirmationReserve, the "in" key is reused as
     * the bundle key for the validation response JSON.
     */
    public static final String TYPE_SELECTION_KEY_IN = "in", TYPE_SELECTION_KEY_OUT = "out";
    /**
     * Extra holding the parking as JSON; its presence turns on reservation mode, and the same key
     * carries the parking on to the next screen.
     */
    public static final String FILTER_TYPE_PARKING = "poipk";
    /**
     * Either "in" or "out"; it is compared with contentEquals, so it must be set before any click
     * or range callback arrives, which setModeIni guarantees.
     */
    public String typeSelection;
    private boolean mIsRestoredToTop;
    private CustomCalendar customCalendar;
    private TabsViews tabsViews;
    private boolean modoReserva;
    /**
     * Boxed flags set to false in onCreate; they are unboxed in plain if tests, so they must never
     * be left null.
     */
    public Boolean isInitselected, isEndSelected;
    private Button bt_pk_data_selection;
    /**
     * True while the end step is shown; in reservation mode the back arrow uses it to return to
     * the start step instead of leaving.
     */
    public boolean isExit;
    /**
     * Step progress indicator (30 for start, 45 for end), distinct from the placeholder spinner in
     * progressBar, which is null whenever no spinner is shown.
     */
    private ProgressBar pbarprocess;
    private Date dateSelectedIn;
    private Date dateSelectedOut;
    private ProgressBar progressBar;
    public Calendar calendarIn, calendarOut;
    private Date datemax;
    /**
     * Stays null until doGetDateInfo succeeds; setModeIni uses that to decide between fetching and
     * reinitialising the calendar.
     */
    private ParkingDatesResponse parkingDatesResponse;
    private HoursSelector hoursSelector;
    private ByDPoiParking poiparking;

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        tolog("CALENDAR act ON CREATE");
        // The default locale and resource configuration are switched to the session language
        // before the layout is inflated, so strings and the date formatter use that language.
        Locale locale = new Locale(getlengua());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.parkimeterdataselectionactivity);
        selectedMenuOption = MenuOptions.HOME;
        pbarprocess = findViewById(R.id.pbarparkingprocess);
        bt_pk_data_selection = findViewById(R.id.bt_pk_data_selection);
        // The button stays disabled until a day or hours are available; enablebutton only attaches
        // the click handler.
        bt_pk_data_selection.setEnabled(false);
        enablebutton();
        tabsViews = new TabsViews(this);
        customCalendar = new CustomCalendar(this);
        hoursSelector = new HoursSelector(this);
        isEndSelected = isInitselected = false;
        dateSelectedIn = null;
        dateSelectedOut = null;
        calendarIn = Calendar.getInstance();
        calendarOut = Calendar.getInstance();

        Gson gson = new Gson();
        if (this.getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundleAct = this.getIntent().getExtras();

            // Later checks win: the reserve-date key overrides "in"/"out", but setModeIni at the
            // end resets typeSelection to "in", so what lasts from these checks is the preset
            // start and isInitselected.
            if (bundleAct.containsKey(TYPE_SELECTION_KEY_IN)) {
                typeSelection = TYPE_SELECTION_KEY_IN;
            }

            if (bundleAct.containsKey(TYPE_SELECTION_KEY_OUT)) {
                typeSelection = TYPE_SELECTION_KEY_OUT;
            }
            if (bundleAct.containsKey(TYPE_SELECTION_KEY_IN_RESERVA_DATE)) {
                typeSelection = TYPE_SELECTION_KEY_OUT;
                Long d = bundleAct.getLong(TYPE_SELECTION_KEY_IN_RESERVA_DATE);
                dateSelectedIn = new Date();
                dateSelectedIn.setTime(d);
                isInitselected = true;
                tolog("FECHA INICIO RECIBIDA " + dateSelectedIn);
            }
            if (bundleAct.containsKey(FILTER_TYPE_PARKING)) {
                modoReserva = true;
                // The back arrow override is installed only when the JSON parses to a parking
                // object and the toolbar back view exists.
                String jsonpois = bundleAct.getString(FILTER_TYPE_PARKING, "");
                poiparking = gson.fromJson(jsonpois, ByDPoiParking.class);

                if (poiparking != null) {
                    if (backImageView != null) {
                        backImageView.setOnClickListener(null);
                        backImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //aquí volvemos al inicial
                                if (isExit) {
                                    // During the end step, back returns to the start step;
                                    // otherwise the normal back handling runs.
                                    setModeIni();
                                } else onBackPressed();

                            }
                        });
                    }
                }
            }
            tolog(" PK DATA TYPE typeSelection " + typeSelection);
        }

        // Always runs, so every launch begins on the start step and starts the date-limits fetch.
        setModeIni();


    }


    private void enablebutton() {
        bt_pk_data_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tolog(" DATE SELECTED click typeSelection  " + typeSelection);
                //PRIMERO GESTIONAMOS SI ESTAMOS SELECCIONANDO FECHA INICIAL
                if (typeSelection.contentEquals(TYPE_SELECTION_KEY_IN)) {
                    var date = getDateSelected();

                    if (dateSelectedIn == null) {
                        dateSelectedIn = parkingDatesResponse.getFechaIniDate();
                    }
                    if (dateSelectedIn != null) {

                        // Example: a picked day at midnight with hours 09:30 selected becomes that
                        // day at 09:30.
                        dateSelectedIn.setHours(date.getHours());
                        dateSelectedIn.setMinutes(date.getMinutes());
                        calendarIn.setTime(dateSelectedIn);
                        tolog(" DATE SELECTED IN " + dateSelectedIn);
                        isInitselected = true;
                        tolog("CALENDAR DATE SELECTED IN OK" + dateSelectedIn);

                        setModeOut();

                        // Returning here keeps the click from falling into the end-step branch
                        // after the mode has switched.
                        return;
                    }
                }
                //aquí gestionamos la seleccion de fecha de fin de estacionamiento
                else if (typeSelection.contentEquals(TYPE_SELECTION_KEY_OUT)) {

                    // End step: acts only when the calendar holds an end day; that day's calendar
                    // gets the selected hour and minute, so an end day with hours 18:15 gives that
                    // day at 18:15.
                    if (customCalendar.dateOut != null) {
                        tolog(" DATE SELECTED IN OK" + dateSelectedIn);
                        var hoursselected = getDateSelected();
                        tolog(" DATE SELECTED out hours selected" + hoursselected);
                        var datetoset = customCalendar.dateOut.getCalendar();
                        datetoset.set(Calendar.HOUR_OF_DAY, hoursselected.getHours());
                        datetoset.set(Calendar.MINUTE, hoursselected.getMinutes());
                        dateSelectedOut = datetoset.getTime();
                        tolog(" DATE SELECTED OUT OK" + dateSelectedOut);
                        // Reservation mode validates with the server; filter mode returns the two
                        // times to the caller.
                        if (modoReserva) {
                            doConfirmationReserve();
                        } else returnResult();
                    }

                }

            }
        });
    }

    public Date getDateSelectedIN() {
        return dateSelectedIn;
    }

    private void doConfirmationReserve() {
        //INTENTAIOS DE  REALIZAR LA RESERVA
        bt_pk_data_selection.setEnabled(false);
        showbar();
        MapsAPI mapsapi = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        // Both times are sent as "yyyy-MM-dd HH:mm" strings, so seconds and milliseconds are
        // dropped.
        DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String datee = formater.format(dateSelectedIn);
        String dateout = formater.format(dateSelectedOut);
        TrackableActivity.tolog("CALL PARKINKG VALIDATION DATA datee in" + datee);
        TrackableActivity.tolog("CALL PARKINKG VALIDATION DATA  date out " + dateout);
        // The session token and language go with the two times and the parking's external store id
        // and flag.
        Call<ParkingValidationResponse> call = mapsapi.getparkingValidation(this.session.getToken(), this.session.getLanguage(), datee, dateout, poiparking.getIdExternalStore(), poiparking.getIdFlag());
        call.enqueue(new Callback<ParkingValidationResponse>() {
            @Override
            public void onFailure(Call<ParkingValidationResponse> call, Throwable th) {
                TrackableActivity.tolog("CALL PARKINKG VALIDATIONDATA " + th.toString());
                new MCMsgError(ParkimeterDateSelectionActivity.this, 0, getResources().getString(R.string.pk_msg_fail_validation), false, false);
                showbaroff();
            }

            @Override
            public void onResponse(Call<ParkingValidationResponse> call, Response<ParkingValidationResponse> response) {
                TrackableActivity.tolog("CALL PARKINKG VALIDATION DATA " + response.toString());
                // Success needs no error body, a successful response and a raw status of exactly
                // 200; anything else shows the validation failure message.
                if (response.errorBody() == null && response.isSuccessful() && response.raw().code() == 200) {
                    ParkingValidationResponse data = response.body();
                    // The formatted strings are stored on the response so the next screen receives
                    // the exact times that were validated.
                    data.setFechaIniFormat(datee);
                    data.setFechaFinFormat(dateout);
                    Gson gson = new Gson();
                    Bundle bundle = new Bundle();
                    // The parking and the validation result travel as JSON strings under the same
                    // keys this activity reads.
                    bundle.putString(FILTER_TYPE_PARKING, gson.toJson(poiparking));
                    bundle.putString(TYPE_SELECTION_KEY_IN, gson.toJson(data));
                    NavigationHandler.startActivityAnimated(ParkimeterDateSelectionActivity.this, ParkimeterDataClientActivity.class, bundle, false, false);
                } else {
                    var msg = getResources().getString(R.string.pk_msg_fail_validation);
                    new MCMsgError(ParkimeterDateSelectionActivity.this, 0, msg, false, false);
                }
                // The spinner is removed on both outcomes, but the button stays disabled until
                // onRestart.
                showbaroff();
            }
        });
    }

    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        tolog(" CALENDAR act ON  onNewIntent " + mIsRestoredToTop);
        // Records that the activity was brought back to the front by reordering rather than
        // recreated.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            mIsRestoredToTop = true;
            isTaskRoot();
        }
    }

    @Override
    public void onPause() {
        tolog("CALENDAR act ON PAUSE DD");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        tolog("CALENDAR act ON DESTROY ");
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        tolog("CALENDAR act ON onRestart() ");
        super.onRestart();
        // Re-enables the button whenever the activity returns from another screen, including after
        // a reservation attempt.
        bt_pk_data_selection.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        tolog("CALENDAR act ON RESUME");
    }

    @Override
    public void onDetachedFromWindow() {
        tolog("CALENDAR act ON onDetachedFromWindow ");
        super.onDetachedFromWindow();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        tolog("CALENDAR act ON onActivityReenter ");
    }

    public void OnHoursLoaded() {
        // Lets the hour selector enable confirmation once its hours are ready.
        bt_pk_data_selection.setEnabled(true);
    }

    public void onDateSelected(Date selectedday) {
        tolog("ACTIVITY CALENDAR onDateSelected " + selectedday);
        // Only the first picked day enables the button; later picks just replace the start.
        if (dateSelectedIn == null) bt_pk_data_selection.setEnabled(true);
        // This overwrites the start regardless of the current step.
        dateSelectedIn = selectedday;
        hoursSelector.setDateSelected(selectedday);

    }

    public void onRangeSelected(Date selectedday0, Date selectedday1) {
        // Ignored during the start step; in the end step it needs dateSelectedIn to be non-null.
        if (!typeSelection.contentEquals(TYPE_SELECTION_KEY_IN)) {
            tolog("ACTIVITY CALENDAR OUT onRangeSelected in " + selectedday0);
            tolog("ACTIVITY CALENDAR OUT onRangeSelected out " + selectedday1);
            dateSelectedOut = selectedday1;
            // The end is passed to the hour selector only when strictly after the start; an equal
            // or earlier end is stored but not forwarded.
            if (dateSelectedOut.getTime() > dateSelectedIn.getTime()) {
                hoursSelector.setDateSelectedOut(dateSelectedOut);
            }
        }

    }

    private Date getDateSelected() {

        // Returns a Date whose hour and minute are what the click handler copies into the chosen
        // start or end.
        return hoursSelector.getDateSelected();
    }

    private void setModeIni() {
        // Resets to the start step: progress 30, isExit false and the button disabled until a day
        // or hours arrive.
        typeSelection = TYPE_SELECTION_KEY_IN;

        tolog(" PK DATA TYPE typeSelection MODE " + typeSelection);
        pbarprocess.setProgress(30);
        isExit = false;
        bt_pk_data_selection.setEnabled(false);


        String btnlabel = "";
        // Reservation mode hides the tabs and labels the button "next"; filter mode shows the tabs
        // and labels it "confirm".
        if (modoReserva) {


            if (tabsViews != null) {
                tabsViews.setVisible(false);

            }
            btnlabel = getResources().getString(R.string.next);
            setToolbarTitle(getString(R.string.parking_data_activity_title_in));
        } else {
            if (tabsViews != null) {
                tabsViews.setVisible(true);

            }
            setToolbarTitle(getString(R.string.parking_data_activity_title_filter));
            btnlabel = getResources().getString(R.string.confirm);
        }
        // On the first call the fetch is asynchronous, so parkingDatesResponse is still null at
        // the restore below and it is skipped; initCalendar applies the preset start instead.
        if (parkingDatesResponse == null) this.doGetDateInfo();
        else initCalendar();
        if (customCalendar != null) customCalendar.modeIn();
        bt_pk_data_selection.setText(btnlabel);
        // On later returns to the start step, a start already chosen is restored in the calendar
        // and hour selector.
        if (isInitselected != null && isInitselected) {
            if (parkingDatesResponse != null) {
                onDateSelected(dateSelectedIn);
                customCalendar.setInitDate(dateSelectedIn);
            }
        }

    }

    private void setModeOut() {
        // Switches to the end step: progress 45, isExit true and the button disabled until an end
        // is chosen.
        typeSelection = TYPE_SELECTION_KEY_OUT;
        tabsViews.OnExitSelection();
        bt_pk_data_selection.setEnabled(false);
        pbarprocess.setProgress(45);
        isExit = true;
        String btnlabel = "";
        if (modoReserva) {
            tabsViews.setVisible(false);
            setToolbarTitle(getString(R.string.parking_data_activity_title_out));
            btnlabel = getResources().getString(R.string.next);
        } else {
            tabsViews.setVisible(true);
            setToolbarTitle(getString(R.string.parking_data_activity_title_filter));
            btnlabel = getResources().getString(R.string.confirm);
        }
        if (customCalendar != null) {
            customCalendar.modeExit();

        }
        bt_pk_data_selection.setText(btnlabel);

        // The end is proposed one hour after the start, so a start of 09:30 presets the calendar
        // and hours to 10:30.
        if (isInitselected
                && !isEndSelected
        ) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateSelectedIn);
            calendar.add(Calendar.MINUTE, 60);

            customCalendar.setInitDate(calendar.getTime());
            hoursSelector.setDateSelectedOut(calendar.getTime());


        }

    }

    private void initCalendar() {

        // Requires parkingDatesResponse to be loaded; the service's first and limit dates become
        // calendarIn and calendarOut, and the whole response goes to the hour selector.
        tolog("CALENDAR ACTUAL INI FEOMSEVICIO " + parkingDatesResponse.getFechaIniDate());
        calendarIn.setTime(parkingDatesResponse.getFechaIniDate());
        calendarOut.setTime(parkingDatesResponse.getFechaLimiteDate());
        hoursSelector.setDatesService(parkingDatesResponse);
        datemax = parkingDatesResponse.getFechaLimiteDate();
        tolog("INIT CALENDAR IN " + calendarIn.getTime());
        tolog("INIT CALENDAR OUT MAX" + calendarOut.getTime());
        // With no start chosen the service's first date is shown; otherwise the chosen start is
        // kept, which is how a start passed in the extras reaches the views.
        if (!isInitselected) {
            customCalendar.setInitDate(calendarIn.getTime());
            hoursSelector.setDateSelected(calendarIn.getTime());
        } else {
            customCalendar.setInitDate(dateSelectedIn);
            hoursSelector.setDateSelected(dateSelectedIn);
        }
    }

    public void OnChangeTabs(int position) {

        tolog("OnChangeTabs " + position);

        // Tab 0 always returns to the start step; any other tab opens the end step only once a
        // start has been chosen, and is otherwise ignored.
        if (position == 0) {
            setModeIni();
            if (tabsViews != null) tabsViews.OnInitSelection();

        } else {
            if (isInitselected) {
                setModeOut();
                if (tabsViews != null) tabsViews.OnExitSelection();
            }


        }
    }


    public void doGetDateInfo() {
        showbar();
        MapsAPI mapsapi = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        // Fetches the date limits for the session token and language; callbacks run after
        // setModeIni has returned.
        Call<ParkingDatesResponse> call = mapsapi.getParkingsDataFilters(this.session.getToken(), this.session.getLanguage());
        call.enqueue(new Callback<ParkingDatesResponse>() {
            @Override
            public void onFailure(Call<ParkingDatesResponse> call, Throwable th) {
                // On failure only the spinner is removed, so the calendar stays uninitialised and
                // parkingDatesResponse stays null.
                TrackableActivity.tolog("CALL PARKINKG DATA FAIL " + th.toString());
                showbaroff();
            }

            @Override
            public void onResponse(Call<ParkingDatesResponse> call, Response<ParkingDatesResponse> response) {
                ParkingDatesResponse data;
                TrackableActivity.tolog("CALL PARKINKG DATA " + response.toString());
                if (response.errorBody() == null && response.isSuccessful()) {
                    parkingDatesResponse = data = response.body();
                    tolog("CALL PARKINKG CALENDAR parkingDatesResponse " + parkingDatesResponse.toString());

                    // initCalendar runs only after a successful, error-free response.
                    initCalendar();
                }
                showbaroff();
            }

        });
    }

    public void showbar() {
        // Only one spinner is attached at a time, anchored to the toolbar back view.
        if (progressBar == null) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(this.backImageView, R.color.agua_marina, 52, 10);
        }
    }

    public void showbaroff() {
        Common_operations.removePlaceHolderProgressBar(progressBar);
        // Clearing the reference lets the next showbar attach a fresh spinner.
        progressBar = null;
    }

    public void returnResult() {
        Intent intent;
        // The launching intent is reused when present, so its original extras go back together
        // with the result.
        Intent currentreturnIntent = getIntent();
        if (currentreturnIntent != null) {
            intent = currentreturnIntent;

        } else {

            intent = new Intent();
        }
        Bundle returnBundle = new Bundle();
        // Both times go back as milliseconds under "datein" and "dateout"; both must be non-null
        // here, which the end-step click guarantees for the end.
        returnBundle.putLong("datein", dateSelectedIn.getTime());
        returnBundle.putLong("dateout", dateSelectedOut.getTime());
        intent.putExtras(returnBundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    public void returnResultKO() {
        Intent intent;
        Intent currentreturnIntent = getIntent();
        if (currentreturnIntent != null) {
            intent = currentreturnIntent;

        } else {

            intent = new Intent();
        }
        Bundle returnBundle = new Bundle();
        returnBundle.putLong("datein", 1000);
        returnBundle.putLong("dateout", 1000);
        intent.putExtras(returnBundle);
        // Reports RESULT_CANCELED with the same keys as a successful result and closes the screen
        // without the back handling used by returnResult.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

}
