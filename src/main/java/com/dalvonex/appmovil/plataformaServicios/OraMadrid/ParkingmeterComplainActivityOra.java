/*
 * Lets the user look up a parking complaint by the id typed into a text box, shows it in an
 * embedded details fragment, and asks the ORA API to cancel it. A search click calls
 * doGetComplainCommunication, which on success stores the complaint and its id in fields, fills
 * the fragment and reveals the details section. A cancel click first runs validateClientPayment,
 * then doUpdateComplainCommunication sends the stored id and opens the finish screen on success,
 * or refetches the complaint after a 503 or 400. Around each request setLoadingViews toggles the
 * spinner and buttons and hides the keyboard.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.fragments.OraMadComplainDetailsFragment;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ComplainMad;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFinishPaymentActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.OraAPI;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses session, cache, tolog, mocaTrackScreen, selectedMenuOption and changeBottomMenuVisibility,
 * none declared here, so they come from BaseActivity.
 */
public class ParkingmeterComplainActivityOra extends BaseActivity {

    private TextView complainHeaderTextView;
    private EditText complainEditText;
    private Button complainSearchButton;
    private TextView complainDetailsHeaderTextView;
    private OraMadComplainDetailsFragment complainDetailsFragment;
    private Button complainCancelButton;
    private ProgressBar progressBar;

    /**
     * Last complaint returned by a lookup; null until one succeeds, and it decides whether the
     * cancel button can be enabled.
     */
    private ComplainMad complain;
    /**
     * Id of the complaint currently shown, set together with complain, so later typing in the box
     * does not change which complaint is cancelled.
     */
    private String complainId = null;

