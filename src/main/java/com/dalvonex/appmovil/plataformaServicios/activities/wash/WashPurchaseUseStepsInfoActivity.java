/*
 * Shows a numbered list of instructions for using a purchased wash, plus one action button whose
 * behavior depends on the id of the selected entrance type. onCreate first reads the intent extras
 * into purchaseWash, selectedEntranceType and hanawas. The close dialog, the button setup and
 * updateViews all read those fields afterwards, so getExtrasInfo must run first. "QR" and "HAN"
 * open the QR code screen, while "APP" asks the server to start the wash and opens the washing
 * process screen on success. Back and close both go through a confirmation dialog, and its confirm
 * button is the only path to the default back behavior.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.HannaWashPurchase;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashPointEntranceType;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class WashPurchaseUseStepsInfoActivity extends BaseActivity {

    /**
     * Extra key whose value is a PurchaseWash serialized to JSON with Gson; the same key is used
     * when handing the purchase on to the QR code, error and washing process screens.
     */
    public static final String PURCHASE_WASH = "purchaseWash";
    /**
     * Extra key for a WashPointEntranceType as JSON; when it is absent, the entrance type is taken
     * from the purchase's point of interest instead.
     */
    public static final String SELECTED_ENTRANCE_TYPE = "selectedEntranceType";
    /**
     * Extra key for a HannaWashPurchase stored as a Serializable, not as JSON like the other two
     * keys.
     */
    public static final String PURCHASE_WASH_HANNA = "purchaseWashHanna";
    private final Gson gson = new Gson();
    private PurchaseWash purchaseWash;
    /**
     * Stays null unless the PURCHASE_WASH_HANNA extra is present; when set, updateViews builds the
     * steps from it instead of from the entrance type.
     */
    private HannaWashPurchase hanawas;

    // UI
    private ProgressBar progressBar;
    private ImageView closeImageView;
    private ImageView issueInfoImageView;
    private TextView headerTitleTextView;
    private Button actionButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager recyclerViewLayoutManager;
    // Adapters
    private LinkableListAdapter recyclerViewAdapter;
    // Data
    private List<LinkableListItem> stepItems;
    /**
     * Its id decides how actionButton is configured in onCreate: "QR", "APP" and "HAN" each get
     * their own action, and any other value disables the button.
     */
    private WashPointEntranceType selectedEntranceType;
    private boolean isLoading;
    /**
     * Null until setupCloseDialog runs; onBackPressed does nothing while it is null.
     */
    private SimpleTextDialog closeDialog;

    /**
     * Asks the server to start the purchased wash. On success the washing process screen is opened.
     */
    private void doStartPurchaseWashCommunication() {
        // Disables actionButton so a second start request cannot be sent while one is running;
        // fail and informError turn loading off again, while success leaves it on as it navigates
        // away.
        setLoadingViews(true);

        // The request is built only from the session token and language; nothing about the
        // purchase is passed in the call.
        Call<ResponseBody> startPurchaseWashApiCall = ((MapsAPI) RestClient.get(RestClient.RestClientType.MAPS))
                .startPurchaseWash(session.getToken(), session.getLanguage());
        TrackableActivity.tolog(new StringBuilder().append(" doStartPurchaseWashCommunication() ")
                .append(startPurchaseWashApiCall.toString())
                .toString());
        startPurchaseWashApiCall.enqueue(new BaseCallback<ResponseBody>(this, ServiceCodes.getErrorsList()) {

            /**
             * Shows a dialog with the given message that returns to the menu when confirmed.
             */
            private void closeDialog(int messageId) {
                // onCancelClick is empty, so only confirming navigates to MenuActivity; the dialog
                // shows the given message id with R.string.back as the second resource.
                NotificationDialog dialog = new NotificationDialog(WashPurchaseUseStepsInfoActivity.this) {
                    @Override
                    public void onConfirmClick() {
                        NavigationHandler.startActivityAnimated(WashPurchaseUseStepsInfoActivity.this,
                                MenuActivity.class, true);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                };
                dialog.setMessages(Integer.valueOf(messageId), Integer.valueOf(R.string.back), null);
                dialog.show();
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable throwable) {
                setLoadingViews(false);

                // A failure with no usable response is shown with the generic error title and the
                // route back to the menu.
                closeDialog(R.string.error_message_generic_title);
            }

            @Override
            public void informError(int errorStatus, String errorMessage) {
                setLoadingViews(false);

                // Status 472 gets its own message and a dialog back to the menu; any other error
                // status is forwarded to WashPurchaseInfoErrorActivity together with the purchase.
                if (472 == errorStatus) {

                    closeDialog(R.string.wash_purchase_info_error_header_description_472);
                } else {
                    startWashPurchaseErrorActivity(errorStatus);
                }
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                TrackableActivity.tolog(new StringBuilder().append(" doStartPurchaseWashCommunication() ")
                        .append(response.toString())
                        .toString());
                TrackableActivity.tolog(" doStartPurchaseWashCommunication() " + response.raw().headers());
                TrackableActivity.tolog(" doStartPurchaseWashCommunication() " + response.raw());
                // All three checks must hold: no error body, a 2xx status, and exactly code 200.
                // For example, a 204 response passes isSuccessful but fails the code check, so it
                // is shown as a wash that is not active instead of opening the washing process
                // screen.
                if((response.errorBody() == null && response.isSuccessful())
                        && (response.raw().code() == 200 )){



                    startWashingProcessActivity();

                }
               else{
                   closeDialog(R.string.wash_purchase_error_not_active_wash);

                   }
                }
        });
    }

    /**
     * Does the needed steps to get information about the wash that will be performed. Also,
     * verifies if there is information about the selected <b>WashPoint</b> entrance type and
     * about a Hanna wash purchase.
     *
     * @param activityIntent Intent that starts the <b>WashPurchaseUseStepsInfoActivity</b>
     */
    private void getExtrasInfo(Intent activityIntent) {
        TrackableActivity.tolog(" getExtrasInfo ");

        Bundle extras;
        // A missing intent or missing extras is replaced by an empty Bundle, so every containsKey
        // check below is false: purchaseWash becomes null and the other two fields keep their
        // current values.
        if ((null != activityIntent) && (null != activityIntent.getExtras())) {
            extras = activityIntent.getExtras();
        } else {
            extras = new Bundle();
        }

        if (extras.containsKey(PURCHASE_WASH)) {
            purchaseWash = gson.fromJson(extras.getString(PURCHASE_WASH, ""), PurchaseWash.class);
        } else {
            purchaseWash = null;
        }
        TrackableActivity.tolog(new StringBuilder().append(" getExtrasInfo purchaseWash").append(purchaseWash).toString());

        // An explicit entrance type extra wins; otherwise the purchase's point of interest picks
        // one through chooseEntranceType, and with neither the field is left unchanged.
        if (extras.containsKey(SELECTED_ENTRANCE_TYPE)) {
            selectedEntranceType = gson.fromJson(extras.getString(SELECTED_ENTRANCE_TYPE, ""), WashPointEntranceType.class);
        } else if ((null != purchaseWash) && (null != purchaseWash.getPoi())) {
            selectedEntranceType = purchaseWash.getPoi().chooseEntranceType();
        }
        TrackableActivity.tolog(new StringBuilder().append(" getExtrasInfo selectedEntranceType").append(selectedEntranceType).toString());

        if (extras.containsKey(PURCHASE_WASH_HANNA)) {
            // Read with getSerializable rather than Gson, matching how
            // startWashPurchaseQRCodeActivity(HannaWashPurchase) writes it.
            hanawas = (HannaWashPurchase) extras.getSerializable(PURCHASE_WASH_HANNA);
            TrackableActivity.tolog(" HannaWashPurchase ");
        }

    }

    /**
     * Builds the list of steps from the descriptions of the info slides of the selected
     * <b>WashPoint</b> entrance type, one item per line.
     *
     * @param washPointSelected Reference with current selected <b>WashPoint</b> entrance type
     * @return List of <b>LinkableListItem</b> with the information of the steps.
     */
    private List<LinkableListItem> getWashEntranceSteps(WashPointEntranceType washPointSelected) {
        // Numbering runs across all slides because each number is the current list size plus one,
        // not the index within the slide. For example, slides "Park\nPay" and "Wash" give items 1
        // "Park", 2 "Pay" and 3 "Wash".
        List<LinkableListItem> washSteps = new ArrayList<>();
        for (ScreenSlideInfo screenSlideInfo : washPointSelected.getInfoSteps()) {
            // Slides with a null description add no items. split drops trailing empty strings, so
            // "Park\n" gives one item, but a blank line in the middle still gives an empty item.
            if (null != screenSlideInfo.getDescription()) {
                for (String screenInfoStep : screenSlideInfo.getDescription().split("\n")) {
                    washSteps.add(new LinkableListItem(String.valueOf(washSteps.size() + 1), screenInfoStep, null));
                }
            }
        }

        return washSteps;
    }

    /**
     * Sets the loading state of the <b>Activity</b>. While a server request is running, the
     * <b>ProgressBar</b> is shown and the action button is disabled. Otherwise, the button is
     * enabled and the <b>ProgressBar</b> hidden.
     *
     * @param loading State of any server request process.
     */
    private void setLoadingViews(boolean loading) {
        // The progress bar is visible exactly when the button is disabled, so the two always show
        // opposite states.
        isLoading = loading;
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        actionButton.setEnabled(!loading);
    }

    private void setupCloseDialog() {
        // Back button dialog
        closeDialog = new SimpleTextDialog(this, R.layout.wash_alert_dialog) {

            @Override
            public void onConfirmClick() {
                // The activity's superclass onBackPressed is called because this class overrides
                // onBackPressed to only show this dialog.
                WashPurchaseUseStepsInfoActivity.super.onBackPressed();

                this.dismiss();
            }

            @Override
            public void onCancelClick() {
                this.dismiss();
            }
        };
        //aqui preguntamos si es IST o HAN y cambiar el mensaje del dialogo
        if (null != purchaseWash) {
            if (purchaseWash.getPoi().getIdFlag().contains("IST")) {
                closeDialog.setMessages(R.string.wash_purchase_close_process_title_text,
                        R.string.wash_purchase_close_process_description_text,
                        R.string.exit, R.string.continue_text);
            } else {
                closeDialog.setMessages(R.string.wash_purchase_close_hanna_process_title_text,
                        R.string.wash_purchase_close_hanna_process_description_text,
                        R.string.exit, R.string.continue_text);
            }

        }
    }

    /**
     * Starts the <b>WashPurchaseInfoErrorActivity</b> passing the current session details
     * (purchase wash reference and error status).
     *
     * @param statusCode Current status of error code.
     */
    private void startWashPurchaseErrorActivity(int statusCode) {
        Bundle extras = new Bundle();
        // The purchase is passed on as JSON under the same PURCHASE_WASH key, together with the
        // status code under the error screen's own key.
        extras.putString(PURCHASE_WASH, gson.toJson(purchaseWash));
        extras.putInt(WashPurchaseInfoErrorActivity.ERROR_CODE, statusCode);

        NavigationHandler.startActivityAnimated(this, WashPurchaseInfoErrorActivity.class,
                extras, true);
    }

    /**
     * Starts the <b>WashPurchaseQRCodeActivity</b> passing the current session details
     * (purchase wash reference).
     */
    private void startWashPurchaseQRCodeActivity() {
        Bundle extras = new Bundle();
        extras.putString(PURCHASE_WASH, gson.toJson(purchaseWash));

        NavigationHandler.startActivityAnimated(this, WashPurchaseQRCodeActivity.class, extras, true);
    }

    /**
     * Starts the <b>WashPurchaseWashingProcessActivity</b> passing the current session details
     * (purchase wash reference).
     */
    private void startWashingProcessActivity() {
        Bundle extras = new Bundle();
        extras.putString(PURCHASE_WASH, gson.toJson(purchaseWash));

        NavigationHandler.startActivityAnimated(this, WashPurchaseWashingProcessActivity.class, extras, true);
    }

    /**
     * Fills the list of steps from the selected entrance type or, if present, from the Hanna wash
     * purchase, and sets up the header and the list.
     */
    public void updateViews() {
        // The Hanna purchase takes precedence: the entrance type's slides are used only when
        // hanawas is null, and with neither the list stays empty. Steps are appended to stepItems,
        // so calling updateViews a second time would list them twice.
        if ((null != selectedEntranceType) && hanawas == null) {
            stepItems.addAll(getWashEntranceSteps(selectedEntranceType));
        } else if ((null != hanawas)) {
            stepItems.addAll(getWashEntranceSteps(hanawas));
        }

        headerTitleTextView.setText(R.string.wash_purchase_use_steps_info_header_text);

        // The adapter is given the same stepItems list that was just filled.
        recyclerViewAdapter = new LinkableListAdapter(this,
                R.layout.wash_purchase_steps_info_item, stepItems);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseUseStepsInfoActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen by itself. It only shows the close dialog, and does nothing
        // if the dialog is already showing or was never created.
        if ((null != closeDialog) && (!closeDialog.isShowing())) {
            closeDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_purchase_use_steps_info);

        selectedMenuOption = MenuOptions.PROFILE;

        setToolbarTitle(getString(R.string.WashPurchaseUseStepsInfoActivity));

        // The back button is hidden; the close button is used instead
        if (null != backImageView) {
            backImageView.setVisibility(View.GONE);
        }
        // Close
        closeImageView = findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(view -> onBackPressed());

        progressBar = findViewById(R.id.progressBar);

        // Must run before setupCloseDialog, the switch and updateViews, which all read the fields
        // it sets.
        getExtrasInfo(getIntent());

        stepItems = new ArrayList<>();

        // Issue info
        issueInfoImageView = findViewById(R.id.issue_info_imageView);
        // Header
        headerTitleTextView = findViewById(R.id.header_title_textView);
        // Action button
        actionButton = findViewById(R.id.action_button);
        // RecyclerView
        recyclerView = findViewById(R.id.steps_recyclerView);

        setupCloseDialog();

        issueInfoImageView.setOnClickListener(view -> NavigationHandler.startActivityAnimated(this, ContactActivity.class, false));

        // A null id becomes "" because switching on a null String throws NullPointerException; ""
        // then falls to the default case, which disables the button.
        String washFlag = (null != selectedEntranceType) && (null != selectedEntranceType.getId()) ? selectedEntranceType.getId() : "";
        switch (washFlag) {
            case "QR": {
                actionButton.setEnabled(true);
                actionButton.setText(R.string.wash_purchase_use_steps_info_button_text_qr);
                actionButton.setOnClickListener(view -> startWashPurchaseQRCodeActivity());
                break;
            }
            case "APP": {
                actionButton.setEnabled(true);
                actionButton.setText(R.string.wash_purchase_use_steps_info_button_text_app);
                // Only the "APP" path talks to the server; the other cases navigate straight away.
                actionButton.setOnClickListener(view -> doStartPurchaseWashCommunication());
                break;
            }
            case "HAN": {
                actionButton.setEnabled(true);
                actionButton.setText(R.string.wash_purchase_use_steps_info_button_text_qr_han);
                // Unlike the "QR" case, this passes the Hanna purchase along with the JSON
                // purchase.
                actionButton.setOnClickListener(view -> startWashPurchaseQRCodeActivity(hanawas));
                break;
            }
            default:
                actionButton.setEnabled(false);
                actionButton.setText(R.string.use);
        }



        // Update views
        updateViews();
    }
    /**
     * Like startWashPurchaseQRCodeActivity(), but also puts the Hanna purchase under
     * PURCHASE_WASH_HANNA as a Serializable.
     */
    private void startWashPurchaseQRCodeActivity(HannaWashPurchase hanWash) {
        Bundle extras = new Bundle();
        extras.putString(PURCHASE_WASH, gson.toJson(purchaseWash));
        extras.putSerializable(PURCHASE_WASH_HANNA, hanWash);
        NavigationHandler.startActivityAnimated(this, WashPurchaseQRCodeActivity.class, extras, true);
    }

    /**
     * Builds steps from the Hanna purchase's instructions: they are concatenated with no separator
     * and then split on newlines, so item boundaries come only from newline characters inside the
     * texts. For example, ["Park\n", "Pay"] becomes "Park\nPay" and gives items 1 "Park" and 2
     * "Pay".
     */
    private Collection<? extends LinkableListItem> getWashEntranceSteps(HannaWashPurchase hannawas) {
        List<LinkableListItem> washSteps = new ArrayList<>();

        StringBuilder response =  new StringBuilder();

        for (int i = 0; i < hannawas.getInstrucciones().size(); i++) {
            response.append(hannawas.getInstrucciones().get(i));
            System.out.println("The value of i is: " + i);
        }

        for (String screenInfoStep : response.toString().split("\n")) {
            washSteps.add(new LinkableListItem(String.valueOf(washSteps.size() + 1), screenInfoStep, null));
        }
        return washSteps;
    }
}
