/*
 * Shows a summary of a pending purchase (product, vehicle, date and establishment), built from
 * intent extras, and lets the user confirm it. Once the window's enter transition ends or is
 * cancelled, it enqueues a product-list request and a payment-user-status request one after the
 * other, without waiting for either. Both calls are registered with the shared CallHandler, and
 * this activity listens to it: a progress bar is attached when a call starts, and when the active
 * count drops to zero the purchase button is enabled only if a product matched and the user status
 * came back active. The fields selectedProduct and userStatusActive carry the two results between
 * the callbacks. Confirming forwards the original extras, plus the chosen product as JSON, to
 * PurchasePinActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Product;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseItem;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseManager;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.ProductCatalogue;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as a CallHandler listener so that call start and finish events drive the
 * progress bar and the purchase button.
 */
public class PurchaseDetailsActivity extends BaseActivity implements CallHandler.CallHandlerListener {

    /**
     * Incoming extras hold the POI and the vehicle as Gson JSON strings, the date as a
     * Serializable Date and the product as a plain id string. Outgoing extras reuse PRODUCT_KEY
     * for the JSON of the whole selected Product.
     */
    public static final String PRODUCT_KEY = "productKey";
    public static final String DATE_KEY = "dateKey";
    public static final String POI_KEY = "poiKey";
    public static final String VEHICLE_KEY = "vehicleKey";
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Row 0 is always a PurchaseDetailsListItem that updatePurchaseProduct casts and rewrites in
     * place. Rows 1 to 3 hold the vehicle, the date and the establishment.
     */
    private List<LinkableListItem> items;
    private PurchaseDetailsListAdapter adapter;
    private CallHandler callHandler;
    private Button purchaseButton;
    private ByDPoi poi;
    private Vehicle vehicle;
    private Date date;
    /**
     * Matched case-insensitively against Product.getProduct(), so "abc" and "ABC" select the same
     * product.
     */
    private String productId;
    /**
     * Stays null until a returned product matches productId. While null, the purchase button is
     * never enabled and the price-difference panel is not filled.
     */
    private Product selectedProduct;
    private List<Product> products;
    private LinearLayoutManager layoutManager;
    /**
     * Set to true only by a STATUS_ACTIVE response. Reset to false at the start of each
     * doServicesCommunications run.
     */
    private boolean userStatusActive;
    /**
     * Hidden in onCreate and made visible only when the discount is positive and the POI type
     * contains "4".
     */
    private RelativeLayout msgInfoAmount;


    /**
     * Asks the maps API for the products of the POI's store, filtered by vehicle type and fuel
     * type, using the session token.
     */
    private void doGetProductsCommunication(){

        if (poi == null || vehicle == null) {
            Common_operations.showCloseActivityDialog(this);
        }

        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS_V3);

