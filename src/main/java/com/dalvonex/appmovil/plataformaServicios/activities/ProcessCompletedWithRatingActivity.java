/*
 * Shows the parent's completion screen with an added star-rating section tied to one operation.
 * The parent's onCreate calls the overridden setCustomValuesFromExtras, setContentView and
 * updateViews in that order, so the ids are read, the rating views are found and the section is
 * hidden before this class's onCreate goes on. When an operation id arrived, the saved rating is
 * fetched and decides whether the bar is shown and whether it can be edited. A user rating above
 * zero is then posted. The requests share movementRating, and isLoading blocks back navigation
 * while a request is pending.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.ServiceCodes;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MovementRating;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ProcessCompletedWithRatingActivity extends ProcessCompletedActivity{

    /**
     * Extra key for the store id sent along with a new rating.
     */
    public static final String STORE_ID_KEY = "storeIdKey";

    /**
     * Extra key for the operation id; without it no rating is fetched and the section stays
     * hidden.
     */
    public static final String OPERATION_ID_KEY = "operationIdKey";

    private String storeId;

    private String operationId;

    private ViewGroup ratingLayout;

    private AppCompatRatingBar ratingBar;

    private ProgressBar progressBar;

    /**
     * Rating last fetched or sent; updateRatingSection reads its value when showing the bar, so it
     * must be set before the section is shown.
     */
    private MovementRating movementRating;

    /**
     * True from the start of a request until its callback ends it; onBackPressed, and so the close
     * icon, does nothing while it is set.
     */
    private boolean isLoading;

    {
        // Runs after the parent's field initializer, so the parent's onCreate inflates the layout
        // with the rating section instead of the parent's default.
        rootLayoutId = R.layout.activity_process_completed_with_rating;
        movementRating = null;
        isLoading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Checked after super.onCreate, which has already read operationId from the extras.
        if(this.operationId != null){

            doGetMovementsRatingCommunication();
        }
        else{

            updateRatingSection(false, false);
        }
    }

    @Override
    public void setCustomValuesFromExtras(Bundle extras) {
        // The parent fills the shared fields first; the two ids below stay null when absent or
        // when there are no extras.
        super.setCustomValuesFromExtras(extras);

        if(extras != null){

            storeId = extras.getString(STORE_ID_KEY, null);
            operationId = extras.getString(OPERATION_ID_KEY, null);

        }else{

            storeId = null;
            operationId = null;
        }

    }

    @Override
    public void updateViews() {
        super.updateViews();
        // Hides and disables the rating section until a fetch decides otherwise; ratingBar is
        // already found because the parent calls setContentView before updateViews.
        updateRatingSection(false, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ratingLayout = (ViewGroup) findViewById(R.id.rating_layout);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.rating_ratingBar);
        ratingBar.setOnRatingBarChangeListener((RatingBar ratingBar, float rating, boolean fromUser) -> {

            // Only user changes post a rating: setRating in updateRatingSection reports fromUser
            // as false, and a zero rating sends nothing.
            if(fromUser && rating > 0){

                doCreateMovementsRatingCommunication();
            }

        });

    }

    private void doCreateMovementsRatingCommunication(){

        MapsAPI service = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        // Built from the operation and store ids, the chosen stars and the current time formatted
        // with MovementRating.inDateFormat, with the third argument left null.
        movementRating = new MovementRating(operationId, ratingBar.getRating(), null, MovementRating.inDateFormat.format(new Date()), storeId);
        setLoadingViews(true);
        service.saveMovementRating(session.getToken(), movementRating).enqueue(new BaseCallback<ResponseBody>(this) {

            // On failure or a reported error only the loading state ends, so the bar stays enabled
            // and the user can pick a rating again to retry.
            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {

                setLoadingViews(false);
            }

            @Override
            public void informError(int code, String errorMessage) {

                setLoadingViews(false);
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                setLoadingViews(false);

                if(response.errorBody() == null && response.isSuccessful()){

                    // Shows the sent value and disables the bar, so the operation is not rated a
                    // second time from this screen.
                    updateRatingSection(true, false);
                }

            }
        });
    }

    private void doGetMovementsRatingCommunication(){

        MapsAPI service = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        // Hidden while loading; if the token or the operation id is null nothing is requested and
        // the section stays hidden.
        updateRatingSection(false, false);

        if(session.getToken() != null && operationId != null){
            setLoadingViews(true);

            service.getMovementRating(session.getToken(), operationId).enqueue(new BaseCallback<MovementRating>(this, ServiceCodes.getErrorsList()) {

                @Override
                public void informError(int code, String errorMessage) {
                    setLoadingViews(false);
                    // Lets the base callback handle the error, built with the ServiceCodes error
                    // list, before the section is hidden again.
                    super.informError(code, errorMessage);
                    updateRatingSection(false, false);
                }

                @Override
                public void success(Call<MovementRating> call, Response<MovementRating> response) {
                    setLoadingViews(false);

                    if(response.errorBody() == null && response.isSuccessful()){
                        movementRating = response.body();

                        if(movementRating == null){
                            // An empty body becomes a default rating so the section can still be
                            // shown.
                            movementRating = new MovementRating();
                        }

                        // Texto de depuracion de la valoracion recibida; el resultado no se utiliza.
                        new StringBuilder("Datos de la valoraci\u00f3n del movimiento: ").append(movementRating).toString();
                        // The bar is editable only when the stored rating is zero: a fetched 4
                        // shows four stars read-only, while 0 shows an empty bar the user can
                        // fill.
                        updateRatingSection(true, movementRating.getRating() == 0 ? true : false);
                    }
                }

                @Override
                public void fail(Call<MovementRating> call, Throwable error) {
                    // A transport failure only ends loading; the section keeps the hidden state
                    // set before the request.
                    setLoadingViews(false);
                }
            });
        }
    }

    private void updateRatingSection(boolean withRating, boolean enableRating){
        // The enabled state is applied even when the section is hidden.
        ratingBar.setEnabled(enableRating);

        if(withRating){
            ratingBar.setRating((float) movementRating.getRating());
            ratingLayout.setVisibility(View.VISIBLE);
        }
        else{
            ratingLayout.setVisibility(View.GONE);
        }
    }

    private void setLoadingViews(boolean loading){

        isLoading = loading;

        if(loading){

            // Attaches a single placeholder progress bar over the close icon; the null check keeps
            // repeated calls from stacking bars.
            if(progressBar == null){

                progressBar = Common_operations.attachPlaceHolderProgressBar(closeImageView, R.color.agua_marina, 52, 10);
            }
        }
        else{

            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }

        if(confirmButton != null){
            // Disabled while loading so the user cannot leave for the target activity in the
            // middle of a request.
            confirmButton.setEnabled(!loading);
        }

    }

    @Override
    public String getTrackableScreenName() {return getString(R.string.ProcessCompletedWithRatingActivity_trackingName);}

    @Override
    public void onBackPressed() {
        // While loading, back is ignored; otherwise the parent either closes the screen or acts as
        // the confirm button, depending on withCloseImageView.
        if(!isLoading){
            super.onBackPressed();
        }
    }

    //region static methods

    public static void startWashPurchaseCompleted(Activity activity, PurchaseWash purchaseWash){

        Bundle extras = new Bundle();

        // Light content layout and white background with dark title, button and close icon; the
        // close icon is shown, so back closes the screen, and confirm leads to ExpensesActivity.
        extras.putInt(ProcessCompletedActivity.CONTENT_LAYOUT_ID_KEY, R.layout.fragment_slide_content_light);

        extras.putInt(ProcessCompletedActivity.BACKGROUND_RESOURCE_ID_KEY, R.drawable.background_white);

        extras.putInt(ProcessCompletedActivity.HEADER_IMAGE_ID_KEY, R.drawable.wash_purchase_clean_car_image);

        extras.putString(ProcessCompletedActivity.TITLE_TEXT_KEY, activity.getString(R.string.wash_purchase_completed_title));

        extras.putInt(ProcessCompletedActivity.TITLE_TEXT_COLOR_KEY, R.color.darkest_grey);

        extras.putString(ProcessCompletedActivity.DESCRIPTION_TEXT_KEY, activity.getString(R.string.wash_purchase_completed_description));

        extras.putString(ProcessCompletedActivity.BUTTON_TEXT_KEY, activity.getString(R.string.wash_purchase_completed_confirm_button_text));

        extras.putSerializable(ProcessCompletedActivity.BUTTON_STYLE_KEY, ButtonByD.Styles.COLOR_DARK_STYLE);

        extras.putBoolean(ProcessCompletedActivity.WITH_CLOSE_IMAGEVIEW_KEY, true);

        extras.putInt(ProcessCompletedActivity.CLOSE_IMAGEVIEW_COLOR_KEY, R.color.dark_grey);

        extras.putSerializable(ProcessCompletedActivity.TARGET_ACTIVITY_KEY, ExpensesActivity.class);

        // The ids are only sent when the purchase and its getPoi() are non-null; otherwise the
        // screen opens without a rating section.
        if(purchaseWash != null && purchaseWash.getPoi() != null){

            extras.putString(ProcessCompletedWithRatingActivity.OPERATION_ID_KEY, purchaseWash.getOperationId());
            extras.putString(ProcessCompletedWithRatingActivity.STORE_ID_KEY, purchaseWash.getPoi().getIdStore());
        }

        NavigationHandler.startActivityAnimated(activity, ProcessCompletedWithRatingActivity.class, extras, true);

    }

    //endregion
}
