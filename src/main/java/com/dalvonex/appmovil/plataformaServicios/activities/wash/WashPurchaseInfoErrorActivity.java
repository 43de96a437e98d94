/*
 * Shows an error screen for a wash purchase, with header texts chosen from a numeric error code
 * and a JSON-serialized PurchaseWash, both read from the launching intent. From this screen the
 * user can retry starting the wash through MapsAPI, or change the vehicle by loading the CRM
 * vehicle list and picking one in PurchaseFilterActivity; the pick comes back through
 * onActivityResult and is sent to the server. A QR entry path is also offered when the purchase's
 * point of interest has a QR access type. The fields purchaseWash and errorCode drive updateViews,
 * and setLoadingViews calls updateViews each time a request ends, which restores the header texts.
 * onCreate reads the extras before the views are wired and refreshed.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFilterActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ItemDescriptionAndIconByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashPointEntranceType;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import app.ui.wash.WashPurchaseInfoErrorBackClickListener;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WashPurchaseInfoErrorActivity extends BaseActivity {

    /**
     * Intent extra keys: PURCHASE_WASH holds a PurchaseWash as a Gson JSON string, and ERROR_CODE
     * holds an int.
     */
    public static final String PURCHASE_WASH = "purchaseWash";
    public static final String ERROR_CODE = "errorCode";

    private final Gson gson = new Gson();

    private boolean isLoading;
    private SimpleTextDialog closeDialog;
    private PurchaseWash purchaseWash;

    private ImageView closeImageView;
    private ProgressBar progressBar;
    private ItemDescriptionAndIconByD changeVehicleItem;
    private ItemDescriptionAndIconByD activateWithQrItem;

    private TextView headerTitleTextView;
    private TextView headerDescriptionTextView;
    private Button headerActionButton;

    /**
     * Stays 0 when no code is passed, which makes updateViews use its generic default texts.
     */
    private int errorCode;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseInfoErrorActivity_trackingName);
    }

    /**
     * RESULT_OK is handled as a possible vehicle pick from PurchaseFilterActivity. RESULT_CANCELED
     * clears the vehicle loading state that onChangeVehicleItemClick leaves on when it navigates
     * away. Any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            processWashActivityResult(data);
        } else if (resultCode == RESULT_CANCELED){
            setVehicleLoadingViews(false);
        }
    }

    /**
     * Does not call super, so the back key only opens the exit confirmation. Leaving happens
     * through that dialog's confirm button, and the key does nothing while the dialog is already
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (closeDialog != null && !closeDialog.isShowing()) {
            closeDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_purchase_info_error);
        selectedMenuOption = MenuOptions.PROFILE;
        this.setToolbarTitle(getString(R.string.WashPurchaseUseStepsOCRActivity));
        // Hides the inherited back arrow, leaving the close icon as the toolbar exit.
        if (backImageView != null) {
            backImageView.setVisibility(View.GONE);
        }
        closeImageView = findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(new WashPurchaseInfoErrorBackClickListener(this));

        progressBar = findViewById(R.id.progressBar);

        getExtrasInfo(getIntent());

        changeVehicleItem = findViewById(R.id.change_vehicle_item);
        activateWithQrItem = findViewById(R.id.activate_with_qr_item);
        headerTitleTextView = findViewById(R.id.header_title_textView);
        headerDescriptionTextView = findViewById(R.id.header_description_textView);

        headerActionButton = findViewById(R.id.header_action_button);
        headerActionButton.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View view) {
                doStartPurchaseWash();
            }
        });
        changeVehicleItem.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                onChangeVehicleItemClick();
            }
        });
        activateWithQrItem.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                startWashPurchaseQRUseStepsActivity();
            }
        });
        // The QR item is shown only when purchaseWash, its point of interest and a "QR" access
        // type are all present. startWashPurchaseQRUseStepsActivity reads that access type without
        // re-checking it.
        if (purchaseWash != null && purchaseWash.getPoi() != null && purchaseWash.getPoi().getAccessType("QR") != null) {
            activateWithQrItem.setVisibility(View.VISIBLE);
        } else {
            activateWithQrItem.setVisibility(View.GONE);
        }

        // The close dialog must exist before the user can press back, and updateViews needs the
        // header views found above.
        setupCloseDialog();
        updateViews();
    }

    /**
     * Returns early without a purchase, leaving the layout's own texts. Codes 470, 471 and 472 get
     * dedicated title and description strings, and 472 also opens the dialog that leads to
     * MenuActivity. Any other code, including the default 0, gets the generic error strings. For
     * example, errorCode 471 sets title_471 and description_471, then refreshes the vehicle
     * subtitle. Because setLoadingViews(false) calls this method, a stored 472 shows its dialog
     * again after each request.
     */
    public void updateViews() {
        if (purchaseWash == null) return;

        switch (errorCode) {
            case 470:
                ViewUtils.setTextViewText(headerTitleTextView, getString(R.string.wash_purchase_info_error_header_title_470));
                ViewUtils.setTextViewText(headerDescriptionTextView, getString(R.string.wash_purchase_info_error_header_description_470));
                break;
            case 471:
                ViewUtils.setTextViewText(headerTitleTextView, getString(R.string.wash_purchase_info_error_header_title_471));
                ViewUtils.setTextViewText(headerDescriptionTextView, getString(R.string.wash_purchase_info_error_header_description_471));
                break;
            case 472:
                ViewUtils.setTextViewText(headerTitleTextView, getString(R.string.wash_purchase_info_error_header_title_472));
                ViewUtils.setTextViewText(headerDescriptionTextView, getString(R.string.wash_purchase_info_error_header_description_472));
                closeActivityWithoutNotification(R.string.wash_purchase_info_error_header_description_472);
                break;
            default:
                ViewUtils.setTextViewText(headerTitleTextView, getString(R.string.error_message_generic_title));
                ViewUtils.setTextViewText(headerDescriptionTextView, getString(R.string.error_message_1));
                break;
        }

        updateVehicleItemViews();
    }

    /**
     * Shows a NotificationDialog with the given message and a back label. Confirming navigates to
     * MenuActivity, and the cancel handler does nothing.
     */
    private void closeActivityWithoutNotification(int notificationTextId) {
        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                NavigationHandler.startActivityAnimated(WashPurchaseInfoErrorActivity.this, MenuActivity.class, true);
            }

            @Override
            public void onCancelClick() {

            }
        };
        dialog.setMessages(
                notificationTextId,
                R.string.back,
                null
        );
        dialog.show();
    }

    /**
     * Switches the header to the "starting wash" texts and disables the controls while the request
     * runs. The callback receives the ServiceCodes error list, and codes reported through
     * informError are handled separately from success and fail. Every branch first calls
     * setLoadingViews(false), which redraws with the old errorCode before any new code is applied.
     */
    private void doStartPurchaseWash() {
        setLoadingViews(true);
        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        mapsAPI.startPurchaseWash(session.getToken(), session.getLanguage())
                .enqueue(new BaseCallback<ResponseBody>(this, ServiceCodes.getErrorsList()) {
                    @Override
                    public void success(Call<ResponseBody> apiCall, Response<ResponseBody> response) {
                        setLoadingViews(false);
                        // Only a plain HTTP 200 with no error body starts the washing process. Any
                        // other response that reaches success shows the "wash not active" dialog.
                        if (response.errorBody() == null && response.isSuccessful() && response.raw().code() == 200) {
                            startWashingProcessActivity();
                        } else {
                            closeActivityWithoutNotification(R.string.wash_purchase_error_not_active_wash);
                        }
                    }

                    @Override
                    public void fail(Call<ResponseBody> apiCall, Throwable t) {
                        setLoadingViews(false);
                        closeActivityWithoutNotification(R.string.error_message_generic_title);
                    }

                    @Override
                    public void informError(int code, String msg) {
                        setLoadingViews(false);
                        // 472 leads to the menu dialog. Any other reported code, for example 470,
                        // is stored and redrawn as the new header.
                        if (472 == code) {
                            closeActivityWithoutNotification(R.string.wash_purchase_info_error_header_description_472);
                        } else {
                            updateErrorCode(code);
                        }
                    }
                });
    }

    /**
     * Sends the chosen vehicle id to the server. The local purchase is updated only after the
     * server accepts it, so a failure leaves the previous vehicle in place.
     */
    private void doUpdateWashVehicleCommunication(final Vehicle vehicle) {
        setVehicleLoadingViews(true);
        MapsAPI mapsAPI = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        mapsAPI.modifyPurchaseWashVehicle(session.getToken(), session.getLanguage(), vehicle.getId())
                .enqueue(new BaseCallback<ResponseBody>(this) {
                    @Override
                    public void success(Call<ResponseBody> apiCall, Response<ResponseBody> response) {
                        // Ending the load calls updateViews, which shows the old vehicle first.
                        // The updateVehicleItemViews call below, after setVehicle, then shows the
                        // new one.
                        setVehicleLoadingViews(false);
                        if (response.errorBody() == null && response.isSuccessful() && purchaseWash != null) {
                            purchaseWash.setVehicle(vehicle);
                            updateVehicleItemViews();
                        }
                    }

                    @Override
                    public void fail(Call<ResponseBody> apiCall, Throwable t) {
                        setVehicleLoadingViews(false);
                    }
                });
    }

    /**
     * A missing intent or missing extras are treated as an empty bundle. Both fields are reset
     * first, so absent keys give a null purchase and error code 0, and Gson returns null for the
     * empty-string default.
     */
    private void getExtrasInfo(Intent intent) {
        Bundle bundle;
        if (intent != null && intent.getExtras() != null) {
            bundle = intent.getExtras();
        } else {
            bundle = new Bundle();
        }
        purchaseWash = null;
        errorCode = 0;
        if (bundle.containsKey(PURCHASE_WASH)) {
            String json = bundle.getString(PURCHASE_WASH, "");
            purchaseWash = gson.fromJson(json, PurchaseWash.class);
        }
        if (bundle.containsKey(ERROR_CODE)) {
            errorCode = bundle.getInt(ERROR_CODE, 0);
        }
    }

    /**
     * Fetches the user's vehicles, caches them, and opens PurchaseFilterActivity with the list and
     * the current vehicle as JSON. On success the vehicle loading state is not cleared here;
     * onActivityResult clears it when the user returns. On failure the loading state is cleared
     * and a close-activity dialog is shown.
     */
    private void onChangeVehicleItemClick() {
        setVehicleLoadingViews(true);
        CrmAPIv2 crm = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        crm.getVehicles(session.getToken()).enqueue(new BaseCallback<List<Vehicle>>(this) {
            @Override
            public void success(Call<List<Vehicle>> apiCall, Response<List<Vehicle>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    cache.setVehicles(response.body());

                    Bundle bundle = new Bundle();
                    bundle.putString(PurchaseFilterActivity.SCREEN_TITLE, getString(R.string.WashPurchaseDetailsActivity));
                    bundle.putString(PurchaseFilterActivity.FILTER_TYPE, PurchaseFilterActivity.VEHICLE_FILTER_KEY);
                    bundle.putString(PurchaseFilterActivity.ITEMS_LIST, new Gson().toJson(response.body()));
                    if (purchaseWash.getVehicle() != null) {
                        bundle.putString(PurchaseFilterActivity.SELECTED_ITEM, new Gson().toJson(purchaseWash.getVehicle()));
                    }
                    NavigationHandler.startActivityAnimated(WashPurchaseInfoErrorActivity.this, PurchaseFilterActivity.class, bundle, false, true);

                } else {
                    setVehicleLoadingViews(false);
                    Common_operations.showCloseActivityDialog(WashPurchaseInfoErrorActivity.this, "No se ha podido recuperar el listado de vehículos");
                }
            }

            @Override
            public void fail(Call<List<Vehicle>> apiCall, Throwable t) {
                setVehicleLoadingViews(false);
                Common_operations.showCloseActivityDialog(WashPurchaseInfoErrorActivity.this, "No se ha podido recuperar el listado de vehículos");
            }
        });


    }

    /**
     * Acts only when the returned filter type matches VEHICLE_FILTER_KEY, ignoring case. A missing
     * SELECTED_ITEM, or JSON that parses to null, shows an informative update error instead of
     * calling the server.
     */
    private void processWashActivityResult(Intent data) {
        if (data == null || data.getExtras() == null) return;

        Bundle bundle = data.getExtras();
        String type = bundle.getString(PurchaseFilterActivity.FILTER_TYPE, null);

        if (PurchaseFilterActivity.VEHICLE_FILTER_KEY.equalsIgnoreCase(type)) {
            Vehicle vehicle = null;
            if (bundle.containsKey(PurchaseFilterActivity.SELECTED_ITEM)) {
                String json = bundle.getString(PurchaseFilterActivity.SELECTED_ITEM);
                vehicle = new Gson().fromJson(json, Vehicle.class);
            }

            if (vehicle != null) {
                doUpdateWashVehicleCommunication(vehicle);
            } else {
                Common_operations.showInformativeDialog(this, getString(R.string.wash_purchase_update_data_error));
            }
        }
    }

    /**
     * Header-level loading, used while starting the wash.
     */
    private void setLoadingViews(boolean isLoading) {
        setLoadingViews(isLoading, false);
    }

    /**
     * Vehicle-level loading, which only replaces the vehicle subtitle with a loading text.
     */
    private void setVehicleLoadingViews(boolean isLoading) {
        setLoadingViews(isLoading, true);
    }

    /**
     * When loading begins, only the texts for the chosen kind change. When it ends, everything is
     * redrawn through updateViews. All three controls are disabled together whichever kind is
     * loading, so a second request cannot start while one is pending.
     */
    private void setLoadingViews(boolean isLoading, boolean isVehicleLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            if (isVehicleLoading) {
                if (changeVehicleItem != null) {
                    changeVehicleItem.setSubtitle(getString(R.string.loading_information));
                }
            } else {
                ViewUtils.setTextViewText(headerTitleTextView, getString(R.string.wash_purchase_starting_wash_title_text));
                ViewUtils.setTextViewText(headerDescriptionTextView, getString(R.string.wash_purchase_trying_to_start_wash_description_text));
            }
        } else {
            updateViews();
        }
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        headerActionButton.setEnabled(!isLoading);
        changeVehicleItem.setEnabled(!isLoading);
        activateWithQrItem.setEnabled(!isLoading);
    }

    /**
     * Confirm calls BaseActivity's onBackPressed directly, bypassing this class's override that
     * only opens the dialog. Cancel just dismisses. The four strings are passed as title,
     * description, exit label and continue label.
     */
    private void setupCloseDialog() {
        closeDialog = new SimpleTextDialog(this, R.layout.wash_alert_dialog) {
            @Override
            public void onCancelClick() {
                dismiss();
            }

            @Override
            public void onConfirmClick() {
                WashPurchaseInfoErrorActivity.super.onBackPressed();
                dismiss();
            }
        };
        closeDialog.setMessages(
                R.string.wash_purchase_close_process_title_text,
                R.string.wash_purchase_close_process_description_text,
                R.string.exit,
                R.string.continue_text);
    }

    /**
     * Passes the purchase and its QR entrance type as JSON to the QR steps screen. This item is
     * only visible when both exist.
     */
    private void startWashPurchaseQRUseStepsActivity() {
        WashPointEntranceType type = purchaseWash.getPoi().getAccessType("QR");

        Bundle bundle = new Bundle();
        bundle.putString(WashPurchaseUseStepsInfoActivity.PURCHASE_WASH, gson.toJson(purchaseWash));
        bundle.putString(WashPurchaseUseStepsInfoActivity.SELECTED_ENTRANCE_TYPE, gson.toJson(type));
        NavigationHandler.startActivityAnimated(this, WashPurchaseUseStepsInfoActivity.class, bundle, true);
    }

    /**
     * Hands the current purchase, as JSON, to the washing process screen after a successful start.
     */
    private void startWashingProcessActivity() {
        Bundle bundle = new Bundle();
        bundle.putString(WashPurchaseWashingProcessActivity.PURCHASE_WASH, gson.toJson(purchaseWash));
        NavigationHandler.startActivityAnimated(this, WashPurchaseWashingProcessActivity.class, bundle, true);
    }

    /**
     * Stores a code reported by the server and redraws the header, so later redraws keep that
     * code.
     */
    private void updateErrorCode(int errorCode) {
        this.errorCode = errorCode;
        updateViews();
    }

    /**
     * Sets the subtitle to brand and model, adding " - " and the registration when it is
     * non-empty. For example, "Seat Ibiza" with "1234ABC" becomes "Seat Ibiza - 1234ABC". When
     * there is no vehicle, the subtitle is left as it was.
     */
    private void updateVehicleItemViews() {
        if (purchaseWash == null) return;

        if (changeVehicleItem != null && purchaseWash.getVehicle() != null) {
            Vehicle vehicle = purchaseWash.getVehicle();
            String vehicleText = vehicle.getBrandAndModel(this);
            if (vehicle.getRegistration() != null && !vehicle.getRegistration().isEmpty()) {
                vehicleText += " - " + vehicle.getRegistration();
            }
            changeVehicleItem.setSubtitle(vehicleText);
        }
    }
}
