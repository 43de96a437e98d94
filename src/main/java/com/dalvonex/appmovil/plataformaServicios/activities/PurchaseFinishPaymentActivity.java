/*
 * Shows the outcome of a purchase and sends the user on to a follow-up screen when they leave.
 * onCreate reads the result code, texts, detail rows, service type and optional return screen from
 * extras, falling back to defaults. It then lets updateHeaderViews apply the texts and per-service
 * header before the success or failure layout adjusts them. For a parking-meter service, the
 * action button requests the receipt through the ORA API and opens it in PdfViewerActivity. Both
 * back and the close icon navigate to targetActivity, which is MenuActivity unless the extras name
 * another class.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseDetailsListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ParkingmeterBSM;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PurchaseFinishPaymentActivity extends BaseActivity {

    // Keys
    public static final String OPERATION_RESULT_KEY = "operationResult";
    public static final String TITLE_TEXT_KEY = "titleTextKey";
    public static final String DESCRIPTION_TEXT_KEY = "descriptionTextKey";
    public static final String RECYCLERVIEW_ITEMS_KEY = "recyclerViewItems";
    public static final String ACTIVITY_TARGET_KEY = "targetActivity";
    public static final String SERVICE_TYPE_KEY = "serviceTypeKey";
    public static final String SERVICE_TYPE_PARKINGMETER = "serviceTypeParkingmeter";
    public static final String SERVICE_TYPE_GENERIC = "serviceTypeGeneric";
    public static final String PURCHASE_OBJECT_KEY = "purchaseObject";

    // Operation result options
    public static final int OPERATION_RESULT_SUCCESS = 0;
    public static final int OPERATION_RESULT_SUCCESS_TIMEOUT = 1;
    public static final int OPERATION_RESULT_FAILURE = 2;

    // Views
    private RelativeLayout parkimeterimgdescuento;
    private ImageView headerImageView;
    private TextView headetTitleTextView;
    private TextView headerDescriptionTextView;
    private Button headerActionButton;
    private RecyclerView recyclerView;
    private ImageView closeImageView;

    // Data
    private int operationResultValue;
    private String title;
    private String description;
    /**
     * Filled from JSON parsed as PurchaseDetailsListItem objects, and null when the extra is
     * absent.
     */
    private List<LinkableListItem> recyclerViewItems;
    private String serviceType;
    /**
     * The screen opened on leaving, read from a Serializable Class extra.
     */
    private Class targetActivity;

    // Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepare the basic view and component references
        setContentView(R.layout.activity_purchase_finish_payment);
        // Set before the extras are read, so it stays in place when ACTIVITY_TARGET_KEY is
        // missing.
        targetActivity = MenuActivity.class;

        // Now, extract the information from the starting Intent (if any)
        if (getIntent() != null && getIntent().getExtras() != null) {

            // Use Bundle
            Bundle extras = getIntent().getExtras();

            // Store the operation result value
            operationResultValue = extras.getInt(OPERATION_RESULT_KEY, OPERATION_RESULT_FAILURE);

            // Store texts
            title = extras.getString(TITLE_TEXT_KEY, getString(R.string.purchase_finish_payment_main_message_text));
            description = extras.getString(DESCRIPTION_TEXT_KEY, getString(R.string.purchase_finish_payment_secondary_message_text));

            // Store service
            serviceType = extras.getString(SERVICE_TYPE_KEY, SERVICE_TYPE_GENERIC);

            // Parse items of RecyclerView
            Type type = new TypeToken<List<PurchaseDetailsListItem>>() {
            }.getType();
            // When RECYCLERVIEW_ITEMS_KEY is missing, getString gives null, Gson returns null, and
            // successScreen then hides the list.
            recyclerViewItems = new Gson().fromJson(extras.getString(RECYCLERVIEW_ITEMS_KEY), type);

            // Store other extra content
            if (getIntent().getExtras().containsKey(ACTIVITY_TARGET_KEY))
                targetActivity = (Class) extras.getSerializable(ACTIVITY_TARGET_KEY);

        } else {
            operationResultValue = OPERATION_RESULT_FAILURE;
            title = getString(R.string.purchase_finish_payment_main_message_text);
            description = getString(R.string.purchase_finish_payment_secondary_message_text);
            serviceType = SERVICE_TYPE_GENERIC;
        }
        // Screen tracking fires only for the parking-meter service type.
        if (serviceType != null && serviceType.contentEquals(SERVICE_TYPE_PARKINGMETER)) {
            TrackableActivity.tolog("PurchaseFinishPaymentActivity serviceType " + serviceType);
            mocaTrackScreen("bd_screen_stop_bsm_ok", this);
        }
        // Obtain other view references
        parkimeterimgdescuento = (RelativeLayout) findViewById(R.id.parquimetros_img_comision);
        headerImageView = (ImageView) findViewById(R.id.header_icon);
        headetTitleTextView = (TextView) findViewById(R.id.main_message_textView);
        headerDescriptionTextView = (TextView) findViewById(R.id.secondary_message_textView);
        headerActionButton = (Button) findViewById(R.id.action_button);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        // The close icon goes through onBackPressed, so it opens the same target screen as the
        // back button.
        closeImageView.setOnClickListener(view -> onBackPressed());
        // Update texts of the content
        updateHeaderViews();

        // Prepare the screen content
        switch (operationResultValue) {
            // Runs after updateHeaderViews, so failureScreen overrides the icon and title and
            // hides the description. In a parking-meter failure, the action button and discount
            // image set earlier stay visible.
            case OPERATION_RESULT_SUCCESS:
                successScreen();
                break;

            case OPERATION_RESULT_SUCCESS_TIMEOUT:
                successScreen();
                break;

            case OPERATION_RESULT_FAILURE:
                failureScreen();
                break;

            default:
                failureScreen();
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it starts targetActivity instead of only closing this screen.
        NavigationHandler.startActivityAnimated(this, targetActivity, true);
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PurchaseFinishPaymentActivity_trackingName);
    }

    private void successScreen() {

        // Fill the RecyclerView if there are elements for it
        if (recyclerViewItems != null && !recyclerViewItems.isEmpty()) {
            PurchaseDetailsListAdapter adapter = new PurchaseDetailsListAdapter(this, R.layout.purchase_details_list_item, recyclerViewItems);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }

    private void failureScreen() {
        headerImageView.setImageResource(R.drawable.bip_pay_big_warning_icon);
        headetTitleTextView.setText(R.string.bip_pay_finish_payment_main_message_failure_text);
        // The description is hidden on failure even when a DESCRIPTION_TEXT_KEY extra supplied
        // one.
        headerDescriptionTextView.setVisibility(View.GONE);
    }

    private void updateHeaderViews() {

        // Update title and description
        if (title != null && headetTitleTextView != null)
            headetTitleTextView.setText(title);
        if (description != null && headerDescriptionTextView != null)
            headerDescriptionTextView.setText(description);

        // Update specific content per service
        switch (serviceType) {
            // Any service type other than these two matches neither case, so the header keeps only
            // the title and description texts.
            case SERVICE_TYPE_PARKINGMETER:
                updateHeaderViewsForParkingmeter();
                break;

            case SERVICE_TYPE_GENERIC:
                updateHeaderViewsForDefault();
                break;

        }

    }

    private void updateHeaderViewsForParkingmeter() {

        // Ajustar la descripción del descriptionTextView
        if (headerDescriptionTextView != null) {
            // Replaces any description from the extras with the savings text and shows the
            // discount image.
            headerDescriptionTextView.setText(R.string.parquimeter_ahorro_text);
            parkimeterimgdescuento.setVisibility(View.VISIBLE);
        }

        // Mostrar y configurar el botón secundario
        if (headerActionButton != null) {
            headerActionButton.setVisibility(View.VISIBLE);
            headerActionButton.setOnClickListener(new SlowClickListener() {
                @Override
                public void onSlowClick(View view) {
                    // The button leads straight to the receipt for the purchase passed in the
                    // extras.
                    openPurchaseTicket();
                }
            });
        }
    }

    private void updateHeaderViewsForDefault() {

        // Ajustar la descripción del descriptionTextView
        if (headerDescriptionTextView != null) {
            // Shows the description explicitly and hides the action button.
            headerDescriptionTextView.setVisibility(View.VISIBLE);
        }

        // Ocultar el botón secundario
        if (headerActionButton != null) {
            headerActionButton.setVisibility(View.GONE);
        }


    }

    private void openPurchaseTicket() {

        // Obtain required information for calling the API
        SessionData sessionData = SessionData.getInstance(this);
        // Stays null unless the launching Intent carried PURCHASE_OBJECT_KEY. In that case no
        // saving path is computed and the API call receives a null object.
        ParkingmeterBSM parkingmeterBSM = null;

        // Extract the passed object (for Parkingmeter case)
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(PURCHASE_OBJECT_KEY)) {
            parkingmeterBSM = new Gson().fromJson(getIntent().getExtras().getString(PURCHASE_OBJECT_KEY, null), ParkingmeterBSM.class);
        }

        // Call the API
        OraAPI api = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);

        // Open the PDF View activity with the obtained call
        String savingPath = null;
        if (parkingmeterBSM != null)
            savingPath = PdfViewerActivity.getParkingmeterSavingPath(parkingmeterBSM.getId());
        // The receipt request built with the session token and language is handed to
        // PdfViewerActivity.openCall together with the saving path.
        PdfViewerActivity.openCall(this,
                api.getParkingmeterReceipt(sessionData.getToken(), sessionData.getLanguage(), parkingmeterBSM),
                savingPath);

    }
}
