/*
 * Lets the user choose three filters for a movements list (a device, an invoice type and a service
 * type) and hands the choice back as the activity result. onCreate reads the current filters from
 * the launching intent's extras and builds three RecyclerViews, each backed by a
 * SimpleSelectionListAdapter over its own list. It then starts the asynchronous device request and
 * fills the type and service lists straight away. The device list fills only when the request
 * succeeds. The filter button runs returnResult, which reads each adapter's selected item, writes
 * the three keys into the intent given to setResult, and finishes.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.adapters.SimpleSelectionListAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.uiModels.SelectableListItem;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;

import app.listeners.MovementsFilterBackListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MovementsFilterActivity extends BaseActivity implements SimpleSelectionListAdapter.Listener {
    //region Constants
    public static final String DEVICE_FILTER_KEY = "deviceKey";
    /**
     * These keys are used both to read the incoming filters in onCreate and to write the chosen
     * ones in returnResult; the invoice type travels as an int, device and service as strings.
     */
    public static final String INVOICE_TYPE_FILTER_KEY = "invoiceTypeKey";
    public static final String SERVICE_FILTER_KEY = "serviceKey";
    //endregion

    //region Properties
    private LinearLayoutManager deviceLayoutManager;
    private LinearLayoutManager typeLayoutManager;
    private LinearLayoutManager serviceLayoutManager;
    private SimpleSelectionListAdapter deviceAdapter;
    private SimpleSelectionListAdapter typeAdapter;
    private SimpleSelectionListAdapter serviceAdapter;
    /**
     * Created once in onCreate and handed to the adapters; the initialize methods add to these
     * same instances rather than replacing them, so each adapter keeps working on the list it was
     * given.
     */
    private List<SelectableListItem> devicesList;
    private List<SelectableListItem> typeList;
    private List<SelectableListItem> serviceList;

    /**
     * PAN of the incoming device filter, or null when no device is selected, which maps to the
     * "all devices" item.
     */
    private String selectedDevice;
    /**
     * Incoming invoice type: 0 all, 1 professional, 2 personal, matching the models built in
     * initializeTypesRecyclerView.
     */
    private int selectedType;
    /**
     * Compared with the models of the service items, which are Movement type constants; null
     * selects "all services".
     */
    private String selectedService;

    /**
     * Scene root for TransitionManager.beginDelayedTransition once the device items arrive.
     */
    private ViewGroup rootLayout;

    private RecyclerView deviceRecyclerView;
    private RecyclerView typeRecyclerView;
    private RecyclerView serviceRecyclerView;
    private TextView devicesHeaderTextView;
    private TextView typesHeaderTextView;
    private TextView servicesHeaderTextView;
    private TextView cancelTextView;
    private TextView filterTextView;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movements_filter);

        selectedMenuOption = MenuOptions.EXPENSES;

        // Load texts
        this.setToolbarTitle(getString(R.string.MovementFilterActivity));

        // An empty Bundle makes the three getters below fall back to their defaults (null, 0,
        // null) when the activity is started without extras.
        Bundle arguments = (getIntent() != null && getIntent().getExtras() != null) ? getIntent().getExtras() : new Bundle();

        selectedDevice = arguments.getString(DEVICE_FILTER_KEY, null);
        selectedType = arguments.getInt(INVOICE_TYPE_FILTER_KEY, 0);
        selectedService = arguments.getString(SERVICE_FILTER_KEY, null);

        TrackableActivity.tolog(DebugLog.startMessage(" movimientos  filter deviceFilter").append(selectedDevice).toString());
        TrackableActivity.tolog(" movimientos  filter  invoiceTypeFilter"+selectedType);
        TrackableActivity.tolog(" movimientos  filter  expenseTypeFilter"+selectedService);
        // Initialize lists
        devicesList = new ArrayList<>();
        typeList = new ArrayList<>();
        serviceList = new ArrayList<>();

        // Cache views
        rootLayout = findViewById(R.id.root_layout);
        // The toolbar back image is hidden, and leaving is offered through the cancel text view
        // instead.
        if (this.backImageView != null) {
            this.backImageView.setVisibility(View.GONE);
        }
        cancelTextView = findViewById(R.id.toolbar_cancel_textView);
        cancelTextView.setOnClickListener(new MovementsFilterBackListener(this));

        filterTextView = findViewById(R.id.toolbar_filter_textView);
        filterTextView.setOnClickListener((view) -> returnResult());

        // Initialize divider
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // One decoration instance is shared by all three RecyclerViews; SRC_ATOP tints the divider
        // drawable with the light grey colour while keeping its shape.
        Drawable mDivider = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        mDivider.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(mDivider);

        // Initialize views
        devicesHeaderTextView = findViewById(R.id.device_header_textView);
        deviceRecyclerView = findViewById(R.id.devices_recyclerView);
        // The activity is passed twice and acts as the adapter's Listener, whose onItemSelected
        // only logs.
        deviceAdapter = new SimpleSelectionListAdapter(this, this, devicesList);
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        deviceRecyclerView.setLayoutManager(deviceLayoutManager);
        deviceRecyclerView.addItemDecoration(divider);

        typesHeaderTextView = findViewById(R.id.type_header_textView);
        typeRecyclerView = findViewById(R.id.type_recyclerView);
        typeAdapter = new SimpleSelectionListAdapter(this, this, typeList);
        typeRecyclerView.setAdapter(typeAdapter);
        typeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        typeRecyclerView.setLayoutManager(typeLayoutManager);
        typeRecyclerView.addItemDecoration(divider);

        servicesHeaderTextView = findViewById(R.id.service_header_textView);
        serviceRecyclerView = findViewById(R.id.services_recyclerView);
        serviceAdapter = new SimpleSelectionListAdapter(this, this, serviceList);
        serviceRecyclerView.setAdapter(serviceAdapter);
        serviceLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        serviceRecyclerView.setLayoutManager(serviceLayoutManager);
        serviceRecyclerView.addItemDecoration(divider);

        // Call REST methods
        doGetObesCommunication();

        // Initialise recyclerViews
        initializeTypesRecyclerView();
        // Types and services are built while the device request is still pending, so both lists
        // are ready before the device list, which fills only in the success callback.
        initializeServicesRecyclerView();
    }

    /**
     * No state is kept here; returnResult asks each adapter for its selected item instead.
     */
    @Override
    public void onItemSelected(int position, SelectableListItem item) {
        TrackableActivity.tolog(" movimientos onItemSelected  position "+position);
        TrackableActivity.tolog(" movimientos onItemSelected  item "+item.toString());
    }

    //region Server communication
    private void doGetObesCommunication() {
        // A placeholder progress bar sits over the device list until the request ends; the
        // callbacks below decide when it is removed.
        ProgressBar progressBar = Common_operations.attachPlaceHolderProgressBar(deviceRecyclerView, R.color.agua_marina,52,10);

        CrmAPIv2 apiService = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<Obe>> call;

        // The request carries the session token and language; its result is a list of Obe records,
        // one per device.
        call = apiService.getObes(session.getToken(), session.getLanguage(), false);

        call.enqueue(new BaseCallback<List<Obe>>(MovementsFilterActivity.this) {
            @Override
            public void fail(Call<List<Obe>> apiCall, Throwable t) {
                //do nothing
            }

            @Override
            public void success(Call<List<Obe>> apiCall, Response<List<Obe>> response) {
                // Removed before the status check, so an unsuccessful response that still reaches
                // success also clears the placeholder.
                Common_operations.removePlaceHolderProgressBar(progressBar); //centralized removing progressBar
                // The list is filled only for a successful response with no error body; a null
                // body still adds the "all devices" item.
                if ((response.errorBody() == null) && (response.isSuccessful())) {
                    List<Obe> obeList;
                    obeList = response.body();

                    initializeDevicesRecyclerView(obeList);

                    // Animates the layout change caused by the device list growing.
                    TransitionManager.beginDelayedTransition(rootLayout);
                }
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                // Only error code 400 removes the placeholder in this callback.
                if (errorCode == 400) {
                    Common_operations.removePlaceHolderProgressBar(progressBar);
                }
            }
        });
    }
    //endregion

    //region RecyclerViews
    private void initializeDevicesRecyclerView(List<Obe> obeList) {
        // Holds the item whose PAN equals selectedDevice; the loop has no break, so if two OBEs
        // share that PAN the later one wins.
        SelectableListItem selectedItem = null;
        // Initialize devices
        SelectableListItem allDevices = new SelectableListItem(getString(R.string.all_devices), null, null, null);
        // Always the first row; its null model is what returnResult turns into a null device
        // filter.
        devicesList.add(allDevices);

        if ((obeList != null) && (!obeList.isEmpty())) {
            for (Obe obe : obeList) {
                // OBEs with a null or empty PAN are skipped, so they can never be shown or chosen
                // as a filter.
                if ((obe.getPan() != null && !obe.getPan().isEmpty())) {
                    SelectableListItem item = new SelectableListItem(obe);
                    // The alias is preferred; without one the title joins PAN and promotion name,
                    // e.g. PAN "1234" and promotion "Basic" give "1234 - Basic".
                    if (obe.getAlias() != null) {
                        item.setTitle(obe.getAlias());
                    } else {
                        item.setTitle((obe.getPan() != null ? obe.getPan() + " - " : "") + obe.getPromotionName());
                    }

                    item.setSubtitle(obe.getPan());

                    // A null selectedDevice never matches, which leaves selection to the fallback
                    // below.
                    if ((obe.getPan() != null) && (obe.getPan().equals(selectedDevice))) {
                        selectedItem = item;
                    }

                    devicesList.add(item);
                }
            }
        }

        // When no OBE matched the incoming PAN, "all devices" is selected.
        if (selectedItem != null) {
            deviceAdapter.setSelectedItem(selectedItem);
        } else {
            deviceAdapter.setSelectedItem(allDevices);
        }
    }

    private void initializeServicesRecyclerView() {
        // Cleared first, so the list holds exactly the items built below.
        serviceList.clear();

        // Initialize services
        String strHighway = getString(R.string.home_menu_item_highway);
        String strParkings = getString(R.string.home_menu_item_parkings);
        String strItv = getString(R.string.home_menu_item_itv);
        String strFuelStations = getString(R.string.home_menu_item_fuel_stations);
        String strParkingmeters = getString(R.string.home_menu_item_parkingmeters);
        String strWashing = getString(R.string.home_menu_item_washing);

        // Its model is null, so choosing it returns a null service filter.
        SelectableListItem allServices = new SelectableListItem(getString(R.string.home_menu_item_all_services), null, R.drawable.home_icon_selected,null, null);
        serviceList.add(allServices);

        SelectableListItem item1 = new SelectableListItem(strHighway, null, R.drawable.highway_icon_1_5, null, Movement.TYPE_HIGHWAY);
        SelectableListItem item2 = new SelectableListItem(strParkings, null, R.drawable.parking_icon_1_5, null, Movement.TYPE_PARKING);
        SelectableListItem item3 = new SelectableListItem(strItv, null, R.drawable.itv_icon, null, Movement.TYPE_ITV);
        SelectableListItem item4 = new SelectableListItem(strFuelStations, null, R.drawable.fuel_station_icon_1_5, null, Movement.TYPE_EESS);
        SelectableListItem item5 = new SelectableListItem(getString(R.string.home_menu_item_service_areas), null, R.drawable.areas_of_service_icon, null, Movement.TYPE_SERVICE_AREAS);
        SelectableListItem item6 = new SelectableListItem(strParkingmeters, null, R.drawable.parking_meter_icon_1_5, null, Movement.TYPE_PARKINGMETER);
        SelectableListItem item7 = new SelectableListItem(strWashing, null, R.drawable.ic_wash_svg, null, Movement.TYPE_WASH);
        SelectableListItem item8 = new SelectableListItem(getString(R.string.home_menu_item_recharge_points), null, R.drawable.charge_point_icon_1_5, null, Movement.TYPE_CHARGE_POINT_REEL);
        // This item shares Movement.TYPE_EESS with the fuel-station item, so both produce the same
        // filter value.
        SelectableListItem item9 = new SelectableListItem(getString(R.string.home_menu_item_car_gas_station), null, R.drawable.gas_station_icon, null, Movement.TYPE_EESS);

        serviceList.add(item1);
        serviceList.add(item2);
        serviceList.add(item3);
        serviceList.add(item4);
        serviceList.add(item5);
        serviceList.add(item6);
        serviceList.add(item7);
        serviceList.add(item8);
        serviceList.add(item9);

        // Restores the service passed in, or starts at "all services" when none matches.
        SelectableListItem selectedServiceItem = allServices;
        // The loop stops at the first match, so an incoming TYPE_EESS restores the fuel-station
        // item, never the gas-station item further down.
        for (SelectableListItem item : serviceList) {
            if (selectedService != null && selectedService.equals(item.getModel())) {
                selectedServiceItem = item;
                break;
            }
        }
        serviceAdapter.setSelectedItem(selectedServiceItem);
    }


    private void initializeTypesRecyclerView() {
        // Cleared so the list always holds exactly the three items below.
        typeList.clear();

        // Initialize type
        SelectableListItem allTypes = new SelectableListItem(getString(R.string.all), null, null, 0);
        // The Integer models 0, 1 and 2 are the values returnResult stores under
        // INVOICE_TYPE_FILTER_KEY.
        SelectableListItem professionalType = new SelectableListItem(getString(R.string.professional), null, null, 1);
        SelectableListItem personalType = new SelectableListItem(getString(R.string.personal), null, null, 2);

        typeList.add(allTypes);
        typeList.add(professionalType);
        typeList.add(personalType);

        // Unlike the other lists, selection is set with the int selectedType; because each item's
        // model equals its index (0, 1, 2), value and list position coincide.
        typeAdapter.setSelectedItem(selectedType);
    }
    //endregion

    private void returnResult() {
        // Get intent
        Intent intent = getIntent();
        // The launching intent is reused when present; putExtras merges, so any extras it already
        // carried go back alongside the three filter keys.
        if (intent == null) {
            intent = new Intent();
        }

        // Create return bundle
        Bundle resultBundle = new Bundle();

        // set filter values
        if (deviceAdapter.getSelectedItem() != null) {
            // An Obe model yields its PAN; the "all devices" item has no model and yields null.
            if ((deviceAdapter.getSelectedItem().getModel() != null) && (deviceAdapter.getSelectedItem().getModel() instanceof Obe)) {
                resultBundle.putString(DEVICE_FILTER_KEY, ((Obe) deviceAdapter.getSelectedItem().getModel()).getPan());
            } else {
                resultBundle.putString(DEVICE_FILTER_KEY, null);
            }
        } else {
            // When the device adapter reports no selection, the incoming device filter is passed
            // back unchanged.
            resultBundle.putString(DEVICE_FILTER_KEY, selectedDevice);
        }

        // Anything other than an Integer model falls back to 0, the "all" type.
        if ((typeAdapter.getSelectedItem() != null) && (typeAdapter.getSelectedItem().getModel() != null) && (typeAdapter.getSelectedItem().getModel() instanceof Integer)) {
            resultBundle.putInt(INVOICE_TYPE_FILTER_KEY, (Integer) typeAdapter.getSelectedItem().getModel());
        } else {
            resultBundle.putInt(INVOICE_TYPE_FILTER_KEY, 0);
        }

        if ((serviceAdapter.getSelectedItem() != null) && (serviceAdapter.getSelectedItem().getModel() != null)) {
            TrackableActivity.tolog(DebugLog.startMessage("movimientos  getSelectedItem() a ").append(serviceAdapter.getSelectedItem().getModel()).toString());
            // The model is cast to String, the same type as selectedService, which it is compared
            // against when the screen is opened again.
            resultBundle.putString(SERVICE_FILTER_KEY, (String) serviceAdapter.getSelectedItem().getModel());
        } else {
            // "All services" has a null model, so it returns a null service filter.
            resultBundle.putString(SERVICE_FILTER_KEY, null);
        }

        // Set result bundle
        intent.putExtras(resultBundle);

        // Set result data
        this.setResult(RESULT_OK, intent);

        // Finish activity
        this.finish();
    }

    @Override
    public String getTrackableScreenName() {
        // Name under which this screen is reported for tracking.
        return getString(R.string.MovementFilterActivity_trackingName);
    }
}
