/*
 * Collects a vehicle, a parking zone, a zone section and a price for a parking-meter purchase,
 * then sends the request that starts the parking session. For a new purchase the vehicle and zone
 * lists are requested once the entry animation ends. Each update*Selected method stores a
 * selection and refreshes its row, and choosing a zone also picks its section. shouldRequestPrice
 * fetches the price only once vehicle, zone and section are all set. When the intent carries a
 * JSON parkingmeter, the screen only shows that ticket and hides the purchase button, and the
 * CallHandler callbacks show a progress bar while calls run.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.adapters.ParkingmeterPurchaseListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.CatalogueItemBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplexAmountBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterConfigBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterSectionBSM;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.StartParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.common.base.strings.DebugLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ParkingmeterPurchaseDetailsActivity extends BaseActivity implements CallHandler.CallHandlerListener, ParkingmeterPurchaseListAdapter.Listener {
    /**
     * Intent extra key holding a JSON ParkingmeterBSM; when it parses to a non-null object the
     * screen opens in read mode.
     */
    public static final String PARKINGMETER = "parkingmeter";

    private Button purchaseButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ParkingmeterPurchaseListAdapter adapter;
    /**
     * Rows shown by the adapter; onItemEditButtonClick depends on their order being vehicle at 0,
     * zone at 1 and section at 2. The price row is appended after them only while a price is
     * known.
     */
    private List<LinkableListItem> items;

    /**
     * Set only from the intent extra; null means the user is building a new purchase rather than
     * viewing a ticket.
     */
    private ParkingmeterBSM parkingmeter;
    private PurchaseDetailsListItem vehicleListItem;
    private PurchaseDetailsListItem zoneListItem;
    private PurchaseDetailsListItem sectionListItem;
    /**
     * Unlike the other three rows, this one is not added to items in onCreate; updatePriceSection
     * removes it and re-adds it at the end of the list.
     */
    private PurchaseDetailsListItem priceListItem;

    /**
     * Lists returned by the services, serialized to JSON and handed to PurchaseFilterActivity when
     * the user edits a row.
     */
    private List<Vehicle> vehicles;
    private List<ParkingmeterConfigBSM> zones;

    private CallHandler callHandler;
    private ProgressBar progressBar;
    private Vehicle selectedVehicle;
    private ParkingmeterConfigBSM selectedZone;
    private ParkingmeterSectionBSM selectedSection;
    /**
     * Price from the price service or built from the ticket; the purchase button stays disabled
     * while it is null.
     */
    private ComplexAmountBSM selectedPrice;

    private Gson gson;
    //si venimos a ver el ticket, deshabilitamos los botones
    private boolean readMode;
    /**
     * True from enqueueing the start request until one of its callbacks runs, so a second tap
     * cannot send another request.
     */
    private boolean isincall;
    /**
     * When true, the vehicle is a registration the user types, no vehicle list is fetched, and
     * requests send the registration instead of a vehicle id.
     */
    private boolean isOnlyBSM;
    /**
     * While true, onBackPressed ignores the back key; every callback of the start request sets it
     * back to false.
     */
    public boolean isStartingBCN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkingmeter_purchase_details);
        // Registering as listener makes startedCall and finishedCall drive the progress bar for
        // every call; onDestroy unregisters it.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);
        isOnlyBSM = AppConfiguration.isOnlyBSM(cache.getAppConfiguration());
        setToolbarTitle(getString(R.string.PurchaseDetailsActivity));
        selectedMenuOption = MenuOptions.HOME;
        gson = new Gson();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            // An absent extra falls back to an empty string, which Gson parses to null, so
            // readMode becomes false for a new purchase.
            String jsonParkingMeter = bundle.getString(PARKINGMETER, "");
            parkingmeter = gson.fromJson(jsonParkingMeter, ParkingmeterBSM.class);
            readMode = parkingmeter != null;
        }

        items = new ArrayList<>();

        // Vehicle and zone rows start as non-editable loading placeholders until the services
        // answer.
        vehicleListItem = new PurchaseDetailsListItem(getString(R.string.parking_purchase_details_vehicle_title), getString(R.string.loading_dots), R.drawable.car_icon_2, false);
        items.add(vehicleListItem);

        zoneListItem = new PurchaseDetailsListItem(getString(R.string.parking_purchase_details_zone_title), getString(R.string.loading_dots), R.drawable.parking_meter_icon_1_5, false);
        items.add(zoneListItem);

        sectionListItem = new PurchaseDetailsListItem(getString(R.string.parking_purchase_details_section_title), getString(R.string.parkingmeter_select_zone_text), R.drawable.route_arrow_icon, false);
        items.add(sectionListItem);

        // The placeholder description is kept when a price has no modifiers, because
        // updatePriceSection replaces the description only when it built a non-empty text.
        priceListItem = new PurchaseDetailsListItem(getString(R.string.parking_purchase_details_price_title), "Modificadores",
                R.drawable.price_coin_icon, false);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ParkingmeterPurchaseListAdapter(this, this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        purchaseButton = findViewById(R.id.confirm_purchase_button);
        // Enabled later only when vehicle, zone, section and price are all set.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                // The popup appears only while its flag is on and a car location is saved. Both
                // buttons start the request, and cancel also turns the flag off so the popup is
                // not shown again.
                if(persistentData.getShowParkingmeterCarLocationPopup() && persistentData.getCarLocation() != null){
                    SimpleTextDialog dialog = new SimpleTextDialog(ParkingmeterPurchaseDetailsActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            doStartParkingmeterCommunication();
                            dismiss();
                        }

                        @Override
                        public void onCancelClick() {
                            doStartParkingmeterCommunication();
                            if (persistentData != null) {
                                persistentData.setShowParkingmeterCarLocationPopup(false);
                            }
                            dismiss();
                        }
                    };
                    dialog.setMessages(null, getString(R.string.car_location_saved_dialog_description),
                            getString(R.string.accept), getString(R.string.dismiss_dialog_forever_message));
                    dialog.show();
                }
                else{
                    // Only this branch sets isStartingBCN, so back is blocked while this request
                    // runs but not when it was started from the popup.
                    doStartParkingmeterCommunication();
                    isStartingBCN = true;
                    DebugLog.log(DebugLog.createBuilder(" click bcn is starting ")
                            , isStartingBCN);
                }
            }
        });

        // Read mode fills every row from the ticket as non-editable, uses the first section of its
        // configuration, and builds the price from the ticket's base amount, total amount and
        // modifiers.
        if (parkingmeter != null) {
            updateSelectedVehicle(parkingmeter.getVehicle(), false);

            if (parkingmeter.getConfiguration() != null) {
                updateSelectedZone(parkingmeter.getConfiguration(), false, false);

                if (parkingmeter.getConfiguration().getSections() != null && !parkingmeter.getConfiguration().getSections().isEmpty()) {
                    updateSelectedSection(parkingmeter.getConfiguration().getSections().get(0), false);
                }
            }

            updatePriceSection(new ComplexAmountBSM(parkingmeter.getBaseAmount(), parkingmeter.getTotalAmount(), parkingmeter.getModifiers()));
            updatePurchaseButtonStatus();
        } else {
            //los datos se piden al terminar la animación de entrada
            addScreenAnimationListener();
        }
    }

    /**
     * Requires selectedVehicle, selectedSection and selectedZone to be non-null;
     * shouldRequestPrice is the caller that checks this. The only-BSM variant identifies the car
     * by registration, the other by vehicle id.
     */
    private void doGetPriceCommunication() {
        OraAPI oraAPI = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<ComplexAmountBSM> priceCall;

        if (isOnlyBSM)
            priceCall = oraAPI.getParkingmeterPriceOnlyBsm(
                    session.getToken(),
                    session.getLanguage(),
                    selectedVehicle.getRegistration(),
                    selectedSection.getConfigurationId(),
                    selectedZone.getCity(),
                    selectedZone.getZone());
        else
            priceCall = oraAPI.getParkingmeterPrice(session.getToken(),
                    session.getLanguage(),
                    selectedVehicle.getId(),
                    selectedSection.getConfigurationId(),
                    selectedZone.getCity(),
                    selectedZone.getZone());

        // Recomputes the button from the current selections before the request goes out;
        // finishedCall recomputes it again once no call is active.
        updatePurchaseButtonStatus();

        callHandler.startCall(priceCall);
        priceCall.enqueue(new BaseCallback<ComplexAmountBSM>(ParkingmeterPurchaseDetailsActivity.this, 0, Collections.singletonList(503)) {
            @Override
            public void fail(Call<ComplexAmountBSM> call, Throwable exception) {
                //Nothing to do
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                // Status errors for the price show a dialog with the temporarily-unavailable text,
                // built through showCloseActivityDialog.
                Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsActivity.this, getString(R.string.temporary_unavailable_operation_error_text));
            }

            @Override
            public void success(Call<ComplexAmountBSM> call, Response<ComplexAmountBSM> response) {
                // Only a successful response without an error body changes the price; any other
                // response leaves the price and the button as they were.
                if (response.errorBody() == null && response.isSuccessful()) {
                    updatePriceSection(response.body());
                    updatePurchaseButtonStatus();
                }
            }
        });
    }

    private void doServicesCommunications() {
        // In only-BSM mode there are no saved vehicles to load, so just the zones are requested.
        if (!isOnlyBSM)
            doGetVehiclesCommunication();

        doGetParkingmeterZonesCommunication();
    }

    public void doGetVehiclesCommunication() {
        CrmAPIv2 crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<Vehicle>> vehiclesCall = crmAPI.getVehicles(session.getToken());

        callHandler.startCall(vehiclesCall);
        // Shows the vehicle row as a non-editable loading placeholder while the request runs.
        updateSelectedVehicle(null, false);
        vehiclesCall.enqueue(new BaseCallback<List<Vehicle>>(ParkingmeterPurchaseDetailsActivity.this) {

            @Override
            public void fail(Call<List<Vehicle>> call, Throwable exception) {
                Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsActivity.this, "No se ha podido recuperar el listado de veh\u00edculos");
            }

            @Override
            public void success(Call<List<Vehicle>> call, Response<List<Vehicle>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    vehicles = response.body();
                    cache.setVehicles(vehicles);

                    // The first vehicle is preselected. An empty or null list leaves the row
                    // editable with the add-new-vehicle prompt.
                    if (vehicles != null && !vehicles.isEmpty()) updateSelectedVehicle(vehicles.get(0));
                    else updateSelectedVehicle(null);

                    // The vehicle and zone requests can finish in either order, and both success
                    // paths call shouldRequestPrice, so whichever finishes second triggers the
                    // price request.
                    shouldRequestPrice();
                    updatePurchaseButtonStatus();
                } else {
                    Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsActivity.this, "No se ha podido recuperar el listado de veh\u00edculos");
                }
            }
        });
    }

    private void doGetParkingmeterZonesCommunication() {
        LatLng latLng = DataHolder.getLast_location();

        // Without a last known location no zone request is made, so the zone row keeps its loading
        // text and the button stays disabled.
        if (latLng == null) return;

        OraAPI oraAPI = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<List<ParkingmeterConfigBSM>> parkingmeterConfigCall = oraAPI.getParkingmeterZones(session.getToken(),
                session.getLanguage(), latLng.latitude, latLng.longitude);

        callHandler.startCall(parkingmeterConfigCall);
        parkingmeterConfigCall.enqueue(new BaseCallback<List<ParkingmeterConfigBSM>>(ParkingmeterPurchaseDetailsActivity.this, 0, Collections.singletonList(503)) {

            @Override
            public void fail(Call<List<ParkingmeterConfigBSM>> call, Throwable exception) {
                //Nothing to do
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                Common_operations.showCloseActivityDialog(ParkingmeterPurchaseDetailsActivity.this, getString(R.string.temporary_unavailable_operation_error_text));
            }

            @Override
            public void success(Call<List<ParkingmeterConfigBSM>> call, Response<List<ParkingmeterConfigBSM>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // A successful but empty body marks the zone and section rows as not
                    // available.
                    if( response.body() != null) updateAvailableZones(response.body());
                    else {
                        updateSelectedZone(null, false, false);
                        updateSelectedSection(null, false);
                    }
                }

                // This runs for any response that reaches success, even one with an error status.
                // It switches the vehicle row to typed registration and shows the
                // default-registration prompt as an editable row.
                if (isOnlyBSM) {
                    adapter.setManualRegistration(true);
                    updateSelectedVehicle(null);
                }
            }
        });
    }

    /**
     * Re-checks every selection and the location before building the request; if any is missing it
     * shows the close-activity dialog and sends nothing.
     */
    private void doStartParkingmeterCommunication() {
        if (selectedVehicle == null || selectedZone == null || selectedSection == null || selectedSection.getSegment() == null
                || DataHolder.getLast_location() == null) {
            Common_operations.showCloseActivityDialog(this);
            return;
        }

        StartParkingmeterBSM startParkingmeter = new StartParkingmeterBSM();

        // Matches the price request: only-BSM sends the typed registration, otherwise the saved
        // vehicle id.
        if (isOnlyBSM)
            startParkingmeter.setVehicleRegistration(selectedVehicle.getRegistration());
        else
            startParkingmeter.setVehicleId(selectedVehicle.getId());

        startParkingmeter.setZoneId(selectedZone.getZone());
        startParkingmeter.setCityId(selectedZone.getCity());
        startParkingmeter.setSection(selectedSection);
        startParkingmeter.setLocation(new Location(DataHolder.getLast_location().latitude, DataHolder.getLast_location().longitude));

        OraAPI oraAPI = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<ResponseBody> startParkingCall = oraAPI.startParkingmeter(session.getToken(), session.getLanguage(), startParkingmeter);
        // The button is disabled before the guard below, so a repeated tap while a request is in
        // flight still leaves it disabled. finishedCall re-enables it from the selections once all
        // calls end.
        updatePurchaseButtonStatus(false);
        changeBottomMenuVisibility(false);
        // Guards against a second start request while one is in flight. fail, informError and success reset it.
        if(!isincall) {
            isincall = true;
            callHandler.startCall(startParkingCall);
            CallHandler.enqueueSingletonCall(startParkingCall, new BaseCallback<ResponseBody>(ParkingmeterPurchaseDetailsActivity.this,
                    Arrays.asList(423, 496, 497, 498, 500, 503)) {

                @Override
                public void fail(Call<ResponseBody> call, Throwable exception) {
                    isStartingBCN = false;
                    isincall = false;
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_PURCHASE_KO);
                    mocaTrackScreen("bd_screen_compra_parquimetro_ko", ParkingmeterPurchaseDetailsActivity.this);
                }

                @Override
                public void informError(int errorCode, String errorMessage) {
                    super.informError(errorCode, errorMessage);
                    isStartingBCN = false;
                    isincall = false;

                    NotificationDialog dialog = new NotificationDialog(ParkingmeterPurchaseDetailsActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            // The payment-related codes 496, 497 and 498 send the user to the
                            // payment-methods screen; any other code goes to MenuActivity.
                            if (errorCode == 496 ||
                                    errorCode == 497 ||
                                    errorCode == 498)
                                NavigationHandler.startActivityAnimated(ParkingmeterPurchaseDetailsActivity.this, MyPaymentMethodsActivity.class, false);
                            else NavigationHandler.startActivityAnimated(ParkingmeterPurchaseDetailsActivity.this, MenuActivity.class, true);
                            dismiss();
                        }

                        @Override
                        public void onCancelClick() {}
                    };

                    // Only 496 gets a cancel button. For example, 500 and 503 both show the
                    // go-to-closest-machine message with a single accept button.
                    switch (errorCode) {
                        case 423:
                            dialog.setMessages(getString(R.string.unpaid_user_error_message), getString(R.string.accept), null);
                            break;
                        case 496:
                            dialog.setMessages(getString(R.string.bip_pay_not_default_payment_error_message), getString(R.string.configure),
                                    getString(R.string.cancel));
                            break;
                        case 497:
                            dialog.setMessages(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), getString(R.string.accept), null);
                            break;
                        case 498:
                            dialog.setMessages(getString(R.string.bip_pay_payment_in_blacklist_error_message), getString(R.string.accept), null);
                            break;
                        case 500:
                        case 503:
                            dialog.setMessages(getString(R.string.parkingmeter_go_to_closest_machine_error_text), getString(R.string.accept), null);
                            break;
                    }

                    dialog.show();
                    mocaTrackScreen("bd_screen_compra_parquimetro_ko", ParkingmeterPurchaseDetailsActivity.this);
                    // The error code is added to the event label, so code 498 is tracked as
                    // "codigo_error_498".
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_PURCHASE_KO, "bd_compra_parquimetro_ko", "codigo_error_" + errorCode);
                }

                @Override
                public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                    isincall = false;
                    isStartingBCN = false;
                    // On success the screen returns RESULT_OK and closes itself through
                    // onBackPressed. isStartingBCN was cleared just above, so that back press is
                    // not ignored.
                    if (response.errorBody() == null && response.isSuccessful()) {
                        AppsFlyerUtils.trackEvent(getApplicationContext(), "start_parking_lot");
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_PURCHASE_OK);
                        setResult(RESULT_OK);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ParkingmeterPurchaseDetailsActivity.this.onBackPressed();
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Actualiza las zonas recuperadas por el servicio getParkingmeterZones
     */
    private void updateAvailableZones(List<ParkingmeterConfigBSM> zonesList) {
        // A single zone is selected automatically and locked. Several zones leave none selected
        // and the row editable, so the user must choose; for example, three zones give
        // selectedZone null and a select-zone prompt. shouldRequestPrice then clears the price
        // until a full selection exists.
        this.zones = zonesList;
        if (zonesList == null || zonesList.isEmpty()) {
            updateSelectedZone(null, false, false);
        } else {
            updateSelectedZone(zonesList.size() == 1 ? zonesList.get(0) : null, zonesList.size() != 1, false);
            shouldRequestPrice();
            updatePurchaseButtonStatus();
        }
    }

    /**
     * Actualiza los estados de la filia en {@link #items} correspondiente al precio
     */
    private void updatePriceSection(ComplexAmountBSM complexAmount) {
        // The price is stored before the null checks, so the button logic sees it even when the
        // row cannot be updated.
        this.selectedPrice = complexAmount;
        if (adapter == null) return;
        if (priceListItem == null) return;

        // Removing first and re-adding only for a non-null price keeps at most one price row,
        // always last. A null price leaves the row out of the list.
        items.remove(priceListItem);

        if (selectedSection != null && selectedSection.getAmount() != null)
            priceListItem.setSubtitle(selectedSection.getAmount().getDescription());

        if (selectedPrice != null) {
            if (selectedPrice.getModifiers() != null && !selectedPrice.getModifiers().isEmpty()) {
                // Each modifier with a description is appended, with a newline before it whenever
                // the builder already holds text; modifiers without a description are skipped.
                StringBuilder modifiersDescription = DebugLog.createBuilder("Modificadores");

                for (CatalogueItemBSM modifier : selectedPrice.getModifiers()) {
                    if (modifier.getDescription() != null) {
                        modifiersDescription.append(modifiersDescription.length() > 0 ? "\n" : "");
                        modifiersDescription.append(modifier.getDescription());
                    }
                }

                if (modifiersDescription.length() > 0) priceListItem.setDescription(modifiersDescription.toString());
            }

            items.add(priceListItem);
            mocaTrackScreen("bd_screen_resumen_parquimetro", this);
        }

        // Because the list structure may have changed, a full refresh is posted, and it is skipped
        // if the RecyclerView is in the middle of computing a layout.
        recyclerView.post(() -> {
            if (!recyclerView.isComputingLayout()) adapter.notifyDataSetChanged();
        });
    }

    private void updatePurchaseButtonStatus() {
        // All four selections are required; missing any one disables the button.
        updatePurchaseButtonStatus(selectedVehicle != null && selectedZone != null && selectedSection != null && selectedPrice != null);
    }

    private void updatePurchaseButtonStatus(boolean enabled) {
        if (purchaseButton == null) return;

        // Read mode hides the button whatever the enabled value is.
        purchaseButton.setVisibility(readMode ? View.GONE : View.VISIBLE);
        purchaseButton.setEnabled(enabled);
    }

    private void updateSelectedSection(ParkingmeterSectionBSM section, boolean isEditable) {
        this.selectedSection = section;

        if (adapter == null) return;

        if (sectionListItem == null) return;

        // The subtitle shows the segment and the description shows the schedule. A section without
        // a segment is shown as if none were selected, matching doStartParkingmeterCommunication,
        // which rejects a null segment.
        if (section != null && section.getSegment() != null) {
            sectionListItem.setSubtitle(selectedSection.getSegment().getDescription());
            sectionListItem.setDescription(selectedSection.getSchedule() != null ? selectedSection.getSchedule().getDescription() : null);
        } else {
            // With no zones loaded, the row says parking is not available. Otherwise it prompts
            // for a zone if none is selected, or for a section if a zone is selected.
            if (zones == null || zones.isEmpty()) {
                //Zona, de zonas sin disponibilidad de compra
                sectionListItem.setSubtitle(getString(R.string.parkingmeter_parking_not_available));
                sectionListItem.setDescription(null);
            } else {
                // Cuando selectedZone es nula
                if (selectedZone == null)
                    sectionListItem.setSubtitle(getString(R.string.parkingmeter_select_zone_text));
                else sectionListItem.setSubtitle(getString(R.string.parkingmeter_select_section_text));
                sectionListItem.setDescription(null);
            }
        }

        sectionListItem.setEditable(isEditable);
        // The row is refreshed in a posted task, located by its position in items.
        recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(sectionListItem)));
    }

    /**
     * Used for user- and service-driven changes, which leave the row editable.
     */
    private void updateSelectedVehicle(Vehicle newSelectedVehicle) {
        updateSelectedVehicle(newSelectedVehicle, true);
    }

    private void updateSelectedVehicle(Vehicle newSelectedVehicle, boolean isEditable) {
        this.selectedVehicle = newSelectedVehicle;

        if (adapter == null) return;

        if (vehicleListItem == null) return;

        if (newSelectedVehicle != null) {
            vehicleListItem.setSubtitle(selectedVehicle.getBrandAndModel(this));
            vehicleListItem.setDescription(selectedVehicle.getRegistration());
        } else {
            // A null vehicle in a non-editable row means still loading. In an editable row it
            // shows a prompt: the default registration in only-BSM mode, add-new-vehicle
            // otherwise.
            if (!isEditable) {
                vehicleListItem.setSubtitle(getString(R.string.loading_dots));
                vehicleListItem.setDescription(null);
            } else {
                vehicleListItem.setSubtitle(getString(isOnlyBSM ? R.string.default_registration : R.string.add_new_vehicle));
                vehicleListItem.setDescription(null);
            }
        }

        vehicleListItem.setEditable(isEditable);
        recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(vehicleListItem)));
    }

    /**
     * For a null zone, loading takes precedence over isEditable; every caller in this screen
     * passes loading as false.
     */
    private void updateSelectedZone(ParkingmeterConfigBSM selectedZone, boolean isEditable, boolean loading) {
        this.selectedZone = selectedZone;

        if (adapter == null) return;

        if (zoneListItem == null) return;

        if (selectedZone != null) {
            zoneListItem.setSubtitle(selectedZone.getZoneValue(this));
        } else {
            if (loading) zoneListItem.setSubtitle(getString(R.string.loading_dots));
            else if (isEditable) zoneListItem.setSubtitle(getString(R.string.parkingmeter_select_zone_text));
            else zoneListItem.setSubtitle(getString(R.string.parkingmeter_parking_not_available));
        }

        zoneListItem.setEditable(isEditable);
        recyclerView.post(() -> adapter.notifyItemChanged(items.indexOf(zoneListItem)));

        // Selecting a zone also sets the section. One section is chosen and locked; several leave
        // it empty and editable, so a zone with two sections shows the select-section prompt; no
        // zone or no sections leave it empty and locked.
        if (this.selectedZone != null && this.selectedZone.getSections() != null && !this.selectedZone.getSections().isEmpty()) {
            if (this.selectedZone.getSections().size() == 1)
                updateSelectedSection(this.selectedZone.getSections().get(0), false);
            else updateSelectedSection(null, true);
        } else updateSelectedSection(null, false);
    }

    /**
     * Comprueba si se deben realizar todos los requisitos de información para comprobar el precio del aparcamiento.
     */
    private void shouldRequestPrice() {
        // Clearing the price when a selection is missing keeps a stale amount from enabling the
        // purchase button.
        if (selectedVehicle != null && selectedZone != null && selectedSection != null) doGetPriceCommunication();
        else updatePriceSection(null);
    }

    @Override
    public void onItemEditButtonClick(LinkableListItem item) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The row's position decides which list is passed to the filter screen. The price row at
        // index 3 falls to default and does nothing.
        int itemIndex = items.indexOf(item);

        switch (itemIndex) {
            case 0:
                bundle.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.VEHICLE_FILTER_KEY);
                bundle.putString(PurchaseFilterActivity.ITEMS_LIST, gson.toJson(vehicles));
                bundle.putString(PurchaseFilterActivity.SELECTED_ITEM, gson.toJson(selectedVehicle));
                break;
            case 1:
                bundle.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.ZONE_FILTER_KEY);
                bundle.putString(PurchaseFilterActivity.ITEMS_LIST, gson.toJson(zones));
                bundle.putString(PurchaseFilterActivity.SELECTED_ITEM, gson.toJson(selectedZone));
                break;
            case 2:
                bundle.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.SECTION_FILTER_KEY);
                // With no zone selected, null is serialized as the section list.
                List<ParkingmeterSectionBSM> sections = (selectedZone != null) ? selectedZone.getSections() : null;
                bundle.putString(PurchaseFilterActivity.ITEMS_LIST, gson.toJson(sections));
                bundle.putString(PurchaseFilterActivity.SELECTED_ITEM, gson.toJson(selectedSection));
                break;
            default:
                return;
        }

        NavigationHandler.startActivityAnimated(this, PurchaseFilterActivity.class, bundle, false, true);
    }

    @Override
    public void onScreenAnimationFinish() {
        // Data requests start only after the entry animation finishes, and never in read mode
        // because the listener is added only there.
        doServicesCommunications();
    }

    @Override
    public void startedCall(Call activeCall) {
        // One progress bar is shared by all concurrent calls; it is created only if none is shown.
        if (progressBar == null)
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
    }

    @Override
    public void finishedCall(Call finishedCall) {
        // The bar is removed only when the last active call finishes. The button is then
        // recomputed, which re-enables it after a failed start request.
        if (callHandler.getActiveCallsCount() == 0) {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
            updatePurchaseButtonStatus();
        }
    }

    @Override
    public void cancelledCall(Call cancelledCall) {
        //Nothing to do
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A filter screen closed without a choice returns no extras, and the selections stay
        // unchanged.
        if (data == null || data.getExtras() == null) return;

        Bundle bundle = data.getExtras();
        String filterType = bundle.getString(PurchaseFilterActivity.FILTER_TYPE, "");
        String selectedItem = bundle.getString(PurchaseFilterActivity.SELECTED_ITEM, null);

        if (selectedItem == null) return;

        switch (filterType) {
            case PurchaseFilterActivity.VEHICLE_FILTER_KEY:
                updateSelectedVehicle(gson.fromJson(selectedItem, Vehicle.class));
                break;
            case PurchaseFilterActivity.ZONE_FILTER_KEY:
                ParkingmeterConfigBSM newSelectedZone = gson.fromJson(selectedItem, ParkingmeterConfigBSM.class);
                // The chosen zone stays editable only when there is more than one zone to switch
                // between.
                updateSelectedZone(newSelectedZone, zones != null && zones.size() > 1, false);
                break;
            case PurchaseFilterActivity.SECTION_FILTER_KEY:
                updateSelectedSection(gson.fromJson(selectedItem, ParkingmeterSectionBSM.class), true);
                break;
        }

        // Any new choice from the filter screen re-requests the price, or clears it if the
        // selection is incomplete.
        shouldRequestPrice();
        updatePurchaseButtonStatus();
    }

    @Override
    public void onDestroy() {
        // Stops listening to call events so later calls no longer update this screen's views.
        callHandler.clearAll();
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ParkingmeterPurchaseDetailsActivity_trackingName);
    }

    @Override
    public void onRegistrationEditTextChange(String editText) {
        // An empty registration clears the vehicle without clearing the price. The same
        // registration, compared ignoring case, changes nothing; for example, typing "1234abc"
        // over "1234ABC" sends no request. Any other text creates a vehicle holding only that
        // registration and requests the price.
        if (editText == null || editText.isEmpty()) selectedVehicle = null;
        else if (!(selectedVehicle == null || !editText.equalsIgnoreCase(selectedVehicle.getRegistration()))) return;
        else{
            selectedVehicle = new Vehicle();
            selectedVehicle.setRegistration(editText);
            shouldRequestPrice();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a start request sent without the popup is in flight; its callbacks
        // clear the flag.
        if(!isStartingBCN) {
            super.onBackPressed();
        }
    }
}
