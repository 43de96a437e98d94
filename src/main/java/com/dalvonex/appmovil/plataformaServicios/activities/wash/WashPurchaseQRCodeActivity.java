/*
 * Shows the ticket id of a wash purchase as text and as a QR code, with the window brightness
 * raised to full while the screen is in front. The purchase arrives as a JSON intent extra, and a
 * second extra only changes the header title. Leaving the screen depends on the purchase's POI
 * flag: one kind queries the server for a pending purchase, and the server's answer decides
 * between the completion-with-rating screen and normal back navigation. Any other kind returns to
 * the menu. The isLoading flag, set while that query is running, blocks further back presses.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ProcessCompletedWithRatingActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import androidmads.library.qrgenearator.QRGEncoder;

import retrofit2.Call;
import retrofit2.Response;

public class WashPurchaseQRCodeActivity extends BaseActivity {

    /**
     * PURCHASE_WASH carries the purchase as JSON. The mere presence of PURCHASE_WASH_HANNA,
     * whatever its value, selects the alternate header title.
     */
    public final static String PURCHASE_WASH = "purchaseWash";
    public final static String PURCHASE_WASH_HANNA = "purchaseWashHanna";

    /**
     * Side length passed to the QR encoder for the generated bitmap.
     */
    private static final int QR_CODE_SIZE = 512;

    private final Gson gson = new Gson();
    private TextView panTextView;
    private ImageView closeImageView;
    private ImageView qrCodeImageView;
    private ProgressBar progressBar;
    private PurchaseWash purchaseWash;
    /**
     * isLoading is true while the pending-purchase request is in flight, and onBackPressed ignores
     * presses during that time.
     */
    private boolean isLoading;
    private TextView txQrTitle;
    private String textQrtitle;
    /**
     * Holds the window brightness saved in onResume so that onPause can write it back.
     */
    private float brightness;

    /**
     * A missing intent or missing extras falls back to an empty Bundle, which leaves purchaseWash
     * null and selects the default title.
     */
    private void getExtrasInfo(Intent intent) {
        Bundle args = (intent != null && intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        if(args.containsKey(PURCHASE_WASH_HANNA)) {
            tolog(" HannaWashPurchase " );
            textQrtitle = getResources().getString(R.string.wash_purchase_qr_code_header_title_hanna);

        } else {
            textQrtitle = getResources().getString(R.string.wash_purchase_qr_code_header_title);
        }
        if(args.containsKey(PURCHASE_WASH)) {
            String purchaseWashString = args.getString(PURCHASE_WASH, "");
            purchaseWash = gson.fromJson(purchaseWashString, PurchaseWash.class);
        } else {
            purchaseWash = null;
        }
    }

    /**
     * Besides showing or removing the progress bar anchored at the close icon, this method keeps
     * isLoading in step with it; the bar is created only once per loading phase.
     */
    private void setLoadingViews(boolean loading) {
        isLoading = loading;
        if(loading) {
            if(progressBar == null) {
                progressBar = Common_operations.attachPlaceHolderProgressBar(closeImageView, R.color.agua_marina, 52, 10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }

    private void startWashPurchaseFinishActivit() {
        ProcessCompletedWithRatingActivity.startWashPurchaseCompleted(this,purchaseWash);
    }


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseQRCodeActivity_trackingName);
    }

    /**
     * While a request is loading, back presses are ignored. If the POI flag contains that marker,
     * the pending-purchase query runs before leaving; otherwise the menu screen opens with true
     * passed to the navigation helper. The close icon also routes here.
     */
    @Override
    public void onBackPressed() {
        if (!isLoading) {
            if(purchaseWash.getPoi().getIdFlag().contains("IST")) {
                tolog("purchaseWash.getPoi().getIdFlag() "+ purchaseWash.getPoi().getIdFlag());
                setLoadingViews(true);
                doGetPendingPurchaseCommunication();
            }else {
                tolog("purchaseWash.getPoi().getIdFlag() "+ purchaseWash.getPoi().getIdFlag());
                NavigationHandler.startActivityAnimated(this, MenuActivity.class, true);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_purchase_qr_code);

        selectedMenuOption = MenuOptions.PROFILE;
        setToolbarTitle(getString(R.string.WashPurchaseQRCodeActivity));

        // The back arrow is hidden, so the close icon and the system back button are the only
        // exits, and both go through onBackPressed.
        if(backImageView != null) {
            backImageView.setVisibility(View.GONE);
        }

        closeImageView = findViewById(R.id.close_imageView);
        closeImageView.setOnClickListener(view -> onBackPressed());

        // purchaseWash must be read before the flag is logged on the next line and before
        // updateViews uses it.
        getExtrasInfo(getIntent());
        tolog("purchaseWash.getPoi().getIdFlag() "+ purchaseWash.getPoi().getIdFlag());

        qrCodeImageView = findViewById(R.id.qr_code_imageView);
        panTextView = findViewById(R.id.pan_textView);
        txQrTitle = findViewById(R.id.header_title_textView);

        updateViews();
    }

    @Override
    public void onPause() {
        getWindow().getAttributes().screenBrightness = brightness;
        super.onPause();
    }

    /**
     * Saves the current window brightness and then writes 1.0f, the maximum screenBrightness
     * value, into the window attributes.
     */
    @Override
    public void onResume() {
        super.onResume();
        brightness = getWindow().getAttributes().screenBrightness;
        getWindow().getAttributes().screenBrightness = 1.0f;
    }

    /**
     * Encodes the given text as a 512-pixel QR bitmap; if a WriterException occurs, the image view
     * keeps its previous content.
     */
    public void updateQRCodeImageView(String pin) {
        try {
            QRGEncoder QRcodeEncoder = new QRGEncoder(pin, null, "TEXT_TYPE", QR_CODE_SIZE);
            Bitmap bitmap = QRcodeEncoder.encodeAsBitmap();
            qrCodeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.getMessage();
        }
    }

    /**
     * Views are filled only when the ticket id is present and non-empty; that same id is shown as
     * text and encoded in the QR code.
     */
    public void updateViews() {
        if (purchaseWash != null && purchaseWash.getTicketId() != null && !purchaseWash.getTicketId().isEmpty()) {
            ViewUtils.setTextViewText(txQrTitle, textQrtitle);
            ViewUtils.setTextViewText(panTextView, purchaseWash.getTicketId());
            updateQRCodeImageView(purchaseWash.getTicketId());
        }
    }

    /**
     * When the server answers successfully with a null body, the completion screen with rating
     * opens. When the body is non-null, the default back behaviour runs through
     * super.onBackPressed and bypasses this class's override. An unsuccessful response or a
     * failure only clears the loading state, so the user can press back again.
     */
    public void doGetPendingPurchaseCommunication() {
        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS_V3);
        Call<PurchaseWash> call = api.getPendingPurchaseWash(session.getToken(), session.getLanguage());
        call.enqueue(new BaseCallback<PurchaseWash>(this) {
            @Override
            public void success(Call<PurchaseWash> call, Response<PurchaseWash> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    if(response.body()==null){
                        startWashPurchaseFinishActivit();

                    }else {
                        WashPurchaseQRCodeActivity.super.onBackPressed();
                    }
                }
                // The loading state is cleared after every successful callback, whatever branch
                // ran above.
                setLoadingViews(false);
            }

            @Override
            public void fail(Call<PurchaseWash> call, Throwable exception) {
                setLoadingViews(false);
            }
        });
    }

}
