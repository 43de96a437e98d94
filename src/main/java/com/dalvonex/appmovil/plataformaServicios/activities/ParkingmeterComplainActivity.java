/*
 * Screen where the user types a parking meter complaint id, fetches that complaint from the ORA
 * service and shows it in an embedded details fragment, then can send an update request for it
 * that leads to a confirmation screen. The search result is stored through updateComplain, and
 * both the details view and the cancel button read that shared state. The cancel button first runs
 * validateClientPayment against the cached client, and only then sends the update for the stored
 * id. setLoadingViews and updateDetailsSectionVisibility keep the progress bar, buttons, keyboard
 * and details section consistent around each request.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.ComplainDetailsFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplainBSM;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity built on BaseActivity, which supplies session, cache, backImageView, the toolbar and
 * bottom menu helpers and screen tracking.
 */
public class ParkingmeterComplainActivity extends BaseActivity {

    private TextView complainHeaderTextView;
    private EditText complainEditText;
    private Button complainSearchButton;
    private TextView complainDetailsHeaderTextView;
    private ComplainDetailsFragment complainDetailsFragment;
    private Button complainCancelButton;
    private ProgressBar progressBar;

    /**
     * Set together only by updateComplain after a successful search. The id stays null until then,
     * so the cancel button does nothing before a complaint has been loaded.
     */
    private ComplainBSM complain = null;
    private String complainId = null;

