/*
 * Shows a confirmation screen for an upgrade purchase as four list rows: promotion, user data,
 * address and payment method. Each row is filled from Gson-encoded intent extras, with the cached
 * client or network calls as fallbacks. Nothing is fetched until the entry animation ends. The
 * confirm button turns on only when all four models are present, nothing is loading and the
 * promotion is complete. Confirming posts the upgrade, then runs a login refresh, whose callback
 * opens either PIN setup or the finish screen. The shared CallHandler's start and finish callbacks
 * drive the loading spinner and the button state.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.api.CustomCodePromoCallback;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterFinishActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeBody;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradePromotion;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.ParserPromotiontoUpgrade;
import com.dalvonex.appmovil.utils.PaymentMethodUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;

public class UpgradeProcessDetailsActivity extends BaseActivity implements CallHandler.CallHandlerListener, LoginServicesHandler.Listener, PurchaseDetailsListAdapter.Listener {

    /**
     * Intent extra keys. Each value is a JSON string that getExtrasInfo turns into the matching
     * model with Gson; a missing or unparsable extra leaves that model null, and a null model
     * triggers a fetch or fallback later.
     */
    public static final String SELECTED_PROMOTION_KEY = "selectedPromotionKey";
    public static final String CLIENT_KEY = "clientKey";
    public static final String ADDRESS_KEY = "addressKey";
    public static final String PAYMENT_METHOD_KEY = "paymentMethodKey";

    private Gson gson;
    private CallHandler callHandler;
    private LoginServicesHandler loginServicesHandler;
    private PurchaseDetailsListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<LinkableListItem> items;
    private PurchaseDetailsListItem promotionListItem;
    private PurchaseDetailsListItem userInfoListItem;
    private PurchaseDetailsListItem addressListItem;
    private PurchaseDetailsListItem paymentMethodListItem;
    private Client client;
    private Address address;
    private UpgradePromotion promotion;
    private PaymentMethod paymentMethod;
    private Button purchaseButton;
    /**
     * Mirrors the spinner state set by setLoadingViews; while it is true,
     * updatePurchaseButtonStatus keeps the button disabled.
     */
    private boolean isLoading;
    private NotificationDialog backPressedDialog;
    private ProgressBar progressBar;
    private NotificationDialog dialog;
    /**
     * Gate for the button besides the four models. It is set to true at once for a plain
     * promotion, but on the promo-code path only after the asynchronous code lookup has been
     * parsed.
     */
    private boolean iscomplete;
    /**
     * Set in onCreate from getPromoCode(). It selects the code-lookup path in
     * doServicesCommunicationsAndFillContent and which code doUpgradeCommunication sends.
     */
    private boolean isPromotionalcode;
    /**
     * Taken from the client passed to updateUserInfoSectionAndModel, before the upgrade changes
     * the grouping. notifyLoginCompletedSucessfully reads it later to decide on the secondary
     * message.
     */
    private boolean wasPayColective;
    /**
     * Stays null until doGetpromotionFronmCode parses a lookup response. When set, its code takes
     * precedence in doUpgradeCommunication.
     */
    private ParserPromotiontoUpgrade parserPromotiontoUpgrade;
    /**
     * Becomes true in onCreate when the cached client belongs to the DORA or LITE grouping. After
     * the refresh it routes to PIN configuration instead of the finish screen.
     */
    private Boolean isdora=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_purchase_details);
        isPromotionalcode=false;
        loginServicesHandler = new LoginServicesHandler(this, this);

        // Registers on the shared CallHandler so that startedCall and finishedCall or
        // cancelledCall toggle loading. The listener is removed when the last call ends or in
        // onDestroy.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        setToolbarTitle(getString(R.string.UpgradeProcessDetailsActivity));
        selectedMenuOption = MenuOptions.HOME;
        gson = new Gson();
        // Must run after gson is created on the previous line, because getExtrasInfo parses
        // through it.
        getExtrasInfo(getIntent());
        TrackableActivity.tolog(new StringBuilder("Promotion ").append(promotion).toString());

        items = new ArrayList<>();

        // Every row starts with the loading placeholder. The order of items sets the display order
        // and the index that updateRecyclerViewItem later looks up.
        promotionListItem = new PurchaseDetailsListItem(getString(R.string.upgrade_process_details_promotion_title), getString(R.string.loading_dots), R.drawable.via_t_app_icon,false);
        items.add(promotionListItem);

        userInfoListItem = new PurchaseDetailsListItem(getString(R.string.upgrade_process_details_user_info_title), getString(R.string.loading_dots), R.drawable.user_icon,false);
        items.add(userInfoListItem);

        addressListItem = new PurchaseDetailsListItem(getString(R.string.upgrade_process_details_address_title), getString(R.string.loading_dots), R.drawable.map_point_icon);
        addressListItem.setEditable(false);
        items.add(addressListItem);

        paymentMethodListItem = new PurchaseDetailsListItem(getString(R.string.upgrade_process_details_payment_title), getString(R.string.loading_dots), R.drawable.credit_card_icon,false);
        items.add(paymentMethodListItem);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new PurchaseDetailsListAdapter(this, this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        purchaseButton = findViewById(R.id.confirm_purchase_button);
        // Starts disabled; only updatePurchaseButtonStatus turns it on, once all its conditions
        // hold.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                doUpgradeCommunication();
            }
        });
        // A non-null, non-empty stored promo code switches the whole screen to the code-lookup
        // flow.
        if (getPromoCode()!=null &&  !getPromoCode().isEmpty()) {
            isPromotionalcode=true;
        }
        initializeBackPressedDialog();
        addScreenAnimationListener();
        // The grouping check uses the cached client, not the client parsed from the extras.
        Client cachedClient = CachedData.getInstance(this).getClient();
        if (Client.checkClientColective(Client.AGRUPACION_DORA, cachedClient) || Client.checkClientColective(Client.AGRUPACION_LITE, cachedClient)) {
            isdora=true;
            TrackableActivity.tolog("upgrade USER Dora ");

        }
    }

    @Override
    public void onScreenAnimationFinish() {
        // Data loading is deferred to the end of the entry animation, so no request starts during
        // the transition.
        doServicesCommunicationsAndFillContent();
    }

    @Override
    public void onDestroy() {
        // Clears the shared handler's calls before detaching. It also resets the stored promo code
        // so that a later screen does not pick it up again.
        callHandler.clearAll();
        callHandler.removeCallHandlerListener(this);
        setPromoCode(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never navigates directly; only the dialog's confirm button leaves the screen.
        if (backPressedDialog != null) {
            backPressedDialog.show();
        }
    }

    public void initializeBackPressedDialog(){
        backPressedDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                // The qualified super call runs BaseActivity's back handling. Calling
                // onBackPressed() here would only reopen this dialog.
                UpgradeProcessDetailsActivity.super.onBackPressed();
                this.dismiss();
            }

            @Override
            public void onCancelClick() {
                this.dismiss();
            }
        };

        backPressedDialog.setMessages(R.string.upgrade_cancel_process_dialog_title, R.string.accept, R.string.cancel);
    }

    private void getExtrasInfo(Intent intent) {
        // A null intent and an intent without extras both fall back to an empty Bundle, so the
        // getString calls below never run on null.
        Bundle extras = intent != null ? intent.getExtras() : new Bundle();
        if (extras == null) {
            extras = new Bundle();
        }
        promotion = gson.fromJson(extras.getString(SELECTED_PROMOTION_KEY, ""), UpgradePromotion.class);
        client = gson.fromJson(extras.getString(CLIENT_KEY, ""), Client.class);
        address =  gson.fromJson(extras.getString(ADDRESS_KEY, ""), Address.class);
        paymentMethod =  gson.fromJson(extras.getString(PAYMENT_METHOD_KEY, ""), PaymentMethod.class);
    }

    private void doServicesCommunicationsAndFillContent() {
        // Without a promotion the screen cannot proceed. An error dialog leads to MenuActivity,
        // and no other section is loaded.
        if (promotion == null ) {
            showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
            return;
        }
        // Plain promotion: the row is filled and iscomplete is set immediately. Promo code:
        // iscomplete is false until the asynchronous lookup succeeds, so the button stays off
        // meanwhile.
        if (!isPromotionalcode) {
            iscomplete=true;
            updatePromotionSectionAndModel(promotion);
        }else {
            iscomplete=false;
            doGetpromotionFronmCode(getPromoCode());
        }

        // The user row is filled only through this cache fallback. A client that came from the
        // extras is kept as the model without being rendered here.
        if (client == null) {
            updateUserInfoSectionAndModel(cache.getClient());
        }
        if (address == null) {
            // The address is fetched by the client's shipping-address id, so client must be
            // non-null by this point, either from the extras or from the cache.
            doGetAddressCommunication(client.getDireccionEnvio());
        } else {
            updateAddressSectionAndModel(address);
        }
        // A missing payment method is fetched; one passed in the extras is rendered directly.
        if (paymentMethod == null) {
            doGetOfflinePaymentMethodCommunication();
        } else {
            updatePaymentSectionAndModel(paymentMethod);
        }
    }

    private void showCloseErrorMessage(Class targetActivity) {
        showCloseErrorMessage(null, targetActivity);
    }

    /**
     * Any visible error dialog is dismissed first, so that only one is on screen. A null or empty
     * message falls back to the generic title. Confirm opens targetActivity, cancel does nothing
     * and no cancel label is set.
     */
    private void showCloseErrorMessage(String message, final Class targetActivity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String dialogTitle = message != null && !message.isEmpty() ? message : getString(R.string.error_message_generic_title);

        dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(UpgradeProcessDetailsActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {}
        };

        dialog.setMessages(dialogTitle, getString(R.string.accept), null);
        dialog.show();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradeProcessDetailsActivity_trackingName);
    }

    private void updatePurchaseButtonStatus(boolean enabled) {
        if (purchaseButton != null) {
            purchaseButton.setEnabled(enabled);
        }
    }

    /**
     * The button is on only if promotion, client, address and payment method are all non-null,
     * isLoading is false and iscomplete is true. Example: on the code path with every model loaded
     * but the lookup pending, iscomplete is false and the button stays off.
     */
    private void updatePurchaseButtonStatus() {
        new StringBuilder("updatePurchaseButtonStatus ").append(iscomplete).toString();

        updatePurchaseButtonStatus(promotion!= null && client != null && address != null && paymentMethod != null && !isLoading && iscomplete);

    }

    /**
     * Overload for a promotion without a code. A null promotion resets the row to placeholders. A
     * null amount shows the no-content mark. A total of 0 shows the free label; a total of 12.5 is
     * formatted by formatAmount in the session language.
     */
    private void updatePromotionSectionAndModel(final UpgradePromotion promotion) {
        this.promotion = promotion;
        if (adapter != null && promotionListItem != null) {
            if (promotion != null) {
                String mainValue = getString(R.string.no_content_mark_text);
                if (promotion.getAmount() != null) {
                    mainValue = promotion.getAmount().getTotalAmount().doubleValue() != 0 ? Common_operations.formatAmount(promotion.getAmount().getTotalAmount(), session.getLanguage()) : getString(R.string.free);
                }

                promotionListItem.setSubtitle(UpgradePromotion.getPromotionTitleText(this, promotion));
                promotionListItem.setDescription(UpgradePromotion.getPromotionDescriptionText(this, promotion));
                promotionListItem.setMainValue(mainValue);
            } else {
                promotionListItem.setSubtitle(getString(R.string.loading_dots));
                promotionListItem.setDescription(null);
                promotionListItem.setMainValue(null);
            }
            updateRecyclerViewItem(promotionListItem);
        }
    }

    private void updateUserInfoSectionAndModel(Client client) {
        // Evaluated on the incoming client, which may be null, before it replaces the field.
        wasPayColective=Client.checkClientColective(Client.AGRUPACION_PAY, client);
        this.client = client;

        if (adapter != null && userInfoListItem != null) {
            if (client != null) {
                userInfoListItem.setSubtitle(Client.getCompleteName(client));
                // The description reads "type text - document number" when a type text exists;
                // otherwise it is just the document number.
                if (client.getTipoDocumentoTexto() != null && !client.getTipoDocumentoTexto().isEmpty()) {
                    userInfoListItem.setDescription(client.getTipoDocumentoTexto() + " - " + client.getDocumentoIdentidad());
                } else {
                    userInfoListItem.setDescription(client.getDocumentoIdentidad());
                }
            } else {
                userInfoListItem.setSubtitle(getString(R.string.loading_dots));
                userInfoListItem.setDescription(null);
            }
            updateRecyclerViewItem(userInfoListItem);
        }
    }

    private void updateAddressSectionAndModel(final Address address) {
        this.address = address;
        if (adapter != null && addressListItem != null) {
            if (address != null) {
                addressListItem.setSubtitle(address.getCompleteAddress());
                addressListItem.setDescription(address.getCodigoPostal());
            } else {
                addressListItem.setSubtitle(getString(R.string.loading_dots));
                addressListItem.setDescription(null);
            }

            updateRecyclerViewItem(addressListItem);
        }
    }

    private void updatePaymentSectionAndModel(final PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        if (adapter != null && paymentMethodListItem != null) {
            if (paymentMethod != null) {

                paymentMethodListItem.setSubtitle(PaymentMethodUtils.getPaymentMethodTitle(this, paymentMethod));
                paymentMethodListItem.setDescription(PaymentMethodUtils.getPaymentMethodSubtitle(this, paymentMethod));
            } else {
                paymentMethodListItem.setSubtitle(getString(R.string.loading_dots));
                paymentMethodListItem.setDescription(null);
            }
            updateRecyclerViewItem(paymentMethodListItem);
        }
    }

    /**
     * The adapter notification is posted to the RecyclerView's queue and looks up the item's index
     * when it runs. The button state, however, is recomputed synchronously on every row update.
     */
    private void updateRecyclerViewItem(final PurchaseDetailsListItem item) {
        if (recyclerView != null) {
            recyclerView.post(() -> {
                if (adapter != null) {
                    adapter.notifyItemChanged(items.indexOf(item));
                }
            });
        }
        updatePurchaseButtonStatus();
    }

    /**
     * A login refresh starts with the session token only if none is running, so repeated calls do
     * not start it twice.
     */
    private void updateUserInfoProcess() {
        if (loginServicesHandler != null && !loginServicesHandler.isRunning()) {
            loginServicesHandler.initLogin(session.getToken());
        }
    }


    /**
     * Registering with callHandler before enqueueing makes startedCall turn on loading, and the
     * finished callback turns it off when this is the last active call.
     */
    private void doGetAddressCommunication(String id) {
        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<Address> call = api.getAddressMapped(session.getToken(), session.getLanguage(), id);

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<Address>(this) {
            @Override
            public void success(Call<Address> call, Response<Address> response) {
                // The response is accepted only when errorBody() is null, isSuccessful() is true and body() is non-null.
                // Anything else, or a transport failure, shows the error dialog and returns to the
                // menu.
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    updateAddressSectionAndModel(response.body());
                } else {
                    showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
                }
            }

            @Override
            public void fail(Call<Address> call, Throwable t) {
                showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
            }
        });
    }

    /**
     * Follows the same pattern as the address fetch: tracked by callHandler, rendered on a valid
     * body, and an error dialog to the menu otherwise.
     */
    private void doGetOfflinePaymentMethodCommunication() {
        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<PaymentMethod> call = api.getPaymentMethod(session.getToken(), session.getLanguage());

        callHandler.startCall(call);

        call.enqueue(new BaseCallback<PaymentMethod>(this) {
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    updatePaymentSectionAndModel(response.body());
                } else {
                    showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {
                showCloseErrorMessage(getString(R.string.purchase_details_find_data_error), MenuActivity.class);
            }
        });
    }

    /**
     * Loading is set by hand first, which disables the button, because this request is not started
     * through callHandler.startCall.
     */
    private void doUpgradeCommunication() {
        TrackableActivity.tolog("doUpgradeCommunication");
        setLoadingViews(true);
        String promotionalcode=null;
        // Code choice: on the promo-code path, the parser's code if the lookup succeeded, else the
        // promotion's own code; on the plain path, always the promotion's code.
        if (this.isPromotionalcode) {
            if (parserPromotiontoUpgrade != null) {
                promotionalcode=parserPromotiontoUpgrade.getcodePromo();

            }else
            {
                promotionalcode=promotion.getCode();
            }
        }else {promotionalcode=promotion.getCode(); }
        TrackableActivity.tolog("doUpgradeCommunication code "+ promotionalcode);
        // The body combines the cached client's grouping type, the fixed product string "ViaT",
        // the chosen code and the single current payment method.
        UpgradeBody body = new UpgradeBody(cache.getClient().getTipoAgrupacion(),
                "ViaT",
                promotionalcode,
                Collections.singletonList(paymentMethod));

        // The CRM_V4 REST client is used through the CrmAPIv3 interface to post the upgrade.
        CrmAPIv3 api = RestClient.get(RestClient.RestClientType.CRM_V4);
        Call<ResponseBody> call = api.doUpgrade(session.getToken(),
                session.getLanguage(),
                body);

        // BaseCallback receives a list holding status 400 in addition to this activity.
        CallHandler.enqueueSingletonCall(call, new BaseCallback<ResponseBody>(this, Collections.singletonList(400)) {

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success does not navigate by itself. It clears the promo code, records the
                // analytics events, then starts the login refresh whose listener callbacks
                // continue the flow.
                setPromoCode(null);
                AnalyticsManager.trackEvent(AppsFlyerUtils.UPGRADE_PAY_PAYVIAT_CLIENT);
                mocaTrackScreen("bd_screen_upgrade_viat_ok", UpgradeProcessDetailsActivity.this);
                updateUserInfoProcess();
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                TrackableActivity.tolog("ERROR LLAMADA UPGRADE VIAT A Throwable " + t);
                setPromoCode(null);
                // A transport failure ends the session with the message that the upgrade completed
                // but the refresh failed.
                Common_operations.closeSessionWithCustomMessage(UpgradeProcessDetailsActivity.this, getString(R.string.upgrade_completed_with_refresh_error));
            }
            @Override
            public void informError(int responseCode, String errorMessage) {
                super.informError(responseCode, errorMessage);
                TrackableActivity.tolog("ERROR LLAMADA UPGRADE VIAT B code" +
                        ""+responseCode +" content"+ errorMessage);
                // An error response also ends the session, showing the text
                // Common_operations.concatenateJsonStrings builds from the error content.
                Common_operations.closeSessionWithCustomMessage(
                        UpgradeProcessDetailsActivity.this,
                        Common_operations.concatenateJsonStrings(errorMessage));
            }
        });
    }

    @Override
    public void onItemEditButtonClick(LinkableListItem item) {
        Bundle extras = new Bundle();
        Gson gson = new Gson();

        TrackableActivity.tolog(new StringBuilder(" EDICION CLICK  ").append(item.getTitle()).toString());
        extras.putString(CLIENT_KEY, gson.toJson(client));
        extras.putString(ADDRESS_KEY, gson.toJson(address));
        TrackableActivity.tolog(" EDICION CLICK adress ? "+address);
        item.getTitle().contains("Dirección");

    }

    @Override
    public void cancelledCall(Call call) {
        // Loading ends only when no tracked call is active and no login refresh is running. The
        // listener is then detached, so later calls no longer update loading through it.
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            callHandler.removeCallHandlerListener(this);

            setLoadingViews(false);
        }
    }

    @Override
    public void finishedCall(Call call) {
        // Same condition as cancelledCall, so a completed and a cancelled last call end loading in
        // the same way.
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            callHandler.removeCallHandlerListener(this);
            setLoadingViews(false);
        }
    }

    @Override
    public void startedCall(Call call) {
        // Any call started through callHandler turns loading on, which also disables the purchase
        // button.
        setLoadingViews(true);
    }

    /**
     * The placeholder progress bar is attached over backImageView once and reused while loading.
     * It is removed and nulled when loading ends. Either way the button state is recomputed.
     */
    private void setLoadingViews(boolean enabled) {
        isLoading = enabled;

        if (enabled) {
            if (progressBar == null) {
                progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }

        updatePurchaseButtonStatus();
    }

    /**
     * Runs after the post-upgrade login refresh succeeds, so cache.getClient() reflects the
     * refreshed data. Groupings are checked first, then the user is sent on.
     */
    @Override
    public void notifyLoginCompletedSucessfully() {
        UpgradeProcessDetailsActivity.this.getString(R.string.bip_pay_register_finish_main_message_text);
        StringBuilder messageBuilder = new StringBuilder();
        if (!wasPayColective) {
            messageBuilder.append(UpgradeProcessDetailsActivity.this.getString(R.string.bip_pay_register_finish_secondary_message_text));
        }
        // For premium or collective clients, the upgrade message is joined to any previous text
        // with a blank line between them.
        if (Client.isPremiumClientOrColective(cache.getClient())) {
            if (messageBuilder.length() != 0) {
                messageBuilder.append("\n\n");
            }
            messageBuilder.append(UpgradeProcessDetailsActivity.this.getString(R.string.upgrade_register_finish_secondary_message_text));
            if (cache.getClient()!=null && cache.getClient().getTipoAgrupacion()!=null ) {

                String tipoAgrupacion = cache.getClient().getTipoAgrupacion();
                // Only the PAY grouping fires the PAY upgrade event and the welcome screen
                // tracking.
                if (tipoAgrupacion != null && tipoAgrupacion.contentEquals("PAY")) {
                    TrackableActivity.tolog(" EVENTO UPGRADE PAY");
                    AnalyticsManager.trackEvent(AppsFlyerUtils.UPGRADE_PAY_CLIENT);
                    TrackableActivity trackableactivity = this;
                    trackableactivity.mocaTrackScreen("bd_screen_bienvenida_pay", trackableactivity);

                }
            }
            else { TrackableActivity.tolog(new StringBuilder(" EVENTO UPGRADE PAY fail").append(cache.getClient()).toString()); }
        }
        // DORA or LITE clients, as detected in onCreate, go to PIN configuration; all others go to
        // the finish screen.
        if (this.isdora ){
            startPinActivity();
       }else{
        launchFinishActivity();
         }

    }
    public void startPinActivity(){

        Bundle extras = new Bundle();
        // The pinMethodKey value "pinMethodAddupgrade" tells the PIN screen that it was opened
        // from this upgrade flow.
        extras.putString("pinMethodKey", "pinMethodAddupgrade");

        NavigationHandler.startActivityAnimated(this,
                BipPayPinConfigurationActivity.class,
                extras,
                false,
                true, 0);
        TrackableActivity.tolog(" PIN AACTIVITY FROM RESSUMEN UPGRADE");
    }

    private void launchFinishActivity() {
        // Opens the finish screen with the main and online subtitle texts, MenuActivity as the
        // next destination and the inherited hasBipPayEnabled flag.
        BipPayRegisterFinishActivity.startUpgradeFinishActivity(
                UpgradeProcessDetailsActivity.this,
                getResources().getString(R.string.bip_pay_register_finish_main_message_text),
                getResources().getString(R.string.bip_pay_register_finish_subtitle_online_message_text),
                MenuActivity.class,
                hasBipPayEnabled,
                true);
    }

    @Override
    public void notifyCurrentProccess(String process) {

    }

    @Override
    public void notifyLoginCompletedWithError(String message) {
        // A failed refresh after the upgrade ends the session with the same
        // completed-with-refresh-error message used when the upgrade call fails.
        Common_operations.closeSessionWithCustomMessage(UpgradeProcessDetailsActivity.this, getString(R.string.upgrade_completed_with_refresh_error));
    }

    /**
     * Overload for the promo-code path. The promotion from the extras stays the model, but the row
     * shows the parser's title, a three-line description (annual info, device cost, shipping cost)
     * and the parser's amount string. Without a parser, the row returns to placeholders.
     */
    private void updatePromotionSectionAndModel(final UpgradePromotion promotion, ParserPromotiontoUpgrade parserPromotiontoUpgrade) {
        this.promotion = promotion;

        TrackableActivity.tolog("updatePromotion upgrade promotion "+ promotion);
        if (adapter != null && promotionListItem != null && parserPromotiontoUpgrade != null) {
            promotionListItem.setPromo(parserPromotiontoUpgrade);
            promotionListItem.setSubtitle(parserPromotiontoUpgrade.getTitle());
            promotionListItem.setDescription(parserPromotiontoUpgrade.getInfoAnual()
                    + "\n" + parserPromotiontoUpgrade.getCosteDispositivo()
                    + "\n" + parserPromotiontoUpgrade.getGastosEnvio());

            getString(R.string.no_content_mark_text);

            String mainPrice = parserPromotiontoUpgrade.getAmount();

            promotionListItem.setMainValue(mainPrice);
        } else {
            promotionListItem.setSubtitle(getString(R.string.loading_dots));
            promotionListItem.setDescription(null);
            promotionListItem.setMainValue(null);
        }
        updateRecyclerViewItem(promotionListItem);
    }

    /**
     * This lookup is not registered with callHandler, so it does not toggle the loading views. Its
     * only effect on the button is through iscomplete.
     */
    public void doGetpromotionFronmCode(String promotionCode) {
        new StringBuilder(" promotional code  ").append(promotionCode).toString();
        CrmAPI api = RestClient.get(RestClient.RestClientType.CRM);
        Call<ServiceResponse<String>> call = api.getPromocionesCodigoPromocional(session.getToken()
                , promotionCode, 1, session.getLanguage());

        call.enqueue(new CustomCodePromoCallback<ServiceResponse<String>>(this, 0) {
            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable e) {
                // A failed lookup is only logged. iscomplete stays false, so the purchase button
                // stays disabled.
                TrackableActivity.tolog(new StringBuilder("callback fail call").append(e.getLocalizedMessage()).toString());
            }

            @Override
            public void success(Call<ServiceResponse<String>> call,
                                Response<ServiceResponse<String>> response) {
                // The lookup counts only when the body is present, isHayError() is false and isSuccessful()
                // is true. On any other outcome, or on a JSONException, iscomplete stays false.
                if (response.body() != null && !response.body().isHayError()) {
                    if (response.isSuccessful()) {
                        try {
                            // The response's respuesta field is itself a JSON string; it is parsed
                            // into a JSONObject and handed to the parser together with the base
                            // context.
                            JSONObject  newProm = new JSONObject(response.body().getRespuesta());
                            parserPromotiontoUpgrade = new ParserPromotiontoUpgrade( newProm,getBaseContext());
                            if (parserPromotiontoUpgrade!=null) {
                                iscomplete=true;
                                updatePromotionSectionAndModel(promotion,parserPromotiontoUpgrade);
                            }
                            TrackableActivity.tolog("callback response ok " + newProm);
                        } catch (JSONException e) {
                            TrackableActivity.tolog(new StringBuilder("callback response ko").append(e.getMessage()).toString());
                            Crashlytics.logException(e);
                            e.getMessage();
                        }
                    }

                }
            }
        });
    }

}