    //region Activity life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parkingmeter_oramad_complain);

        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_PARKINGMETER_COMPLAIN_DETAILS);
        mocaTrackScreen("bd_screen_resumen_denuncia",this);

        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle( getString( R.string.ParkingmeterComplainActivity ) );

        complainHeaderTextView = findViewById( R.id.complain_header_textView );

        complainEditText = findViewById( R.id.complain_editText );
        // setFilters replaces any filters from the layout, so typing or pasting 12 characters
        // keeps only the first 10.
        int maxLength = 10;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter( maxLength );
        complainEditText.setFilters( fArray );

        complainSearchButton = findViewById( R.id.complain_search_button );
        complainSearchButton.setOnClickListener( view -> onSearchComplainButtonClick() );

        complainDetailsHeaderTextView = findViewById( R.id.complain_details_header_textView );

        FragmentManager fragmentManager = getSupportFragmentManager();
        complainDetailsFragment = (OraMadComplainDetailsFragment) fragmentManager.findFragmentById(R.id.complain_details_fragment);

        complainCancelButton = findViewById( R.id.cancel_complain_button );
        complainCancelButton.setOnClickListener( view ->{
            // Cancellation is only attempted when the cached client has a payment method and is
            // not unpaid; otherwise validateClientPayment shows its own dialog.
            if(validateClientPayment()){
                doUpdateComplainCommunication(complain);
            }

        } );

        progressBar = findViewById( R.id.progressBar );

        // Starts idle: spinner hidden, search enabled, and cancel disabled because no complaint is
        // loaded yet; the details section stays hidden until a lookup succeeds.
        setLoadingViews( false );
        updateDetailsSectionVisibility( false );
    }

    @Override
    public String getTrackableScreenName() {
        return getString( R.string.ParkingmeterComplainActivity_trackingName );
    }

    /**
     * Establece los enabled de los botones de la|s pantalla|s
     * @param enabled
     */
    public void setButtonsEnabled(boolean enabled) {
        // The null guards let this public method run before the buttons have been looked up.
        if(complainSearchButton!= null)
            complainSearchButton.setEnabled( enabled );
        // Cancel is enabled only when enabled is true, a complaint is loaded and it reports itself
        // cancelable; for example, once loading ends, a loaded complaint with getCancelable false
        // still leaves it disabled.
        if(complainCancelButton!= null)
            complainCancelButton.setEnabled( enabled && complain != null && complain.getCancelable() );
    }


    //endregion

    //region Actions

    private void onSearchComplainButtonClick() {
        // Without the text box there is no id to search for, so the click is ignored.
        if( complainEditText == null )
            return;

        // This local shadows the field; the field is only set once a complaint is found.
        String complainId = complainEditText.getText().toString();
        doGetComplainCommunication( complainId );
    }

    //endregion

    //region Communications

    private void doGetComplainCommunication(String complainId) {
        tolog( "DENUNCIAS CLICK ");
        // Disables both buttons while the request runs, so a second search or cancel cannot start
        // until a callback re-enables them.
        setLoadingViews( true );
        // Saved in the field once a complaint is found, because the cancel request and the refetch
        // after a 503 or 400 reuse the shown complaint's id, not the current text in the box.
        OraAPI apiService = RestClient.get( RestClient.RestClientType.ORA );
        // The request carries the session token and language along with the raw, unvalidated text
        // of the box, which may be empty.
        Call<ComplainMad> call = apiService.getComplainMad( session.getToken(),session.getLanguage(),complainId);
        call.enqueue( new Callback<ComplainMad>() {
            @Override
            public void onFailure(Call<ComplainMad> call, Throwable t) {
                tolog( "fail llamada START " + t.getLocalizedMessage());
                // A network failure only ends the loading state; any previously shown complaint
                // and its id remain in place.
                setLoadingViews( false );

            }

            @Override
            public void onResponse(Call<ComplainMad> call, Response<ComplainMad> response) {
                tolog( "response llamada DENUNCIA is ok  " + response.isSuccessful() );
                tolog( "response llamada DENUNCIA" + response.raw().code() );
                tolog( "response llamada DENUNCIA " + response.toString() );
                tolog( "response llamada DENUNCIA msg" + response.raw().message() );

                setLoadingViews( false );
                // Only a successful response with a body updates the screen; a successful empty
                // body shows the not-found dialog instead.
                if(response.errorBody()==null && response.isSuccessful()) {
                    if(response.body() != null) {
                        tolog( "response llamada DENUNCIA BODY" + response.body() );
                        ComplainMad complainMad = response.body();
                        if(complainMad != null) {
                            complain = complainMad;
                            // complainId here is the method parameter captured by the callback, so
                            // the field receives the id that was actually searched for.
                            ParkingmeterComplainActivityOra.this.complainId = complainId;
                            tolog( "response llamada DENUNCIA complainmad" + complain.getMatricula());
                            updateViews();
                            // Showing the section also re-runs setButtonsEnabled, which enables
                            // cancel according to the new complaint's cancelable flag.
                            updateDetailsSectionVisibility( true );
                        }
                    }else{
                        showErrorDialog( getString( R.string.complain_not_found_error_text_mad ) );
                    }

                }
                // An error body is read and logged only; no dialog is shown and the details
                // section keeps whatever it showed before.
                if(response.errorBody()!=null){
                    String errorBody;
                    try {
                        errorBody = response.errorBody().string();
                        tolog( "response llamada DENUNCIA error body " +  errorBody );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } );
    }

    /**
     * The argument is only null-checked and inspected for its cancellation code; the request
     * itself identifies the complaint by the stored complainId field.
     */
    private void doUpdateComplainCommunication(ComplainMad complain){
        if(complain == null){
            return;
        }
        setButtonsEnabled( false );
        // The bottom menu is hidden for the duration of the request and shown again in both
        // callbacks.
        changeBottomMenuVisibility( false );
        setLoadingViews( true );


        tolog( "DENUNCIAS ANULACION CLICK " + this.complainId );
        String anulationCode = null;
        if(complain.getCodigoAnulacion() != null) {
            tolog( "DENUNCIAS ANULACION size  " + complain.getCodigoAnulacion().size() );
            tolog( "DENUNCIAS ANULACION code object  " + complain.getCodigoAnulacion().toString() );
            // The second entry is taken only when the list has exactly two; a list of one or three
            // entries leaves anulationCode null.
            if(complain.getCodigoAnulacion().size() == 2) {
                anulationCode = complain.getCodigoAnulacion().get( 1 );
            }
        }

        tolog( "DENUNCIAS ANULACION CODE ANULACION " + anulationCode );
        OraAPI apiService = RestClient.get( RestClient.RestClientType.ORA );
        Call<Object> call = apiService.updateComplainMad( session.getToken(),session.getLanguage(),this.complainId);
        call.enqueue( new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                tolog("fail llamada DENUNCIA " + t.getLocalizedMessage());
                // Ending the loading state re-enables the buttons, so the user can retry the
                // cancellation.
                setLoadingViews(false);
                changeBottomMenuVisibility( true );
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                tolog( "response llamada DENUNCIA CALL RESPONSE  " );
                changeBottomMenuVisibility( true );
                tolog( "response llamada DENUNCIA is ok  " + response.isSuccessful() );
                tolog( "response llamada DENUNCIA" + response.raw().code() );
                tolog( "response llamada DENUNCIA " + response.toString() );
                tolog( "response llamada DENUNCIA msg" + response.raw().message() );

                setLoadingViews(false);

                // Only a 2xx other than 204 without an error body counts as success; a 204 reaches
                // the last branch, which only logs.
                if(response.errorBody() == null && response.isSuccessful() && response.raw().code() != 204) {

                    tolog( "response llamada DENUNCIA  BODY" + response.body() );

                    Common_operations.removePlaceHolderProgressBar( progressBar );
                    setButtonsEnabled( true );
                    changeBottomMenuVisibility( true );
                    startComplainPaidActivity();
                }else if (response.errorBody()!=null) {

                    // The error body can be read only once, so it is kept here and used as the
                    // dialog text for a 400.
                    String errorBody = null;
                    try {
                        errorBody = response.errorBody().string();
                        tolog( "response llamada DENUNCIA error body " +  errorBody );
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // On 503 a generic unavailable message is shown and the complaint is fetched
                    // again, using the field complainId since this method has no local of that
                    // name.
                    if (response.raw().code() == 503) {
                        Common_operations.removePlaceHolderProgressBar(ParkingmeterComplainActivityOra.this.progressBar);
                        setButtonsEnabled( true );
                        showErrorDialog( getString( R.string.update_complain_unavailable_error ) );
                        doGetComplainCommunication( complainId );
                    }
                    // On 400 the server's own error text is shown and the complaint is refetched,
                    // so the cancel button follows the server's current cancelable flag; other
                    // error codes are only logged.
                    if(response.raw().code() == 400 ){
                        Common_operations.removePlaceHolderProgressBar( progressBar );
                        setButtonsEnabled( true );
                        showErrorDialog( errorBody );
                        doGetComplainCommunication( complainId );
                    }

                }else {
                    tolog("response llamada DENUNCIA ERROR NULL"+ response.toString() );
                    tolog("response llamada DENUNCIA ERROR NULL"+ response.raw().receivedResponseAtMillis());
                }
            }
        } );
    }

    //endregion

    //region View

    private void setKeyboardVisibility(boolean visible) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
        // Nothing happens when no view has focus; hiding uses the focused view's window token,
        // while showing always targets the complaint text box.
        if( inputMethodManager != null && getCurrentFocus() != null ) {
            if( visible )
                inputMethodManager.showSoftInput( complainEditText, 0 );
            else {
                inputMethodManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
            }
        }
    }

    private void setLoadingViews(boolean loadingVisibility) {
        if( progressBar != null )
            progressBar.setVisibility( loadingVisibility ? View.VISIBLE : View.GONE );
        // Buttons are enabled whenever loading ends, subject to the cancel rules in
        // setButtonsEnabled, and the keyboard is hidden both when loading starts and when it ends.
        setButtonsEnabled( !loadingVisibility );

        setKeyboardVisibility( false );
    }

    private void updateDetailsSectionVisibility(boolean visibility) {
        // The header and cancel button are used without null checks, so the layout must contain
        // both; only the fragment is guarded.
        complainDetailsHeaderTextView.setVisibility( visibility ? View.VISIBLE : View.GONE );
        complainCancelButton.setVisibility( visibility ? View.VISIBLE : View.GONE );
        if( visibility )
            setButtonsEnabled( true );

        if( complainDetailsFragment != null ) {
            complainDetailsFragment.setVisibility( visibility );
        }
    }

    private void updateViews() {
        if( complainDetailsFragment != null ) {
            complainDetailsFragment.setContent( complain );
        }
    }

    //endregion

    //region Alerts

    private void showErrorDialog(String errorMessage) {
        // Confirm only dismisses the dialog and cancel does nothing, so the user stays on this
        // screen.
        NotificationDialog alertDialog = new NotificationDialog( this ) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }
            @Override
            public void onCancelClick() {
            }
        };
        alertDialog.setMessages( errorMessage, getString( R.string.accept ), null );
        alertDialog.show();
    }

    private void startComplainPaidActivity(){
        Bundle bundle = new Bundle();
        // The finish screen receives a result code of 0 plus title and description strings for a
        // completed complaint.
        bundle.putInt( PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0 );
        bundle.putString( PurchaseFinishPaymentActivity.TITLE_TEXT_KEY, getString( R.string.complain_finish_title_text ));
        bundle.putString( PurchaseFinishPaymentActivity.DESCRIPTION_TEXT_KEY, getString( R.string.complain_finish_subtitle_text ));

        AnalyticsManager.trackEvent( AnalyticsManager.EVENT_PARKINGMETER_COMPLAIN_PAY_OK );
        mocaTrackScreen("bd_screen_pago_denuncia_ok",this);
        NavigationHandler.startActivityAnimated(this, PurchaseFinishPaymentActivity.class, bundle, true );
    }
    //endregion

    public boolean validateClientPayment() {
        // The missing payment method is checked first, so a client with no payment method who is
        // also unpaid gets the add-payment message.
        if(cache.getClient() == null || cache.getClient().getMedioPago() == null) {
            showErrorDialog(true);
            return false;
        }else if(cache.getClient() == null || cache.getClient().getImpagado()) {
            showErrorDialog(false);
            return false;
        }
        return true;
    }

    /**
     * Muestra mensaje de error.
     * @param  mRedirectToAddPaymentFlow controla si se redirecciona a la pantalla de añadir o
     *                                   cambiar medio de pago
     */
    private void showErrorDialog(boolean mRedirectToAddPaymentFlow) {
        // Copied to a final local because the anonymous dialog below reads it when the user
        // confirms.
        final boolean redirectToAddPaymentFlow = mRedirectToAddPaymentFlow;
        String alertMessage = null;

        NotificationDialog alertDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                // The same flag picks both the message and where confirm navigates: the
                // payment-methods screen to add or change a method, or the main menu for an unpaid
                // client.
                if( redirectToAddPaymentFlow ) {
                    NavigationHandler.startActivityAnimated(ParkingmeterComplainActivityOra.this,
                                                            MyPaymentMethodsActivity.class,
                                                            null,
                                                            false, true,
                                                            1234);
                } else {
                    // El usuario estaba impagado asi que se vuelve a la pantalla principal
                    NavigationHandler.startActivityAnimated(ParkingmeterComplainActivityOra.this, MenuActivity.class, true);
                }
            }

            @Override
            public void onCancelClick() {
                // No default action
            }
        };

        // The message is chosen after the dialog is built but before setMessages, which is the
        // only place it is applied.
        if( redirectToAddPaymentFlow ) {
            alertMessage = getString(R.string.bip_pay_no_payment_method_error_message);
        } else {
            alertMessage = getString(R.string.unpaid_user_error_message);
        }

        alertDialog.setMessages( alertMessage,
                                 getString(R.string.accept),
                                 null );

        alertDialog.show();
    }
}