        Call<List<Product>> call = mapsAPI.getProducts(session.getToken(), poi.getIdStore(), vehicle.getType(), vehicle.getFuelType());
        // Registered with the handler before enqueueing, so the call is counted among the active
        // calls that finishedCall checks.
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<List<Product>>(this) {
            @Override
            public void success(Call<List<Product>> call, Response<List<Product>> response) {

                // Products are taken only when errorBody() is null, isSuccessful() holds and body() is non-null. Any
                // other outcome offers the dialog that closes the screen.
                if(response.errorBody() == null && response.isSuccessful() && response.body() != null){

                    products = response.body();
                    // Must run before the showcase, because showSavingShowcaseIfApply reads the
                    // selectedProduct set here.
                    updatePurchaseProduct();
                    showSavingShowcaseIfApply();

                }else{
                    Common_operations.showCloseActivityDialog(PurchaseDetailsActivity.this);
                }
            }

            // No dialog on transport failure. selectedProduct is not set by this path, so row 0
            // keeps its loading text and the button stays disabled.
            @Override
            public void fail(Call<List<Product>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the payment user's status with the session token and language. Also re-run from
     * onActivityResult.
     */
    private void doGetUserStatusCommunication(){

        PaymentsAPI paymentsAPI = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);

        Call<UserStatusBipPay> call = paymentsAPI.estadoUsuario(session.getToken(), session.getLanguage());
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<UserStatusBipPay>(this) {
            @Override
            public void success(Call<UserStatusBipPay> call, Response<UserStatusBipPay> response) {

                // A null body() is treated as STATUS_UNDEFINED, so it ends in the unregistered-user dialog.
                // Any status not listed below leaves userStatusActive unchanged.
                UserStatusBipPay userStatusBipPay = response.body()!=null?response.body():new UserStatusBipPay(UserStatusBipPay.STATUS_UNDEFINED);

                // Each non-active status shows a blocking dialog whose confirm opens
                // BipPayRegisterActivity.
                switch (userStatusBipPay.getStatus()){
                    case UserStatusBipPay.STATUS_NO_CONDITIONS:
                        showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                        break;
                    case UserStatusBipPay.STATUS_NO_PIN:
                        showCloseErrorMessage(getString(R.string.bip_pay_pin_pending_to_be_changed), BipPayRegisterActivity.class);
                        break;
                    case UserStatusBipPay.STATUS_BLOCKED:
                        showCloseErrorMessage(getString(R.string.bip_pay_blocked_user_error_message), BipPayRegisterActivity.class);
                        break;
                    case UserStatusBipPay.STATUS_UNDEFINED:
                        showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                        break;
                    case UserStatusBipPay.STATUS_SUPERBLOCKED:
                        showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                        break;
                    case UserStatusBipPay.STATUS_ACTIVE:
                        userStatusActive = true;
                        break;
                }
            }

            // A failed request leaves userStatusActive untouched, so after a fresh reset the
            // button cannot be enabled.
            @Override
            public void fail(Call<UserStatusBipPay> call, Throwable t) {
                //NO HAY QUE HACER NINGUN TRATAMIENTO
            }
        });
    }

    /**
     * The reset comes first so an earlier true cannot enable the button. Because finishedCall
     * checks both results only when no call is active, the order in which the two responses arrive
     * does not matter.
     */
    private void doServicesCommunications(){

        userStatusActive = false;
        doGetProductsCommunication();
        doGetUserStatusCommunication();
    }

    /**
     * Builds the pattern with the session language, with a literal comma after the weekday and a
     * literal dash before the time. For example, with "en" the result looks like "Monday, 05 March
     * - 14:30".
     */
    private String getDateAsString(Date date, String language){

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE',' dd MMMM '-' HH:mm", new Locale(language));
        return dateFormat.format(date);
    }

    /**
     * A single accept button whose confirm dismisses the dialog and leaves the screen through
     * onBackPressed. It is used when the intent data is missing or incomplete.
     */
    private void showErrorDialog(){

        NotificationDialog notificationDialog = new NotificationDialog(this) {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {

                dismiss();
                PurchaseDetailsActivity.this.onBackPressed();

            }
        };
        notificationDialog.setMessages(getString(R.string.error_message_1),
                getString(R.string.accept),
                null);
        notificationDialog.show();
    }

    /**
     * On confirm, opens targetActivity through NavigationHandler. A null or empty message is
     * replaced with the generic error title.
     */
    private void showCloseErrorMessage(String message, Class targetActivity){
        NotificationDialog notificationDialog = new NotificationDialog(this) {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {

                dismiss();
                NavigationHandler.startActivityAnimated(PurchaseDetailsActivity.this, targetActivity, null, false, true);
            }
        };
        if(message == null || message.isEmpty()){
            message = getString(R.string.error_message_generic_title);
        }
        notificationDialog.setMessages(message,
                getString(R.string.accept),
                null);
        notificationDialog.show();
    }

    /**
     * All four of poi, vehicle, date and productId must be non-null. Otherwise the error dialog is
     * shown and false is returned, so onCreate stops before it builds any views.
     */
    private boolean validateIntentData(){

        boolean validationPassed;
        validationPassed = poi!=null && vehicle!=null && date!=null && productId!=null;

        if(validationPassed){
            return true;
        } else {
            showErrorDialog();
        }

        return false;
    }

