/*
 * Lets the user view, edit, save or delete one movement configuration: the weekdays, up to two
 * time intervals or an all-day flag, the expense types and the devices (identified by PAN) it
 * covers. onCreate wires the views and loads three inputs: the stored configuration from the
 * FACTURADOR service into DataHolder, the expense types from CachedData, and the devices from
 * CachedData or the CRM service. Every network request is registered with the CallHandler. When
 * finishedCall first sees no active calls, it removes the placeholder progress bar and calls
 * initConfiguracion to copy the stored configuration into the widgets. Selection lives in the
 * views themselves (isSelected on buttons and inflated cells), and saveButtonClick reads it back
 * to build the request.
 */
package com.dalvonex.appmovil.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.FacturadorAPI;
import com.dalvonex.appmovil.customViews.CheckBoxNeue;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ConfiguracionMovimientos;
import com.dalvonex.appmovil.model.Intervalo;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to the CallHandler so it knows when the initial requests have all finished. It is
 * registered in onCreate and unregistered in onDestroy.
 */
public class MovimientoConfigurationActivity extends BaseActivity implements CallHandler.CallHandlerListener {
    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    private SessionData session;
    private CachedData cache;
    private CallHandler callHandler;

    /**
     * True from onCreate until finishedCall first sees zero active calls. Clearing it afterwards
     * stops later save or delete calls from resetting the form a second time.
     */
    private boolean loadingConfig;
    /**
     * When true, device cells are added hidden and preselected, and saving accepts an empty device
     * list.
     */
    private boolean doNotRequireObes;
    /**
     * True only when an app configuration is cached and its verifyObe flag is false. It decides
     * whether a failed device fetch reports the server error or only hides the device section
     * title.
     */
    private boolean verifyDevices;
    private boolean isModified = false;     //Si algo fue modificado para actualizar la vista padre.

    private Button mondayBtn, tuesdayBtn, wednesdayBtn, thursdayBtn, fridayBtn, saturdayBtn, sundayBtn;
    private Button inicio1, fin1, inicio2, fin2;
    private Button saveButton;
    private Button removeButton;
    private ImageButton remove1, remove2;
    private CheckBoxNeue allDayCheck;
    /**
     * Replaced in getTiposGasto by the cached list, which may be null or empty.
     */
    private List<TipoGasto> tiposGasto = new ArrayList<>();

    public static final int DEFAULT_VALUE = 0;

