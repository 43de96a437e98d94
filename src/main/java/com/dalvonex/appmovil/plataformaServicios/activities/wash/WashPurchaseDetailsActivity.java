/*
 * Shows the summary of a wash purchase built from a product and a wash location passed in as JSON
 * extras, lets the user pick a vehicle, and submits the purchase. onCreate parses the extras and
 * builds four list rows in a fixed order: establishment, vehicle, service and payment. The edit
 * handler relies on that order by index. After the entry animation the vehicle list is fetched and
 * its first vehicle is preselected. The confirm button stays enabled only while a vehicle is
 * selected and no tracked call is active. Pressing it branches on the location's id flag into one
 * of two purchase flows: the "HAN" flow opens the use-steps screen straight from the response,
 * while the other flow fetches the pending purchase and sets its vehicle before navigating.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.HannaWashPurchase;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWashHannaPOST;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWashPOST;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashBaseProduct;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseItem;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseManager;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen containing the details of a wash purchase.
 */
public class WashPurchaseDetailsActivity extends BaseActivity implements CallHandler.CallHandlerListener, PurchaseDetailsListAdapter.Listener {

    /**
     * Extra keys for the incoming intent. POI holds the wash location JSON, and WASH_PRODUCTS
     * holds JSON that getExtrasInfo reads back as a single WashProduct object.
     */
    public static final String POI = "poi";
    public static final String WASH_PRODUCTS = "washProducts";

    /**
     * Shared Gson instance that parses the incoming extras and serializes the vehicle list and
     * selection sent to the filter screen. It must be created before getExtrasInfo runs.
     */
    private Gson gson;
    private WashProduct washProduct;
    private ByDPoiWash washPoi;

    /**
     * Mirrors whether loading views are shown; it is written only by setLoadingViews and read by
     * updatePurchaseButtonStatus to keep the button disabled during calls.
     */
    private boolean isLoading;

    private Button purchaseButton;
    /**
     * Non-null only while the placeholder spinner is attached; setLoadingViews creates it lazily
     * and nulls it on removal, so a second start does not attach another one.
     */
    private ProgressBar progressBar;

    /**
     * Shared handler that tracks this screen's calls; the activity registers as its listener in
     * onCreate and unregisters in onDestroy.
     */
    private CallHandler callHandler;
    /**
     * Keeps the last error dialog so that showing a new one can first dismiss one that is still on
     * screen.
     */
    private NotificationDialog dialog;

    /**
     * Rows kept as fields so their text can be updated later and their positions looked up in
     * items with indexOf.
     */
    private PurchaseDetailsListItem establishmentListItem;
    private PurchaseDetailsListItem vehicleListItem;
    private PurchaseDetailsListItem serviceListItem;
    private PurchaseDetailsListItem paymentListItem;