    /**
     * Posted to the RecyclerView so it runs after the pending layout pass, when row 0 may have a
     * view. If findViewByPosition still returns null, no showcase is shown.
     */
    private void showSavingShowcaseIfApply(){

        recyclerView.post(() -> {

            if(products == null || products.isEmpty()){
                return;
            }

            View itemView = layoutManager.findViewByPosition(0);

            if(itemView!=null) {

                final TextView secondaryValueTextView = itemView.findViewById(R.id.secondary_value_textView);

                // Only a non-null, non-zero saving reveals the secondary value and anchors the
                // showcase to it.
                if(selectedProduct != null && selectedProduct.getSaving() != null && selectedProduct.getSaving().doubleValue() != 0){

                    secondaryValueTextView.setVisibility(View.VISIBLE);

                    ShowcaseManager.showSavingShowcase(PurchaseDetailsActivity.this, true,
                            new ShowcaseItem[]{new ShowcaseItem(
                                    secondaryValueTextView,
                                    R.string.showcase_saving_value_title_text,
                                    R.string.showcase_saving_value_description_text)});
                }
            }
        });
    }

    /**
     * With a non-empty list, the first product whose id matches fills row 0 with the catalogue
     * name, the formatted price and, if non-zero, the formatted saving; the loop then stops. If
     * none matches, row 0 keeps its loading text and selectedProduct is unchanged. A null or empty
     * list clears selectedProduct and shows the no-products subtitle.
     */
    private void updatePurchaseProduct() {
        if(products != null && !products.isEmpty()) {
                tolog(new StringBuilder(" LISTA PRODUCTOS lista recibida ").append(products.size()).toString());
                tolog(new StringBuilder(" LISTA PRODUCTOS  IDPRODUCTO SEL ").append(productId).toString());
                for (Product product : products) {
                    if (productId != null && product != null && productId.equalsIgnoreCase(product.getProduct())) {
                        selectedProduct = product;
                        tolog(new StringBuilder(" LISTA PRODUCTOS selectedProduct ").append(selectedProduct).toString());

                        PurchaseDetailsListItem productDescriptionListItem = (PurchaseDetailsListItem) items.get(0);
                        productDescriptionListItem.setSubtitle(ProductCatalogue.getProductName(this, selectedProduct.getProduct()));
                        productDescriptionListItem.setDescription(null);
                        productDescriptionListItem.setMainValue(Common_operations.formatAmount(selectedProduct.getPrice(), session.getLanguage()));

                        if (selectedProduct.getSaving() != null && selectedProduct.getSaving().doubleValue() != 0) {
                            productDescriptionListItem.setSecondaryValue(Common_operations.formatAmount(selectedProduct.getSaving(), session.getLanguage()));
                            adapter.notifyItemChanged(0);
                        } else {
                            productDescriptionListItem.setSecondaryValue(null);
                        }
                        adapter.notifyItemChanged(0);
                        break;
                    }
                }
        }else{
            tolog(" LISTA PRODUCTOS vacia");
            selectedProduct = null;
            PurchaseDetailsListItem productDescriptionListItem = (PurchaseDetailsListItem) items.get(0);
            productDescriptionListItem.setSubtitle(getString(R.string.purchase_details_no_available_products_text));
            productDescriptionListItem.setDescription(null);
            productDescriptionListItem.setMainValue(null);

            adapter.notifyItemChanged(0);
        }

        // The price-difference panel is filled only for a matched product.
        if(selectedProduct != null) {
            TextView tx_descuento_goitv = msgInfoAmount.findViewById(R.id.tx_descuento_msgitv);
            TextView tx_msgitvbadge = msgInfoAmount.findViewById(R.id.tx_descuento_itv_corner);
            TextView tx_info_itv_amount = msgInfoAmount.findViewById(R.id.tx_itv_amount_info);
            TextView tx_info_itv_oferta = msgInfoAmount.findViewById(R.id.tx_itv_oferta_info);
            String msg_init = getString(R.string.msg_itv_amount_info_init);
            String msg_end = getString(R.string.msg_itv_amount_info_end);
            // precioOriginal arrives as a string and is parsed here, while the price is converted
            // through its toString form.
            Double pvpdouble = Double.parseDouble(selectedProduct.getPrecioOriginal());
            // The full price is subtracted in decimal and shown without trailing zeros. For
            // example, original "30.50" and price 25.90 give 30.5 - 25.9 = 4.6.
            BigDecimal desc_value = BigDecimal.valueOf(pvpdouble).subtract(new BigDecimal(selectedProduct.getPrice().toString())).stripTrailingZeros();
            String itv_amount_info = getString(R.string.msg_itv_amount_info);
            String itv_oferta_info = getString(R.string.tx_info_itv_oferta);
            // A positive difference fills the text, the badge and the two price lines, each with a
            // euro sign. A zero or negative difference hides the panel.
            if (desc_value.signum() > 0) {
                tx_descuento_goitv.setText(msg_init + " " + desc_value.toPlainString() + msg_end);
                tx_msgitvbadge.setText("-" + desc_value.toPlainString() + "\u20AC");
                tx_info_itv_amount.setText(itv_amount_info + " " + selectedProduct.getPrecioOriginal() + "\u20AC");
                tx_info_itv_oferta.setText(itv_oferta_info + selectedProduct.getPrice() + "\u20AC");
                // For POI types without "4", the panel keeps its current visibility, which is
                // hidden from onCreate.
                if (poi.getType().contains("4")) {
                    msgInfoAmount.setVisibility(View.VISIBLE);
                }

            } else {
                msgInfoAmount.setVisibility(View.GONE);
            }

            // Only writes a log line for either outcome; nothing else depends on the flag.
            if(poi.getIdFlag().contains("ITEVELESA")){
                tolog(" itv ITVVELESA catalog ");
            }else{
                tolog(" not ITV ");
            }
        }
    }