    private TextView deviceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movimiento_configuration);
        TrackableActivity.tolog("CONFIG ACTIVITY______________________________");

        selectedMenuOption = MenuOptions.EXPENSES;
        setToolbarTitle(getResources().getString(R.string.subtitle_activity_movimiento_configuration));

        session = SessionData.getInstance(this);
        cache = CachedData.getInstance(this);
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        // Set before any request starts, so the first finishedCall with no calls left performs the
        // one-time fill of the form.
        loadingConfig = true;

        // Read once from the cached client; fillDevices and saveButtonClick both depend on it.
        doNotRequireObes = Client.isColectiveWithoutObes(cache.getClient());
        verifyDevices = cache.getAppConfiguration() != null && !cache.getAppConfiguration().isVerifyObe();

        scrollView = findViewById(R.id.scrollView);
        // Placeholder shown over the scroll view until finishedCall removes it after the initial
        // requests.
        progressBar = Common_operations.attachPlaceHolderProgressBar(scrollView, R.color.agua_marina,
                52, 10);

        ((TextView) findViewById(R.id.title_days_of_week)).setText(getResources().getString(R.string.days_of_week));
        TextView scheduleTitle = findViewById(R.id.title_schedule);
        scheduleTitle.setText(getResources().getString(R.string.schedule));
        scheduleTitle.setAllCaps(true);

        ((TextView) findViewById(R.id.title_type)).setText(getResources().getString(R.string.type));
        deviceText = findViewById(R.id.title_device);
        deviceText.setText(getResources().getString(R.string.device).toUpperCase());

        mondayBtn = findViewById(R.id.monday);
        tuesdayBtn = findViewById(R.id.tuesday);
        wednesdayBtn = findViewById(R.id.wednesday);
        thursdayBtn = findViewById(R.id.thursday);
        fridayBtn = findViewById(R.id.friday);
        saturdayBtn = findViewById(R.id.saturday);
        sundayBtn = findViewById(R.id.sunday);

        mondayBtn.setOnClickListener(dayButtonClick);
        tuesdayBtn.setOnClickListener(dayButtonClick);
        wednesdayBtn.setOnClickListener(dayButtonClick);
        thursdayBtn.setOnClickListener(dayButtonClick);
        fridayBtn.setOnClickListener(dayButtonClick);
        saturdayBtn.setOnClickListener(dayButtonClick);
        sundayBtn.setOnClickListener(dayButtonClick);

        inicio1 = findViewById(R.id.inicio_1);
        // A selected start or end button marks its interval row as active, and saveButtonClick
        // parses only rows whose start button is selected. Row one starts active as 00 : 00 to 23
        // : 59, and row two starts inactive.
        inicio1.setSelected(true);
        inicio1.setText("00" + " : " + "00");

        fin1 = findViewById(R.id.fin_1);
        fin1.setSelected(true);
        fin1.setText("23" + " : " + "59");

        inicio2 = findViewById(R.id.inicio_2);
        inicio2.setSelected(false);
        fin2 = findViewById(R.id.fin_2);
        fin2.setSelected(false);

        inicio1.setOnClickListener(timeButtonClick);
        fin1.setOnClickListener(timeButtonClick);
        inicio2.setOnClickListener(timeButtonClick);
        fin2.setOnClickListener(timeButtonClick);

        remove1 = findViewById(R.id.remove_1);
        remove1.setOnClickListener(removeButtonClick);
        remove2 = findViewById(R.id.remove_2);
        remove2.setOnClickListener(removeButtonClick);

        allDayCheck = findViewById(R.id.all_day_check);
        allDayCheck.setOnCheckedChangeListener(allDayButtonClick);

        saveButton = findViewById(R.id.btn_save);
        // Save stays disabled until a control changes. Every click handler below re-enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(saveButtonClick);

        removeButton = findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(removeConfigButtonClick);

        // The expense type cells are built here from the cache, and the device cells are built
        // here too when cached, or else after the CRM reply. initConfiguracion runs from
        // finishedCall, which needs the type and device cells to exist so it can select them. The
        // configuration request is always started, so at least one call is tracked.
        doGetConfiguracionMovimientos();
        getTiposGasto();
        getDevices();
    }

    @Override
    public void onDestroy() {
        // Unregisters so the shared handler stops calling back into this destroyed activity.
        if(callHandler != null) callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MovimientosConfigurationActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Result 1 tells the caller that a save succeeded on this screen.
        if (isModified) setResult(1);
        super.onBackPressed();
    }

    /**
     * Resets every control to its default. Selected type and visible device cells are deselected through
     * their own click handlers so their tick, colour and tint are reset too.
     */
    private void clearForm() {
        mondayBtn.setSelected(false);
        tuesdayBtn.setSelected(false);
        wednesdayBtn.setSelected(false);
        thursdayBtn.setSelected(false);
        fridayBtn.setSelected(false);
        saturdayBtn.setSelected(false);
        sundayBtn.setSelected(false);

        inicio1.setText("00" + " : " + "00");
        inicio1.setSelected(true);
        fin1.setText("23" + " : " + "59");
        fin1.setSelected(true);
        remove1.setVisibility(View.VISIBLE);

        inicio2.setText("00" + " : " + "00");
        inicio2.setSelected(false);
        fin2.setText("00" + " : " + "00");
        fin2.setSelected(false);
        remove2.setVisibility(View.INVISIBLE);

        // If this changes the checked state, allDayButtonClick fires, re-enables the time buttons
        // and enables save. That is why save is disabled again at the end of this method.
        allDayCheck.setChecked(false);

        LinearLayout typesLayout = findViewById(R.id.types_container);
        for (int i = 0; i < typesLayout.getChildCount(); i++){
            // callOnClick runs tipoGastoClick, which toggles the cell off and resets its
            // background, tick and tint.
            if(typesLayout.getChildAt(i).isSelected()) typesLayout.getChildAt(i).callOnClick();
        }

        LinearLayout devicesLayout = findViewById(R.id.devices_container);
        for (int i = 0; i < devicesLayout.getChildCount(); i++){
            // Hidden cells (clients that do not require OBEs) stay pre-selected.
            if(devicesLayout.getChildAt(i).isSelected() && devicesLayout.getChildAt(i).getVisibility() != View.GONE) devicesLayout.getChildAt(i).callOnClick();
        }

        // Nothing saved is shown after a reset, so both actions start disabled. initConfiguracion
        // re-enables remove when a configuration exists.
        saveButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Fetches the saved configuration and stores it in DataHolder only. The widgets are filled
     * later by initConfiguracion once finishedCall sees every request done.
     */
    private void doGetConfiguracionMovimientos() {
        FacturadorAPI service = (FacturadorAPI) RestClient.get(RestClient.RestClientType.FACTURADOR);
        Call<ServiceResponse<String>> call = service.getConfiguracionMovimientos(
                session.getToken(), session.getLanguage());

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<ServiceResponse<String>>(MovimientoConfigurationActivity.this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                // A missing body, a hayError flag or a non-2xx status is passed to the shared
                // server-error check, and DataHolder is left unchanged.
                if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {

                    Common_operations.checkServerErrorCodeV2(MovimientoConfigurationActivity.this, response.raw().code(), true, null,
                            response.body() != null ? response.body().toString() : null);
                    return;
                }

                // The answer is a JSON string inside the envelope. A null or empty string makes
                // Gson return null, which initConfiguracion treats as no saved configuration.
                DataHolder.setConfiguracionMovimientos(new Gson().fromJson(response.body().getRespuesta(), ConfiguracionMovimientos.class));
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                //Do nothing
            }
        });
    }

    /**
     * Adds one cell per cached device configuration. The PAN text set on each cell is the device's
     * identity: initConfiguracion matches saved devices by it, and saveButtonClick sends it.
     */
    private void fillDevices() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout devicesLayout = findViewById(R.id.devices_container);
        RelativeLayout deviceCell;

        ImageView deviceImage;

        for (ObeConfiguration obeConf : cache.getObesConfigurationList()) {
            // Skips entries whose PAN is null, the literal text "null", or empty. A PAN of "-"
            // passes this check and still gets a cell.
            if (obeConf.getPan() == null || obeConf.getPan().equals("null") || obeConf.getPan().isEmpty()) continue;

            deviceCell = (RelativeLayout) inflater.inflate(R.layout.device_cell, devicesLayout, false);
            deviceCell.setOnClickListener(dispositivoClick);
            ((TextView) deviceCell.findViewById(R.id.alias_text)).setText(
                    obeConf.getAlias() == null || obeConf.getAlias().equals("null") ? "VIAT" : obeConf.getAlias());
            ((TextView) deviceCell.findViewById(R.id.plan_text)).setText(obeConf.getNombrePlan());
            ((TextView) deviceCell.findViewById(R.id.pan_text)).setText(obeConf.getPan());

            deviceImage = deviceCell.findViewById(R.id.device_image);

            Picasso.get().setLoggingEnabled(true);
            try {
                // Image loading errors are logged so one bad URL does not stop the remaining cells
                // from being added.
                Picasso.get().load(obeConf.getUrl_image()).into(deviceImage, null);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }

            // Hidden and preselected, so every valid PAN is sent on save without user input.
            // clearForm and initConfiguracion skip GONE cells, so these stay selected.
            if (doNotRequireObes) {
                deviceCell.setVisibility(View.GONE);
                deviceCell.setSelected(true);
            }

            devicesLayout.addView(deviceCell);
        }
    }

    /**
     * Uses the cached device list when it has entries. Otherwise it fetches from CRM, stores the
     * result in the cache and then builds the cells from that cache.
     */
    private void getDevices(){
        if (cache.getObesConfigurationList()!= null && !cache.getObesConfigurationList().isEmpty()) fillDevices();
        else{
            CrmAPI crmService = (CrmAPI) RestClient.get(RestClient.RestClientType.CRM);

            Call<ServiceResponse<String>> call = crmService.getObesClienteDatos(session.getToken(), session.getLanguage());

            callHandler.startCall(call);

            call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
                @Override
                public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {
                        // With verifyDevices false, a failed fetch only hides the device title,
                        // and no cells are added.
                        if (verifyDevices) {
                            Common_operations.checkServerErrorCodeV2(MovimientoConfigurationActivity.this, response.raw().code(), true, null,
                                    response.body() != null ? response.body().toString() : null);

                        } else deviceText.setVisibility(View.GONE);

                        return;
                    }

                    Type type = new TypeToken<List<ObeConfiguration>>() {}.getType();
                    List<ObeConfiguration> obeConfList = new Gson().fromJson(response.body().getRespuesta(), type);

                    cache.setObesConfigurationList(obeConfList);

                    // A single entry whose PAN is "-" hides the section title. fillDevices still
                    // adds a cell for it, since "-" is not skipped.
                    if (obeConfList.size() == 1 && "-".equals(obeConfList.get(0).getPan())) deviceText.setVisibility(View.GONE);
                    fillDevices();
                }

                @Override
                public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                    //DO NOTHING!
                }
            });
        }
    }

    /**
     * Builds expense type cells synchronously from the cache. With no cached types the container
     * stays empty, and any save fails the type check.
     */
    private void getTiposGasto() {
        tiposGasto = CachedData.getInstance(MovimientoConfigurationActivity.this).getTiposGasto();

        if (tiposGasto == null || tiposGasto.isEmpty()) return;

        LayoutInflater inflater = LayoutInflater.from(MovimientoConfigurationActivity.this);

        LinearLayout buttonsLayout = findViewById(R.id.types_container);

        ImageView tipoImage;

        RelativeLayout typeCell;

        for (TipoGasto tipo : tiposGasto) {
            typeCell = (RelativeLayout) inflater.inflate(R.layout.type_cell, buttonsLayout, false);
            // The type id is stored as the tag. saveButtonClick casts it to String, and
            // initConfiguracion compares it with equals against the saved ids.
            typeCell.setTag(tipo.getId());
            typeCell.setOnClickListener(tipoGastoClick);
            ((TextView) typeCell.findViewById(R.id.type_text)).setText(tipo.getDescripcion());

            tipoImage = typeCell.findViewById(R.id.type_image);
            // A resource id of zero leaves the image untouched. ic_wash_svg is set directly, and
            // any other drawable id is loaded through Picasso.
            if (tipo.getResourceId() != 0) {
                if (tipo.getResourceId() != R.drawable.ic_wash_svg) {
                    Picasso imageLoader = Picasso.get();
                    int resourceId = tipo.getResourceId();
                    if (resourceId == 0) {
                        throw new IllegalArgumentException("Resource ID must not be zero.");
                    }
                    imageLoader.load(resourceId).into(tipoImage, null);
                } else {
                    tipoImage.setImageResource(R.drawable.ic_wash_svg);
                }
            }
            // This is the unselected tint; tipoGastoClick swaps it to the action colour when the
            // cell is selected.
            tipoImage.setColorFilter(getResources().getColor(R.color.secundario));

            buttonsLayout.addView(typeCell);
        }
    }

    /**
     * Resets the form, then mirrors the configuration held in DataHolder. With none held, the form
     * stays at its defaults with remove disabled.
     */
    private void initConfiguracion() {
        //Limpiar el estado de la UI de la pantalla.
        clearForm();

        //TODO VALIDAR SI TODA LA LOGICA VA AQUI O SOLO SETEAR CONFIGURACIONMOVIMIENTOS
        ConfiguracionMovimientos configMovimiento = DataHolder.getConfiguracionMovimientos();
        if (configMovimiento != null) {
            for (String day : configMovimiento.getDias()) {
                // Day codes are matched case-insensitively, since saveButtonClick writes them in
                // lower case. Codes outside L, M, X, J, V, S and D are ignored.
                switch (day.toUpperCase()) {
                    case "L":
                        mondayBtn.setSelected(true);
                        break;
                    case "M":
                        tuesdayBtn.setSelected(true);
                        break;
                    case "X":
                        wednesdayBtn.setSelected(true);
                        break;
                    case "J":
                        thursdayBtn.setSelected(true);
                        break;
                    case "V":
                        fridayBtn.setSelected(true);
                        break;
                    case "S":
                        saturdayBtn.setSelected(true);
                        break;
                    case "D":
                        sundayBtn.setSelected(true);
                        break;
                }
            }

            // An interval count other than one or two leaves the cleared defaults, with row one at
            // 00 : 00 to 23 : 59.
            switch (configMovimiento.getIntervalos().size()) {
                case 1:
                    Intervalo interval = configMovimiento.getIntervalos().get(0);
                    // Equal start and end mark all-day, because saveButtonClick encodes the
                    // all-day check as 00:00 to 00:00. Both rows are shown disabled in that case.
                    if (interval.getInicio().equals(interval.getFin())) {
                        allDayCheck.setChecked(true);
                        remove1.setVisibility(View.VISIBLE);
                        remove2.setVisibility(View.INVISIBLE);
                        inicio1.setText("00" + " : " + "00");
                        fin1.setText("23" + " : " + "59");
                        inicio1.setSelected(true);
                        fin1.setSelected(true);
                        inicio1.setEnabled(false);
                        fin1.setEnabled(false);

                        inicio2.setText("00" + " : " + "00");
                        fin2.setText("00" + " : " + "00");
                        inicio2.setSelected(false);
                        fin2.setSelected(false);
                        inicio2.setEnabled(false);
                        fin2.setEnabled(false);
                    } else {
                        // A stored value such as "08:30" is shown as "08 : 30", the format that
                        // the save parser and the time picker expect.
                        inicio1.setText(interval.getInicio().replace(":", " : "));
                        fin1.setText(interval.getFin().replace(":", " : "));
                        remove1.setVisibility(View.VISIBLE);
                        inicio1.setSelected(true);
                        fin1.setSelected(true);
                    }
                    break;
                case 2:
                    Intervalo interval1 = configMovimiento.getIntervalos().get(0);
                    inicio1.setText(interval1.getInicio().replace(":", " : "));
                    fin1.setText(interval1.getFin().replace(":", " : "));
                    remove1.setVisibility(View.VISIBLE);
                    inicio1.setSelected(true);
                    fin1.setSelected(true);

                    Intervalo interval2 = configMovimiento.getIntervalos().get(1);
                    inicio2.setText(interval2.getInicio().replace(":", " : "));
                    fin2.setText(interval2.getFin().replace(":", " : "));
                    remove2.setVisibility(View.VISIBLE);
                    inicio2.setSelected(true);
                    fin2.setSelected(true);
                    break;
            }

            LinearLayout buttonsLayout = findViewById(R.id.types_container);
            for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                View child = buttonsLayout.getChildAt(i);

                for (TipoGasto tipo : configMovimiento.getTipos()) {
                    // Selection goes through tipoGastoClick so the tick and tint update. An id
                    // listed twice in the saved types toggles the cell back off.
                    if (tipo.getId().equals(child.getTag())) child.callOnClick();
                }
            }

            LinearLayout devicesLayout = findViewById(R.id.devices_container);
            for (int i = 0; i < devicesLayout.getChildCount(); i++) {
                View child = devicesLayout.getChildAt(i);
                TextView panText = child.findViewById(R.id.pan_text);

                // Hidden cells are already selected, so they are skipped; clicking them would
                // deselect them.
                if (child.getVisibility() != View.GONE && configMovimiento.getDispositivos().contains(panText.getText())) child.callOnClick();
            }

            // Remove is enabled only when a configuration exists. Save is then disabled because
            // the form matches what is stored.
            removeButton.setEnabled(true);
        }
        saveButton.setEnabled(false);
    }

    /**
     * Shows the shared popup layout with the error image and the given message, and hides its
     * "show my movements" section. A BadTokenException from show is logged instead of crashing.
     */
    private void showMovimientoConfigurationErrorPopup(String msgText) {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);

        ImageView image = view.findViewById(R.id.imagePopup);
        image.setImageDrawable(getResources().getDrawable(R.drawable.popup_error));

        ((TextView) view.findViewById(R.id.configuration_title)).setText(getResources().getString(R.string.configuration_fail_title));
        ((TextView) view.findViewById(R.id.configuration_subtitle)).setText(msgText);

        view.findViewById(R.id.show_my_movimientos_layout).setVisibility(View.GONE);

        myDialog.setContentView(view);
        myDialog.setCancelable(true);

        view.findViewById(R.id.close).setOnClickListener(v -> myDialog.dismiss());

        try {
            myDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    /**
     * Shows the save success popup. Its action button calls onBackPressed, which returns result 1
     * because the save handler sets isModified before calling this.
     */
    private void showMovimientoConfigurationPopup() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);

        ImageView image = view.findViewById(R.id.imagePopup);
        image.setImageDrawable(getResources().getDrawable(R.drawable.popup_exito));

        ((TextView) view.findViewById(R.id.configuration_title)).setText(getResources().getString(R.string.configuration_success_title));
        ((TextView) view.findViewById(R.id.configuration_subtitle)).setText(getResources().getString(R.string.configuration_success_subtitle));
        TextView successText =  view.findViewById(R.id.configuration_success_button);
        successText.setText(getResources().getString(R.string.configuration_success_button));

        myDialog.setContentView(view);
        myDialog.setCancelable(true);

        view.findViewById(R.id.close).setOnClickListener(v -> myDialog.dismiss());
        successText.setOnClickListener(v -> onBackPressed());

        try {
            myDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows the deletion popup; its action button also leaves through onBackPressed. Deleting does
     * not set isModified, so a delete alone returns no result.
     */
    private void showRemoveConfigurationPopup() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.movimiento_configuration_popup, null);

        ImageView image = view.findViewById(R.id.imagePopup);
        image.setImageDrawable(getResources().getDrawable(R.drawable.popup_exito));

        ((TextView) view.findViewById(R.id.configuration_title)).setText(getResources().getString(R.string.configuration_success_title));
        ((TextView) view.findViewById(R.id.configuration_subtitle)).setText(getResources().getString(R.string.configuration_success_delete_subtitle));
        ((TextView) view.findViewById(R.id.configuration_success_button)).setText(getResources().getString(R.string.configuration_success_remove_button));

        myDialog.setContentView(view);
        myDialog.setCancelable(true);

        view.findViewById(R.id.close).setOnClickListener(v -> myDialog.dismiss());
        view.findViewById(R.id.configuration_success_button).setOnClickListener(v -> onBackPressed());

        try {
            myDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
            e.getMessage();
        }
    }

    /**
     * Builds a configuration from the widget state and validates it in this order: days,
     * intervals, types, devices. The first failure shows an error popup and sends nothing.
     */
    private final View.OnClickListener saveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfiguracionMovimientos configMovimiento = new ConfiguracionMovimientos();

            ArrayList<String> days = new ArrayList<>();

            if (mondayBtn.isSelected()) days.add("l");
            if (tuesdayBtn.isSelected()) days.add("m");
            if (wednesdayBtn.isSelected()) days.add("x");
            if (thursdayBtn.isSelected()) days.add("j");
            if (fridayBtn.isSelected()) days.add("v");
            if (saturdayBtn.isSelected()) days.add("s");
            if (sundayBtn.isSelected()) days.add("d");

            if (days.size() == 0) {
                showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_days));
                return;
            }
            configMovimiento.setDias(days);

            ArrayList<Intervalo> intervals = new ArrayList<>();
            // All-day is sent as 00:00 to 00:00; initConfiguracion recognises equal start and end
            // as this case.
            if (allDayCheck.isChecked()) intervals.add(new Intervalo("00:00", "00:00"));
            else {
                // The pattern matches the button text, for example "08 : 30". Parsed values share
                // the same date, so only the time of day is compared.
                SimpleDateFormat sdf = new SimpleDateFormat("HH : mm");
                Date HoraInicio = null, HoraFin = null;

                if (inicio1.isSelected()) {
                    String strHoraInicio = inicio1.getText().toString();
                    String strHoraFin = fin1.getText().toString();

                    try {
                        HoraInicio = sdf.parse(strHoraInicio);
                        HoraFin = sdf.parse(strHoraFin);
                        // The start must be strictly earlier than the end. For example, "09 : 00"
                        // to "09 : 00" and "22 : 00" to "06 : 00" are both rejected, so no
                        // interval crosses midnight.
                        if (HoraInicio != null && HoraInicio.before(HoraFin)) {
                            intervals.add(new Intervalo(strHoraInicio.replace(" : ", ":"), strHoraFin.replace(" : ", ":")));
                        } else {
                            showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_interval_error));
                            return;
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.getMessage();
                        showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_interval_error));
                        return;
                    }
                }

                HoraInicio = null;
                HoraFin = null;

                // For row two, a parse error is only logged. The null start that remains then
                // leads to the same interval error popup.
                if (inicio2.isSelected()) {
                    String strHoraInicio = inicio2.getText().toString();
                    String strHoraFin = fin2.getText().toString();

                    try {
                        HoraInicio = sdf.parse(strHoraInicio);
                        HoraFin = sdf.parse(strHoraFin);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        ex.getMessage();
                    }

                    if (HoraInicio != null && HoraInicio.before(HoraFin))
                        intervals.add(new Intervalo(strHoraInicio.replace(" : ", ":"), strHoraFin.replace(" : ", ":")));
                    else {
                        showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_interval_error));
                        return;
                    }
                }
            }

            // Reached when neither row is active and all-day is unchecked, for example after both
            // remove icons were used.
            if (intervals.size() == 0) {
                showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_interval));
                return;
            }
            configMovimiento.setIntervalos(intervals);

            ArrayList<TipoGasto> types = new ArrayList<>();

            LinearLayout buttonsLayout = findViewById(R.id.types_container);
            for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                if(buttonsLayout.getChildAt(i).isSelected()){
                    View childLayout = buttonsLayout.getChildAt(i);

                    TextView tipoText = childLayout.findViewById(R.id.type_text);
                    // Only id and description are sent, taken from the cell's tag and label.
                    String idTipoGasto = (String) childLayout.getTag();

                    TipoGasto tipo = new TipoGasto();
                    tipo.setDescripcion(tipoText.getText().toString());
                    tipo.setId(idTipoGasto);

                    types.add(tipo);
                }
            }

            if (types.size() == 0) {
                showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_type));
                return;
            }
            configMovimiento.setTipos(types);

            ArrayList<String> devicesPans = new ArrayList<>();
            LinearLayout devicesLayout = findViewById(R.id.devices_container);
            for (int i = 0; i < devicesLayout.getChildCount(); i++) {
                if (devicesLayout.getChildAt(i).isSelected()) {
                    View child = devicesLayout.getChildAt(i);
                    TextView panText = child.findViewById(R.id.pan_text);

                    devicesPans.add(panText.getText().toString());
                }
            }

            // An empty device list is allowed only when devices are not required.
            if (devicesPans.size() == 0 && !doNotRequireObes) {
                showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_device));
                return;
            }
            configMovimiento.setDispositivos(devicesPans);

            // Enviar Petición al Backend
            FacturadorAPI service = (FacturadorAPI) RestClient.get(RestClient.RestClientType.FACTURADOR);
            Call<ServiceResponse<String>> call;

            // Chooses update or create by whether DataHolder holds a configuration, from the
            // initial load or an earlier save. After a delete it holds null, so the next save
            // creates.
            if(DataHolder.getConfiguracionMovimientos()!=null) {
                call = service.updateConfiguracionMovimientos(
                        session.getToken(), session.getLanguage(), configMovimiento);
            }else {
                call = service.setConfiguracionMovimientos(
                        session.getToken(), session.getLanguage(), configMovimiento);
            }

            callHandler.startCall(call);

            call.enqueue(new BaseCallback<ServiceResponse<String>>(MovimientoConfigurationActivity.this) {
                @Override
                public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) {
                        Common_operations.checkServerErrorCodeV2(MovimientoConfigurationActivity.this, response.raw().code(), true, null,
                                response.body() != null ? response.body().toString() : null);
                        return;
                    }

                    // Set once the server accepts the save, so the parent screen is told to
                    // refresh on back.
                    isModified = true;
                    showMovimientoConfigurationPopup();
                    // The server's stored version is re-read, and initConfiguracion redraws the
                    // form from it and disables save again.
                    ConfiguracionMovimientos movConfig = new Gson().fromJson(response.body().getRespuesta(),  ConfiguracionMovimientos.class);

                    if(movConfig!= null) {
                        DataHolder.setConfiguracionMovimientos(movConfig);
                        initConfiguracion();
                    }else  showMovimientoConfigurationErrorPopup(getString(R.string.configuration_fail_update_or_saving));
                }
                @Override
                public void fail(Call<ServiceResponse<String>> call, Throwable t) {
                    //do nothing
                }
            });
        }
    };

    /**
     * Deletes the stored configuration. On success it resets the form and drops the DataHolder
     * copy, so a later save uses the create request. Error responses are ignored without a
     * message.
     */
    private final View.OnClickListener removeConfigButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FacturadorAPI service = (FacturadorAPI) RestClient.get(RestClient.RestClientType.FACTURADOR);
            Call<ServiceResponse<String>> call;

            call = service.deleteConfiguracionMovimientos(
                        session.getToken(), session.getLanguage());

            callHandler.startCall(call);

            call.enqueue(new BaseCallback<ServiceResponse<String>>(MovimientoConfigurationActivity.this) {
                @Override
                public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                    if (response.body() == null || response.body().isHayError() || !response.isSuccessful()) return;

                    clearForm();
                    showRemoveConfigurationPopup();
                    DataHolder.setConfiguracionMovimientos(null);
                }

                @Override
                public void fail(Call<ServiceResponse<String>> call, Throwable t) { //do nothing
                }
            });
        }
    };

    /**
     * Deactivates one interval row by clearing its selection, which saveButtonClick then skips.
     * The tapped remove icon is hidden until a time is picked for that row again.
     */
    private final View.OnClickListener removeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setVisibility(View.INVISIBLE);
            if (v == remove1) {
                inicio1.setText("00" + " : " + "00");
                fin1.setText("00" + " : " + "00");
                inicio1.setSelected(false);
                fin1.setSelected(false);
            } else if (v == remove2) {
                inicio2.setText("00" + " : " + "00");
                fin2.setText("00" + " : " + "00");
                inicio2.setSelected(false);
                fin2.setSelected(false);
            }

            saveButton.setEnabled(true);
        }
    };

    /**
     * Unchecking restores row one to an active 00 : 00 to 23 : 59 and re-enables row two without
     * activating it. Checking deactivates and disables both rows, so the saved interval comes from
     * the checkbox alone.
     */
    private final CompoundButton.OnCheckedChangeListener allDayButtonClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                inicio1.setEnabled(true);
                fin1.setEnabled(true);
                inicio1.setText("00" + " : " + "00");
                fin1.setText("23" + " : " + "59");
                inicio1.setSelected(true);
                fin1.setSelected(true);
                remove1.setVisibility(View.VISIBLE);
                inicio2.setEnabled(true);
                fin2.setEnabled(true);
            } else {
                remove1.setVisibility(View.INVISIBLE);
                remove2.setVisibility(View.INVISIBLE);
                inicio1.setText("00" + " : " + "00");
                fin1.setText("00" + " : " + "00");
                inicio1.setSelected(false);
                fin1.setSelected(false);
                inicio1.setEnabled(false);
                fin1.setEnabled(false);
                inicio2.setText("00" + " : " + "00");
                fin2.setText("00" + " : " + "00");
                inicio2.setSelected(false);
                fin2.setSelected(false);
                inicio2.setEnabled(false);
                fin2.setEnabled(false);
            }

            saveButton.setEnabled(true);
        }
    };

    /**
     * Toggles a weekday. saveButtonClick reads each day button's selection directly.
     */
    private final View.OnClickListener dayButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            saveButton.setEnabled(true);
        }
    };

    /**
     * Opens a 24-hour picker preset to the button's current time. If that text fails to parse, the
     * picker starts at the current clock time.
     */
    private final View.OnClickListener timeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Button btn = (Button) v;
            Calendar mcurrentTime = Calendar.getInstance();
            String timePicked = btn.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("HH : mm");
            Date date;
            try {
                date = sdf.parse(timePicked);
                mcurrentTime.setTime(date);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                ex.getMessage();
            }

            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker = new TimePickerDialog(MovimientoConfigurationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    // Pads to two digits, so 7 and 5 become "07 : 05", which matches the "HH : mm"
                    // parser used on save.
                    btn.setText((String.valueOf(selectedHour).length() > 1 ? selectedHour : "0" + selectedHour) + " : " + (String.valueOf(selectedMinute).length() > 1 ? selectedMinute : "0" + selectedMinute));

                    // Picking either end of a row activates both ends and shows that row's remove
                    // icon.
                    if (btn == inicio1 || btn == fin1) {
                        remove1.setVisibility(View.VISIBLE);
                        inicio1.setSelected(true);
                        fin1.setSelected(true);
                    } else if (btn == inicio2 || btn == fin2) {
                        remove2.setVisibility(View.VISIBLE);
                        inicio2.setSelected(true);
                        fin2.setSelected(true);
                    }

                    saveButton.setEnabled(true);
                }
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.show();
        }
    };

    /**
     * Toggles an expense type cell and redraws its background, tick and icon tint. It is used by
     * user taps and by the callOnClick calls in clearForm and initConfiguracion.
     */
    private final View.OnClickListener tipoGastoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());

            v.setBackgroundColor(
                    v.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(android.R.color.transparent));

            ((ImageView) v.findViewById(R.id.image_tick)).setVisibility(v.isSelected() ? View.VISIBLE : View.INVISIBLE);

            ImageView typeImage = v.findViewById(R.id.type_image);
            typeImage.setSelected( v.isSelected());
            typeImage.setColorFilter(v.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(R.color.secundario));

            saveButton.setEnabled(true);
        }
    };

    /**
     * Toggles a device cell and redraws its tick, background and alias colour. saveButtonClick
     * sends the PAN of every selected cell, hidden ones included.
     */
    private final View.OnClickListener dispositivoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            ((ImageView) v.findViewById(R.id.image_tick)).setVisibility(v.isSelected() ? View.VISIBLE : View.INVISIBLE);
            v.setBackgroundColor(
                    v.isSelected() ? getResources().getColor(R.color.fondoAccion) : getResources().getColor(android.R.color.transparent));

            ((TextView) v.findViewById(R.id.alias_text)).setTextColor(
                    v.isSelected() ? getResources().getColor(R.color.textoPrincipal) : getResources().getColor(R.color.agua_marina));

            saveButton.setEnabled(true);
        }
    };

    @Override
    public void startedCall(Call call) {
        //DO NOTHING
    }

    /**
     * Acts only during the initial load, once the handler reports no active calls. Clearing
     * loadingConfig keeps later save or delete calls from resetting the form again.
     */
    @Override
    public void finishedCall(Call call) {
        if (callHandler.getActiveCallsCount() == 0 && loadingConfig) {
            Common_operations.removePlaceHolderProgressBar(progressBar);

            initConfiguracion();
            loadingConfig = false;
        }
    }

    @Override
    public void cancelledCall(Call call) {
        //DO NOTHING
    }
}