    private RecyclerView recyclerView;
    /**
     * Row order is establishment (0), vehicle (1), service (2), payment (3); onItemEditButtonClick
     * switches on these indices, so inserting or reordering rows changes what each edit button
     * does.
     */
    private List<LinkableListItem> items;
    private PurchaseDetailsListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the result of the last successful vehicle fetch, or null before it arrives; it is sent
     * serialized to the filter screen.
     */
    private List<Vehicle> vehicles;
    /**
     * Null until a vehicle is chosen or preselected; the purchase button and the vehicle update
     * request both depend on it being set.
     */
    private Vehicle selectedVehicle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);

        // Registering before any request starts ensures startedCall and finishedCall reach this
        // activity for every call made below.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        setToolbarTitle(getString(R.string.WashPurchaseDetailsActivity));
        selectedMenuOption = MenuOptions.HOME;

        gson = new Gson();
        // Must follow the Gson creation above, since getExtrasInfo parses both extras with it.
        getExtrasInfo(getIntent());

        // If either extra is missing or parses to null, a closing dialog is shown and the method
        // returns before the list, adapter and button exist; the later null checks on adapter,
        // recyclerView and purchaseButton cover that case.
        if(!(washProduct != null && washPoi != null)) {
            Common_operations.showCloseActivityDialog(this, getString(R.string.purchase_details_find_data_error));
            return;
        }

        items = new ArrayList<>();

        establishmentListItem = new PurchaseDetailsListItem(getString(R.string.wash_purchase_details_establishment_title), washPoi.getTitle(), R.drawable.shop_icon, null, washPoi.getAddress(), null);
        establishmentListItem.setEditable(false);
        items.add(establishmentListItem);


        // The vehicle row starts with the loading placeholder text and is filled in by
        // updateSelectedVehicle once the vehicle fetch completes.
        vehicleListItem = new PurchaseDetailsListItem(getString(R.string.wash_purchase_details_vehicle_title), getString(R.string.loading_dots), R.drawable.car_icon_2, false);
        items.add(vehicleListItem);

        tolog(" COMPRA vehicleListItem " + vehicleListItem);

        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_DETAILS);
        // The badge shows the base price plus all extra services, formatted for the session
        // language; for example a base of 10.0 with extras of 2.5 and 1.5 shows 14.0.
        String serviceBadgeText = Common_operations.formatAmount(calculatePurchaseTotalPrice(), session.getLanguage());
        double washTotalSaving = calculatePurchaseTotalSaving();
        String savingText = null;
        // A saving text is built only when the total saving is positive; with zero saving null is
        // passed and the row has no secondary value.
        if(washTotalSaving > 0){
            savingText = Common_operations.formatAmount(washTotalSaving, session.getLanguage());
        }
        serviceListItem = new PurchaseDetailsListItem(getString(R.string.wash_purchase_details_service_title), washProduct.getName(), R.drawable.parking_meter_icon_1_5, null, washProduct.getServicesAsString(), serviceBadgeText, savingText);
        // The service row is editable, and its edit button (index 2) goes back to the previous
        // screen so another product can be chosen.
        serviceListItem.setEditable(true);
        items.add(serviceListItem);

        paymentListItem = new PurchaseDetailsListItem(getString(R.string.wash_purchase_details_payment_title), getString(R.string.wash_purchase_details_payment_description), R.drawable.credit_card_icon, false);
        items.add(paymentListItem);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new PurchaseDetailsListAdapter(this, this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        purchaseButton = (Button) findViewById(R.id.confirm_purchase_button);
        // Disabled until updatePurchaseButtonStatus sees a selected vehicle and no active call.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                doPurchaseWashCommunication();
            }
        });

        // Network work is deferred to onScreenAnimationFinish instead of starting here.
        addScreenAnimationListener();
    }

    /**
     * Adds the main product's total amount and each extra service's total amount, treating a null
     * price as zero. getExtraServices must return a list, not null; an empty list leaves just the
     * base price.
     */
    private double calculatePurchaseTotalPrice() {
        double total = 0d;
        if(washProduct.getPrice() != null)
            total += washProduct.getPrice().getTotalAmount();
        for(WashBaseProduct product : washProduct.getExtraServices() )
            if(product.getPrice() != null)
                total += product.getPrice().getTotalAmount();
        return total;
    }

    /**
     * Same summation as the price total but over savings; for example a main saving of 1.0 and one
     * extra with saving 0.5 gives 1.5, and all-null savings give 0.
     */
    private double calculatePurchaseTotalSaving() {
        double saving = 0d;
        if(washProduct.getSaving() != null)
            saving += washProduct.getSaving().getTotalAmount();
        for(WashBaseProduct product : washProduct.getExtraServices() )
            if(product.getSaving() != null)
                saving += product.getSaving().getTotalAmount();
        return saving;
    }

    /**
     * A null intent or null extras both become an empty bundle. A missing key yields the empty
     * string, for which Gson's fromJson returns null, so missing data ends up as null fields that
     * onCreate checks.
     */
    private void getExtrasInfo(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : new Bundle();
        if(extras == null) extras = new Bundle();
        washProduct = gson.fromJson(extras.getString(WASH_PRODUCTS, ""), WashProduct.class);
        washPoi = gson.fromJson(extras.getString(POI, ""), ByDPoiWash.class);
    }

    @Override
    public void onScreenAnimationFinish() {
        doServicesCommunications();
        showSavingShowcaseIfApply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data or extras, such as a cancelled filter screen, leave the current
        // selection unchanged.
        if (data == null || data.getExtras() == null) return;

        Bundle extras = data.getExtras();

        String filterType = extras.getString(PurchaseFilterActivity.FILTER_TYPE, "");
        String selectedItemJson = extras.getString(PurchaseFilterActivity.SELECTED_ITEM, null);

        // Without a selected item nothing changes, not even the button state.
        if (selectedItemJson == null) return;

        // Only a vehicle filter result is handled; any other filter type only re-evaluates the
        // purchase button.
        if (PurchaseFilterActivity.VEHICLE_FILTER_KEY.equalsIgnoreCase(filterType)){
            Vehicle selectedVehicle = gson.fromJson(selectedItemJson, Vehicle.class);
            updateSelectedVehicle(selectedVehicle);
        }

        updatePurchaseButtonStatus();
    }

    @Override
    public void onDestroy() {
        // Clears the handler's calls and removes this listener before the activity goes away, so
        // later call events are not delivered to a destroyed screen.
        callHandler.clearAll();
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    /*
        TRACKING
     */

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseDetailsActivity_trackingName);
    }

    /*
        LIST METHODS
     */

    @Override
    public void onItemEditButtonClick(LinkableListItem position) {
        // The clicked row is mapped to its position in items; 1 (vehicle) opens the filter screen
        // with the vehicle list and the current selection as JSON, using the same keys
        // onActivityResult reads back; 2 (service) goes back. If vehicles is still null, Gson
        // serializes it as the text null.
        Bundle extras =  new Bundle();
        int index = items.indexOf(position);

        switch (index){

            case 1:
                extras.putString(PurchaseFilterActivity.SCREEN_TITLE, getString(R.string.WashPurchaseDetailsActivity));
                extras.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.VEHICLE_FILTER_KEY);
                extras.putString(PurchaseFilterActivity.ITEMS_LIST, gson.toJson(vehicles));
                extras.putString(PurchaseFilterActivity.SELECTED_ITEM, gson.toJson(selectedVehicle));
                NavigationHandler.startActivityAnimated(this, PurchaseFilterActivity.class, extras, false, true);
                break;

            case 2:
                onBackPressed();
                break;

            default:
                break;

        }
    }

    /*
     * CALL HANDLER METHODS
     */

    @Override
    public void startedCall(Call call) {
        // Any started call shows the loading state, which also disables the purchase button.
        setLoadingViews(true);
    }

    @Override
    public void finishedCall(Call call) {
        // The loading state is hidden only when the handler reports no active calls, so
        // overlapping calls keep the spinner until the last one ends.
        if(callHandler.getActiveCallsCount() == 0) setLoadingViews(false);
    }

    @Override
    public void cancelledCall(Call call) {
        // A cancelled call is treated like a finished one, so cancelling the last active call also
        // clears the loading state.
        if(callHandler.getActiveCallsCount() == 0) setLoadingViews(false);
    }

    /*
        METHODS
     */

    private void setLoadingViews(boolean isLoading){
        // The flag is stored first because updatePurchaseButtonStatus reads it at the end of this
        // method.
        this.isLoading = isLoading;
        if(isLoading){
            // Attaching only when progressBar is null prevents stacking spinners when several
            // calls start in a row.
            if(progressBar == null) progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }

        updatePurchaseButtonStatus();
    }

    private void updateSelectedVehicle(Vehicle selectedVehicle){
        // Overload used for final fetch or filter results; it always leaves the vehicle row
        // editable.
        updateSelectedVehicle(selectedVehicle, true);
    }

    private void updateSelectedVehicle(Vehicle selectedVehicle, boolean showEditButton){
        // The field is set before the UI guard so that button gating still reflects the selection
        // even if the list was never built.
        this.selectedVehicle = selectedVehicle;

        if(adapter == null || vehicleListItem == null) return;

        // Three display states: a chosen vehicle shows brand, model and registration; null with
        // showEditButton false shows the loading placeholder used while fetching; null with
        // showEditButton true prompts to add a new vehicle when the list is empty.
        if(selectedVehicle != null) {
            vehicleListItem.setSubtitle(selectedVehicle.getBrandAndModel(this));
            vehicleListItem.setDescription(this.selectedVehicle.getRegistration());

        }else if (!showEditButton) {
            vehicleListItem.setSubtitle(getString(R.string.loading_dots));
            vehicleListItem.setDescription(null);
        } else {
            vehicleListItem.setSubtitle(getString(R.string.add_new_vehicle));
            vehicleListItem.setDescription(null);

        }

        vehicleListItem.setEditable(showEditButton);

        updateRecyclerViewItem(vehicleListItem);
    }

    private void updatePurchaseButtonStatus(){
        // All four conditions must hold; washProduct and washPoi are already non-null once
        // onCreate passes its guard, so in practice the vehicle and the loading flag decide.
        updatePurchaseButtonStatus(selectedVehicle != null && washProduct != null && washPoi != null && !isLoading);
    }

    private void updatePurchaseButtonStatus(boolean enabled){
        // The null check covers calls that arrive when onCreate returned early and the button was
        // never looked up.
        if(purchaseButton != null) purchaseButton.setEnabled(enabled);
    }

    private void updateRecyclerViewItem(PurchaseDetailsListItem item) {
        if (recyclerView == null) return;

        // The refresh is queued on the view's message queue so it runs on the UI thread, and the
        // row index is looked up at that moment instead of when posted.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyItemChanged(items.indexOf(item));
                }
            }
        });
    }

    private void showCloseErrorMessage(Class targetActivity) {
        // Uses the generic error text chosen below.
        showCloseErrorMessage(null, targetActivity);
    }
    private void showCloseErrorMessage(String errorMessage, final Class targetActivity) {

        // Dismisses a previous error dialog still on screen so two dialogs never stack.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();

        // Confirming navigates to the given target screen; cancelling does nothing.
        dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(WashPurchaseDetailsActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {

            }
        };

        // Null or empty messages fall back to the generic error title.
        if(errorMessage == null || errorMessage.isEmpty()) errorMessage = getString(R.string.error_message_generic_title);

        dialog.setMessages(errorMessage, getString(R.string.accept), null);
        dialog.show();
    }

    private void showSavingShowcaseIfApply(){
        // Posted so the list has been laid out; findViewByPosition returns null for a row that is
        // not laid out, in which case no showcase is shown. The showcase appears only when there
        // is a positive saving to point at.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int index = items.indexOf(serviceListItem);
                View view = layoutManager.findViewByPosition(index);
                if(view != null && calculatePurchaseTotalSaving() > 0) {
                    TextView secondaryValueTextView = view.findViewById(R.id.secondary_value_textView);
                    ShowcaseManager.showSavingShowcase(WashPurchaseDetailsActivity.this, false, new ShowcaseItem(secondaryValueTextView, R.string.showcase_saving_value_title_text, R.string.showcase_saving_value_description_text));
                }
            }
        });
    }
    /*
     *  METHODS TO GET INFORMATION FROM API
     */

    private void doServicesCommunications(){
        // Currently the only request made after the screen animation.
        doGetVehiclesCommunication();
    }

    public void doGetVehiclesCommunication(){
        // Before the request the vehicle row shows the loading placeholder, is not editable, and
        // selectedVehicle is cleared so the button stays disabled.
        updateSelectedVehicle(null, false);
        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<Vehicle>> call = api.getVehicles(session.getToken());

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void success(Call<List<Vehicle>> call, Response<List<Vehicle>> data) {
                // An error body or unsuccessful status closes the screen through a dialog, since
                // no vehicle can be chosen without the list.
                if(data.errorBody() != null || !data.isSuccessful()){
                    Common_operations.showCloseActivityDialog(WashPurchaseDetailsActivity.this, "No se ha podido recuperar el listado de vehículos");
                    return;
                }

                vehicles = data.body();

                // The fetched list is also stored in the inherited cache, even when it is null or
                // empty.
                cache.setVehicles(vehicles);

                // With no vehicles the row switches to the editable add-vehicle prompt and the
                // button stays disabled because selectedVehicle is null.
                if(vehicles == null || vehicles.isEmpty()) {
                    updateSelectedVehicle(null);
                    return;
                }

                // Preselects the first vehicle returned; the user can change it through the
                // vehicle row's edit button.
                updateSelectedVehicle(vehicles.get(0));
            }

            @Override
            public void fail(Call<List<Vehicle>> call, Throwable error) {
                Common_operations.showCloseActivityDialog(WashPurchaseDetailsActivity.this, "No se ha podido recuperar el listado de vehículos");
            }

        });
    }

    /**
     * The id flag must be non-null because contains is called on it. Any id containing the text
     * HAN, anywhere in the string, takes the HannaWashPurchase flow; every other id takes the
     * ResponseBody flow.
     */
    private void doPurchaseWashCommunication() {

        String id = washPoi.getIdFlag();
        tolog("  COMPRA washPoi IdFlag " + id);
        tolog("  COMPRA washProduct " + washProduct);
        tolog("  COMPRA washPoi " + washPoi);
        tolog("  COMPRA washPoi IdFlag " + washPoi.getIdFlag());
        tolog("  COMPRA washProduct standardBearerId " + washProduct.getStandardBearerId());
        tolog(" COMPRA selectedVehicle  " + selectedVehicle);
        mocaTrackScreen("bd_screen_resumen_lavado", this);

        if (id.contains("HAN")) {
            purchaseWashHanna(id);
        } else {
            purchaseWashIst(id);
        }
    }

    private void purchaseWashHanna(String id) {
        // A null request from build means the purchase cannot be assembled; the screen closes with
        // the data error and the KO screen is tracked.
        PurchaseWashHannaPOST washPurchaseHanna = PurchaseWashHannaPOST.build(washProduct, washPoi, id, selectedVehicle);
        tolog(" COMPRA purchaseWashPOST purchaseWashHanna " + washPurchaseHanna);
        if (washPurchaseHanna == null) {
            Common_operations.showCloseActivityDialog(this, getString(R.string.purchase_details_find_data_error));
            mocaTrackScreen("bd_screen_compra_lavado_ko", this);
            return;
        }
        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS);
        Call<HannaWashPurchase> call = api.purchaseHanWash(session.getToken(), session.getLanguage(), washPurchaseHanna);

        callHandler.startCall(call);
        // These codes are given to BaseCallback together with this activity; informError then maps
        // specific codes to a message and a destination screen.
        final List<Integer> codes = Arrays.asList(480, 484, 486, 487, 488, 491, 492, 493, 494, 496, 497, 498, 499, 500, 503);
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_START);
        CallHandler.enqueueSingletonCall(call, new BaseCallback<HannaWashPurchase>(this, codes) {
            @Override
            public void fail(Call<HannaWashPurchase> call, Throwable error) {
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_KO);
                Common_operations.showCloseActivityDialog(WashPurchaseDetailsActivity.this);
                tolog(" COMPRA purchaseWashPOST fail " + error.getLocalizedMessage());
            }

            @Override
            public void informError(int code, String errorCode) {
                super.informError(code, errorCode);
                String logMessage = " COMPRA purchaseWashPOST informError " + code;
                // Account and registration states (484, 486, 488) lead to BipPayRegisterActivity,
                // payment method problems (487, 496, 497, 498) lead to MyPaymentMethodsActivity,
                // and the remaining cases return to the menu; 500 and 503 share one
                // unavailable-service message. A code with no case shows no dialog here.
                switch (code) {
                    case 480:
                        showCloseErrorMessage(getString(R.string.bip_pay_error_480), MenuActivity.class);
                        break;
                    case 423:
                        showCloseErrorMessage(getString(R.string.unpaid_user_error_message), MenuActivity.class);
                        break;
                    case 486:
                        showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                        break;
                    case 488:
                        showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                        break;
                    case 484:
                        showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                        break;
                    case 487:
                        showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 491:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_during_payment_process), MenuActivity.class);
                        break;
                    case 492:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_payment_denied), MenuActivity.class);
                        break;
                    case 493:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), MenuActivity.class);
                        break;
                    case 494:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), MenuActivity.class);
                        break;
                    case 496:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_default_payment_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 497:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 498:
                        showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 499:
                        showCloseErrorMessage(getString(R.string.wash_hanna_not_ticket_center_error_message), MenuActivity.class);
                        break;
                    case 503:
                    case 500:
                        showCloseErrorMessage(getString(R.string.wash_purchase_unavailable_service_error), MenuActivity.class);
                        break;
                }
                // Tracking runs for every code, including codes with no case above, with the
                // numeric code added to the event label.
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_KO, "bd_compra_lavado_ko", "codigo_error_" + code);
                mocaTrackScreen("bd_screen_compra_lavado_ko", WashPurchaseDetailsActivity.this);
            }

            @Override
            public void success(Call<HannaWashPurchase> call, Response<HannaWashPurchase> data) {
                tolog(" COMPRA purchaseWashPOST success data.errorBody() " + data.errorBody());
                // Navigation happens only with no error body, a successful status and a non-null
                // body; otherwise this method does nothing further.
                if (data.errorBody() == null && data.isSuccessful() && data.body() != null) {

                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_OK);
                    mocaTrackScreen("bd_screen_compra_lavado_ok", WashPurchaseDetailsActivity.this);
                    if (data.body() != null) {
                        tolog(" COMPRA purchaseWashPOST success data.toString() " + data.toString());
                        tolog(" COMPRA purchaseWashPOST success data.raw() " + data.raw());
                        tolog(" COMPRA purchaseWashPOST success data.body().contentType() " + data.body());

                        tolog(" COMPRA purchaseWashPOST success data.body().contentType() gson.toJson " + gson.toJson(data.body()));
                        HannaWashPurchase hannaWashPurchase = data.body();
                        // Builds the purchase locally from the response's ticket id plus the
                        // current product, location and vehicle; the price set here is the main
                        // product's price, without the extra services added in the badge.
                        List<WashProduct> washProducts = new ArrayList<WashProduct>();
                        washProducts.add(washProduct);
                        PurchaseWash purchaseWash = new PurchaseWash();
                        purchaseWash.setTicketId(hannaWashPurchase.getTicketId());
                        purchaseWash.setPoi(washPoi);
                        purchaseWash.setWashProducts(washProducts);
                        purchaseWash.setVehicle(selectedVehicle);
                        purchaseWash.setPrice(washProduct.getPrice());
                        purchaseWash.setWashDuration(washProduct.getWashDuration());

                        Bundle extras = new Bundle();
                        // The purchase goes as JSON and the raw response as a Serializable extra,
                        // which requires HannaWashPurchase to be Serializable.
                        extras.putString(WashPurchaseUseStepsInfoActivity.PURCHASE_WASH, new Gson().toJson(purchaseWash));
                        extras.putSerializable(WashPurchaseUseStepsInfoActivity.PURCHASE_WASH_HANNA, hannaWashPurchase);
                        NavigationHandler.startActivityAnimated(WashPurchaseDetailsActivity.this, WashPurchaseUseStepsInfoActivity.class, extras, true);
                    }
                }
            }
        });
    }


    private void purchaseWashIst(String id) {
        // The request is built from the product and location alone; the selected vehicle is
        // applied afterwards by doUpdateWashVehicleCommunication once the pending purchase is
        // fetched.
        PurchaseWashPOST washPurchase = PurchaseWashPOST.build(washProduct, washPoi);
        tolog(" COMPRA purchaseWashIstPOST  " + washPurchase);
        if (washPurchase == null) {
            // Unlike the other flow, this early exit does not track the KO screen.
            Common_operations.showCloseActivityDialog(this, getString(R.string.purchase_details_find_data_error));
            return;
        }

        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS);
        Call<ResponseBody> call = api.purchaseWash(session.getToken(), session.getLanguage(), washPurchase);

        callHandler.startCall(call);

        final List<Integer> codes = Arrays.asList(480, 484, 486, 487, 488, 491, 492, 493, 494, 496, 497, 498, 499, 500, 503);
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_START);
        CallHandler.enqueueSingletonCall(call, new BaseCallback<ResponseBody>(this, codes) {
            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_KO);
                mocaTrackScreen("bd_screen_compra_lavado_ko", WashPurchaseDetailsActivity.this);
                Common_operations.showCloseActivityDialog(WashPurchaseDetailsActivity.this);
                tolog(" COMPRA purchaseWashPOST fail " + error.getLocalizedMessage());
            }

            @Override
            public void informError(int code, String errorCode) {
                super.informError(code, errorCode);
                String logMessage = " COMPRA purchaseWashPOST informError " + code;
                switch (code) {
                    case 480:
                        showCloseErrorMessage(getString(R.string.bip_pay_error_480), MenuActivity.class);
                        break;
                    case 423:
                        showCloseErrorMessage(getString(R.string.unpaid_user_error_message), MenuActivity.class);
                        break;
                    case 486:
                        showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                        break;
                    case 488:
                        showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                        break;
                    case 484:
                        showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                        break;
                    case 487:
                        showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 491:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_during_payment_process), MenuActivity.class);
                        break;
                    case 492:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_payment_denied), MenuActivity.class);
                        break;
                    case 493:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), MenuActivity.class);
                        break;
                    case 494:
                        showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), MenuActivity.class);
                        break;
                    case 496:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_default_payment_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 497:
                        showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 498:
                        showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                        break;
                    case 499:
                        showCloseErrorMessage(getString(R.string.wash_hanna_not_ticket_center_error_message), MenuActivity.class);
                        break;
                    case 503:
                    case 500:
                        showCloseErrorMessage(getString(R.string.wash_purchase_unavailable_service_error), MenuActivity.class);
                        break;
                }
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_KO, "bd_compra_lavado_ko", "codigo_error_" + code);
                mocaTrackScreen("bd_screen_compra_lavado_ko", WashPurchaseDetailsActivity.this);
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> data) {
                // The response body itself is not read; a successful response only triggers the
                // pending-purchase fetch, which continues the chain.
                if (data.errorBody() == null && data.isSuccessful() && data.body() != null) {

                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_WASH_PURCHASE_OK);
                    mocaTrackScreen("bd_screen_compra_lavado_ok", WashPurchaseDetailsActivity.this);
                    doGetPendingPurchaseCommunication();
                }
            }
        });

    }


    /**
     * Last step of the ResponseBody flow: sends the selected vehicle's id and, on success, opens
     * the use-steps screen with the pending purchase received earlier. selectedVehicle must be
     * non-null, which the button gating ensured when the purchase started; a failure is only
     * logged and the user stays here.
     */
    private void doUpdateWashVehicleCommunication(PurchaseWash purchaseWash, Vehicle selectedVehicle) {
        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS);
        Call<ResponseBody> call = api.modifyPurchaseWashVehicle(session.getToken(), session.getLanguage(), selectedVehicle.getId());

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> data) {
                tolog("doUpdateWashVehicleCommunication success " + data.errorBody());
                // Only an error-free successful response navigates; the body is logged and
                // otherwise ignored.
                if(data.errorBody() == null && data.isSuccessful()){
                    tolog("doUpdateWashVehicleCommunication success " + data.body());
                    Bundle extras = new Bundle();
                    extras.putString(WashPurchaseUseStepsInfoActivity.PURCHASE_WASH, new Gson().toJson(purchaseWash));
                    NavigationHandler.startActivityAnimated(WashPurchaseDetailsActivity.this, WashPurchaseUseStepsInfoActivity.class, extras, true);

                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {
                tolog("doUpdateWashVehicleCommunication fail " + error);
            }

        });
    }

    /**
     * Second step of the ResponseBody flow, using the MAPS_V3 client: reads the pending purchase
     * created by the previous request and hands it with the current vehicle to
     * doUpdateWashVehicleCommunication.
     */
    public void doGetPendingPurchaseCommunication(){
        tolog(" COMPRA doGetPendingPurchaseCommunication() init ");
        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS_V3);
        Call<PurchaseWash> call = api.getPendingPurchaseWash(session.getToken(), session.getLanguage());

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<PurchaseWash>(this) {
            @Override
            public void success(Call<PurchaseWash> call, Response<PurchaseWash> data) {
                tolog(" COMPRA doGetPendingPurchaseCommunication() success data.errorBody()" + data.errorBody());
                // Any error body, unsuccessful status or null body stops the chain here with only
                // logging, leaving the user on this screen.
                if (data.errorBody() == null && data.isSuccessful() && data.body() != null) {
                    tolog(" COMPRA doGetPendingPurchaseCommunication() success " + data.body());
                    tolog(" COMPRA doGetPendingPurchaseCommunication success data.body().toString() " + data.toString());
                    tolog(" COMPRA doGetPendingPurchaseCommunication success data gson.toJson " + gson.toJson(data.body()));
                    doUpdateWashVehicleCommunication(data.body(), selectedVehicle);
                } else {
                    tolog(" COMPRA doGetPendingPurchaseCommunication() data.isSuccessful() " + data.isSuccessful());
                    tolog(" COMPRA doGetPendingPurchaseCommunication() data.errorBody() " + data.errorBody());
                    tolog(" COMPRA doGetPendingPurchaseCommunication() data.errorBody() " + data.errorBody());
                }
            }

            @Override
            public void fail(Call<PurchaseWash> call, Throwable error) {
                tolog(" COMPRA doGetPendingPurchaseCommunication() error " + error);
            }

            @Override
            public void informError(int code, String errorCode) {
                super.informError(code, errorCode);
                tolog(" COMPRA doGetPendingPurchaseCommunication() informError code / content " + code + " / " + errorCode);
            }

            @Override
            public void onFailure(Call<PurchaseWash> call, Throwable t) {
                super.onFailure(call, t);
                tolog(" COMPRA doGetPendingPurchaseCommunication() onFailure " + t);
            }

            @Override
            public void onResponse(Call<PurchaseWash> call, Response<PurchaseWash> response) {
                super.onResponse(call, response);
                tolog(" COMPRA doGetPendingPurchaseCommunication() onResponse " + response);
            }
        });
        // Logged right after enqueue, which returns at once, so this line appears before any
        // response is handled.
        tolog(" COMPRA doGetPendingPurchaseCommunication() end ");
    }

}