    // region Overrides //

    @Override
    public String getTrackableScreenName() {
        // Screen name used for tracking, taken from string resources.
        return getString(R.string.PurchaseDetailsActivity_trackingName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the user status is fetched again, for example after a return from the registration
        // screen. The product list and userStatusActive are not reset, so an earlier active result
        // still counts.
        super.onActivityResult(requestCode, resultCode, data);

        //REFRESCAR ESTADO USUARIO DE BIPPAY
        doGetUserStatusCommunication();
    }



    // endregion

    // region Lifecycle methods //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        // Recorded on every creation, before the intent data is validated.
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ITV_PURCHASE_DETAILS);

        // The listener is added before any request is started so every start and finish event
        // reaches this activity. onDestroy removes it.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);
        setToolbarTitle(getString(R.string.PurchaseDetailsActivity));
        selectedMenuOption = MenuOptions.HOME;

        // With no intent or no extras, only the error dialog is shown and no views are set up.
        if(getIntent() != null && getIntent().getExtras() != null){

            final Bundle bundle = getIntent().getExtras();

            Gson gson = new Gson();
            // POI and vehicle are rebuilt from their JSON strings; the date is read back as a
            // Serializable.
            poi = gson.fromJson(bundle.getString(POI_KEY), ByDPoi.class);
            vehicle = gson.fromJson(bundle.getString(VEHICLE_KEY), Vehicle.class);
            date = (Date) bundle.getSerializable(DATE_KEY);
            productId = bundle.getString(PRODUCT_KEY);
            tolog(new StringBuilder("PRODUCT ID ").append(productId).toString());
            if(!validateIntentData()){
                return;
            }

            msgInfoAmount = findViewById(R.id.msg_info_amount);
            msgInfoAmount.setVisibility(View.GONE);

            items = new ArrayList<>();
            // Row 0 starts with the catalogue name of productId, a loading subtitle and a
            // no-content placeholder as its value until the products arrive.
            items.add(new PurchaseDetailsListItem(getString(R.string.purchase_details_product_title),
                    ProductCatalogue.getProductName(this, productId),
                    R.drawable.itv_icon,
                    null,
                    getString(R.string.purchase_details_product_subtitle_loading),
                    getString(R.string.no_content_mark_text)));
            // Vehicle row: brand and model as the subtitle, registration as the extra line.
            items.add(new LinkableExtendedListItem(getString(R.string.purchase_details_vehicle_title),
                    vehicle.getBrandAndModel(this, true),
                    R.drawable.car_icon_2,
                    null,
                    vehicle.getRegistration()));
            items.add(new LinkableExtendedListItem(getString(R.string.purchase_details_date_title),
                    getDateAsString(date, session.getLanguage()),
                    R.drawable.calendar_icon,
                    null,
                    null));
            // Establishment row: POI title as the subtitle, address as the extra line.
            items.add(new LinkableExtendedListItem(getString(R.string.purchase_details_establishment_title),
                    poi.getTitle(),
                    R.drawable.shop_icon_1_5,
                    null,
                    poi.getAddress()));

            recyclerView = findViewById(R.id.recyclerView);
            adapter = new PurchaseDetailsListAdapter(this, R.layout.purchase_details_dotted_list_item, items);
            recyclerView.setAdapter(adapter);
            // The layout manager is kept in a field so the showcase can find the view of row 0.
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            purchaseButton = findViewById(R.id.confirm_purchase_button);
            // Disabled until finishedCall sees no active calls, a selected product and an active
            // user.
            purchaseButton.setEnabled(false);
            //localizar la pantalla, el producto seleccionado se envia a la pantalla pin
            purchaseButton.setOnClickListener(v -> {
                mocaTrackScreen("bd_screen_resumen_itv", PurchaseDetailsActivity.this);
                Bundle extrasData = new Bundle();
                // The POI, vehicle and date extras are copied from the incoming bundle as they
                // were received, not re-serialized.
                extrasData.putString(PurchaseDetailsActivity.POI_KEY, bundle.getString(PurchaseDetailsActivity.POI_KEY));
                extrasData.putString(PurchaseDetailsActivity.VEHICLE_KEY, bundle.getString(PurchaseDetailsActivity.VEHICLE_KEY));
                extrasData.putSerializable(PurchaseDetailsActivity.DATE_KEY, bundle.getSerializable(PurchaseDetailsActivity.DATE_KEY));
                // The next screen gets the full selected Product as JSON, not the plain id.
                extrasData.putString(PurchaseDetailsActivity.PRODUCT_KEY, gson.toJson(selectedProduct));
                NavigationHandler.startActivityAnimated(PurchaseDetailsActivity.this, PurchasePinActivity.class, extrasData, true);
            });

            // Network calls wait until the enter transition finishes. A cancelled transition
            // starts them too, so the requests still run.
            getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                    //LLAMAR A LOS SERVICIOS DESPUES DE TERMINAR LA TRANSICION
                    doServicesCommunications();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    //EN CASO DE QUE SE CANCELE LA TRANSICION
                    doServicesCommunications();
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }else{

            showErrorDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the shared handler so later call events no longer reach this destroyed
        // activity.
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    // endregion

    // region CallHandler listener methods //

    @Override
    public void startedCall(Call call) {

        // Only one bar is attached even when both calls start, because a new bar is created only
        // if none exists.
        if(progressBar == null)
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView,R.color.agua_marina,52,10);
    }

    @Override
    public void finishedCall(Call call) {
        // Acts only once every tracked call has finished, so the button decision sees both
        // responses.
        if (callHandler.getActiveCallsCount() == 0){

            //HABILITAR BOTON DE CONFIRMACION DE COMPRA SI TODAS LAS ESPERAS HAN FINALIZADO
            if(selectedProduct != null && userStatusActive)
                purchaseButton.setEnabled(true);

            Common_operations.removePlaceHolderProgressBar(progressBar);
            // Cleared so the next startedCall, such as the status refresh from onActivityResult,
            // attaches a new bar.
            progressBar = null;
        }
    }

    /**
     * Cancelled calls need no handling here; the button and the progress bar are driven by
     * finishedCall.
     */
    @Override
    public void cancelledCall(Call call) {

    }

    // endregion
}