    // -------- OVERRIDE ACTIVITY METHODS --------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkingmeter_complain);

        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_COMPLAIN_DETAILS);
        mocaTrackScreen("bd_screen_resumen_denuncia", this);

        // Marks this screen under the home option of the shared menu.
        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.ParkingmeterComplainActivity));
        complainHeaderTextView = (TextView) findViewById(R.id.complain_header_textView);
        complainEditText = (EditText) findViewById(R.id.complain_editText);
        complainSearchButton = (Button) findViewById(R.id.complain_search_button);
        complainSearchButton.setOnClickListener(view -> onSearchComplainButtonClick());
        complainDetailsHeaderTextView = (TextView) findViewById(R.id.complain_details_header_textView);
        complainDetailsFragment = (ComplainDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.complain_details_fragment);
        complainCancelButton = (Button) findViewById(R.id.cancel_complain_button);
        // Payment checks run before the request. A failing check shows its own dialog and sends
        // nothing.
        complainCancelButton.setOnClickListener(view -> {
            if (validateClientPayment()) {
                doUpdateComplainCommunication(complainId);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Initial state: no progress bar, search enabled, cancel disabled because no complaint is
        // loaded yet, and the details section hidden.
        setLoadingViews(false);
        updateDetailsSectionVisibility(false);
    }

    // -------- PRIVATE METHODS --------

    private void updateComplain(String complainId, ComplainBSM complain) {
        this.complainId = complainId;
        this.complain = complain;
        updateViews();
    }

    private void updateViews() {
        if (complainDetailsFragment != null) {
            complainDetailsFragment.setContent(complain);
        }
    }

    /**
     * When the flag is true, search is always enabled, but cancel is enabled only if a complaint
     * is loaded and reports itself cancellable. When the flag is false, both buttons are disabled.
     */
    public void setButtonsEnabled(boolean isLoading) {
        if (complainSearchButton != null) {
            complainSearchButton.setEnabled(isLoading);
        }
        if (complainCancelButton != null) {
            // Example: with the flag true and a loaded complaint whose getCancellable returns
            // false, search is enabled and cancel stays disabled.
            boolean isCancellable = isLoading ? (complain != null && complain.getCancellable()) : false;
            complainCancelButton.setEnabled(isCancellable);
        }
    }

    private void setLoadingViews(boolean isLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // Buttons are enabled exactly when not loading, and the keyboard is hidden in both cases.
        setButtonsEnabled(!isLoading);
        setKeyboardVisibility(false);
    }

    private void setKeyboardVisibility(boolean visibility) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide from, so nothing happens.
        if (imm != null && getCurrentFocus() != null) {
            if (visibility) {
                imm.showSoftInput(complainEditText, 0);
            } else {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Hiding also hides the cancel button, so an id from an older search cannot be acted on while
     * a new search runs.
     */
    private void updateDetailsSectionVisibility(boolean visibility) {
        complainDetailsHeaderTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        complainCancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            // The complaint is stored before this call on a successful search, so the cancel state
            // reflects the new result.
            setButtonsEnabled(true);
        }
        if (complainDetailsFragment != null) {
            complainDetailsFragment.setVisibility(visibility);
        }
    }

    private void showErrorDialog(String message) {
        // Single-button dialog whose confirm only closes it. Confirm is the only button set.
        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                this.dismiss();
            }

            @Override
            public void onCancelClick() {
            }
        };
        dialog.setMessages(message, getString(R.string.accept), null);
        dialog.show();
    }

    private void startComplainPaidActivity() {
        Bundle options = new Bundle();
        // Result code 0 and the complaint texts drive what the finish screen displays.
        options.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0);
        options.putString(PurchaseFinishPaymentActivity.TITLE_TEXT_KEY, getString(R.string.complain_finish_title_text));
        options.putString(PurchaseFinishPaymentActivity.DESCRIPTION_TEXT_KEY, getString(R.string.complain_finish_subtitle_text));
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_COMPLAIN_PAY_OK);
        mocaTrackScreen("bd_screen_pago_denuncia_ok",this);
        NavigationHandler.startActivityAnimated(this, PurchaseFinishPaymentActivity.class, options, true);
    }

    // -------- SERVICE CALLS --------

    private void doGetComplainCommunication(String complainId) {
        // A null or empty id sends no request and leaves the screen as it is.
        if (complainId == null || complainId.isEmpty()) {
            return;
        }
        setLoadingViews(true);
        // Hides earlier details while the request is in flight.
        updateDetailsSectionVisibility(false);
        OraAPI getComplain = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<ComplainBSM> getComplainCall = getComplain.getComplain(session.getToken(), session.getLanguage(), complainId);
        getComplainCall.enqueue(new BaseCallback<ComplainBSM>(this) {
            @Override
            public void success(Call<ComplainBSM> call, Response<ComplainBSM> response) {
                setLoadingViews(false);
                // Error responses stop here with the screen already unlocked and the details still
                // hidden. BaseCallback is passed this activity and may report them itself.
                if (response.errorBody() != null || !response.isSuccessful()) {
                    return;
                }
                // A response without a body is treated as an unknown id.
                if (response.body() != null) {
                    updateComplain(complainId, response.body());
                    updateDetailsSectionVisibility(true);
                } else {
                    showErrorDialog(getString(R.string.complain_not_found_error_text));
                }
            }

            @Override
            public void fail(Call<ComplainBSM> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the update for the given id, usually the one from the last successful search. The
     * whole screen is locked while the request runs.
     */
    public void doUpdateComplainCommunication(String complainId) {
        if (complainId == null) {
            return;
        }
        setButtonsEnabled(false);
        changeBottomMenuVisibility(false);
        // Placeholder progress bar attached over backImageView. It is removed on success and in
        // informError.
        final ProgressBar progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);

        OraAPI updateComplain = (OraAPI) RestClient.get(RestClient.RestClientType.ORA);
        Call<ComplainBSM> updateComplainCall = updateComplain.updateComplain(session.getToken(), session.getLanguage(), complainId);
        // Sent through CallHandler.enqueueSingletonCall with a callback that receives a list
        // holding 503, which is the status handled in informError below.
        CallHandler.enqueueSingletonCall(updateComplainCall, new BaseCallback<ComplainBSM>(this,
                Collections.singletonList(503)) {
            @Override
            public void success(Call<ComplainBSM> call, Response<ComplainBSM> response) {
                if (response.errorBody() != null || !response.isSuccessful()) {
                    return;
                }
                Common_operations.removePlaceHolderProgressBar(progressBar);
                setButtonsEnabled(true);
                changeBottomMenuVisibility(true);
                startComplainPaidActivity();
            }

            @Override
            public void fail(Call<ComplainBSM> call, Throwable t) {
            }

            @Override
            public void informError(int errorResponse, String original) {
                // Any error reported here (503, or a 400) unlocks the screen. On 503 the complain is
                // reloaded after the error dialog, so the details and the cancel button reflect its
                // current state.
                Common_operations.removePlaceHolderProgressBar(progressBar);
                setButtonsEnabled(true);
                changeBottomMenuVisibility(true);
                // Only 503 gets a message here. Other reported errors just unlock the screen.
                if (errorResponse == 503) {
                    showErrorDialog(getString(R.string.update_complain_unavailable_error));
                    // Reloads with the same id this update was sent for, which resets the loading
                    // views and hides the details until the new response arrives.
                    doGetComplainCommunication(complainId);
                }
            }
        });
    }

    // -------- TRACKING --------

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ParkingmeterComplainActivity_trackingName);
    }

    // -------- ON CLICK METHODS --------

    private void onSearchComplainButtonClick() {
        if (complainEditText != null) {
            // The typed text is passed as is. Empty text is ignored by doGetComplainCommunication.
            doGetComplainCommunication(complainEditText.getText().toString());
        }
    }

    // -------- PAY ERROR --------

    public boolean validateClientPayment() {
        // A missing client or missing payment method leads to the payment methods dialog.
        if (cache.getClient() == null || cache.getClient().getMedioPago() == null) {
            showErrorDialog(true);
            return false;
        }
        // Reached only with a client and a payment method. A client flagged unpaid leads to the
        // unpaid dialog instead.
        if (cache.getClient() == null || cache.getClient().getImpagado()) {
            showErrorDialog(false);
            return false;
        }
        return true;
    }

    /**
     * Overload of the message dialog whose confirm also navigates: true goes to
     * MyPaymentMethodsActivity, false goes to MenuActivity.
     */
    private void showErrorDialog(boolean isNotPaymenteMethod) {
        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                this.dismiss();
                // Opens the payment methods screen with request code 1234 so the user can add a
                // method and come back.
                if (isNotPaymenteMethod) {
                    NavigationHandler.startActivityAnimated(ParkingmeterComplainActivity.this,
                            MyPaymentMethodsActivity.class, null, false, true, 1234);
                } else {
                    NavigationHandler.startActivityAnimated(ParkingmeterComplainActivity.this,
                            MenuActivity.class, true);
                }
            }

            @Override
            public void onCancelClick() {

            }
        };

        if (isNotPaymenteMethod) {
            dialog.setMessages(getString(R.string.bip_pay_no_payment_method_error_message),
                    getString(R.string.accept), null);
        } else {
            dialog.setMessages(getString(R.string.unpaid_user_error_message),
                    getString(R.string.accept), null);
        }
        dialog.show();
    }
}
