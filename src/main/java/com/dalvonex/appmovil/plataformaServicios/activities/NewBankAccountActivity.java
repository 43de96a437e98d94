/*
 * Registers a 24-character bank account as an offline, default payment method through the CRM API.
 * Save becomes possible only at exactly 24 characters. On save the text is split into fields,
 * setIbanMethod fixes the type, offline service type and default flag, and
 * doCreatePaymentMethodCommunication posts it. A non-empty returned id is stored on the method and
 * on the cached client; startFinishActivity then opens the finish screen and returns the method as
 * JSON. Extras supply the personal flag, stateuser and haspaymethodOnline, and showBar with
 * barvisible stops repeat saves while a request runs.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.plataformaServicios.pay.data.ApiPayGestor;
import com.google.gson.Gson;

import app.listeners.NewBankAccountBackListener;

import java.net.HttpURLConnection;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class NewBankAccountActivity extends BaseActivity {

    /**
     * Result key under which the created payment method is returned as JSON.
     */
    public static final String PAYMENT_METHOD_KEY = "PaymentMethod";
    public static final String PAYMENT_METHOD_CARD_KEY = "cardKey";
    public static final String PAYMENT_METHOD_BANK_ACCOUNT_KEY = "bankAccountKey";
    public static final String PAYMENT_SERVICE_TYPE_OFFLINE_KEY = "paymentServiceTypeOfflineKey";

    public static final int REQUEST_CODE = 2;
    private TextView bankAccountTextView;
    private EditText bankAccountEditText;
    private TextView toolbarCancelTextView;
    private TextView toolbarSaveTextView;
    private boolean personalPayment;
    private Client client;

    private ProgressBar progressBar;
    private String paymentTypeKey;
    private String paymentMethodKey;
    /**
     * Static, so the value is shared by all instances and keeps the last value read when a later
     * launch omits the extra. It is passed on to the finish screen.
     */
    private static Integer stateuser;
    public  boolean haspaymethodOnline;
    /**
     * Mirrors the progress bar's visibility; while true the save click does nothing.
     */
    private boolean barvisible;

    /**
     * Assigned only after a non-personal offline method is created, just before
     * startFinishActivity serializes it.
     */
    private PaymentMethod resultPayment;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.NewBankAccountActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_bank_account);
        // The progress bar starts hidden, with barvisible false to match.
        progressBar=(ProgressBar)findViewById(R.id.pbar_cont);
        progressBar.setVisibility(View.GONE);
        barvisible=false;

        selectedMenuOption = MenuOptions.HOME;

        setToolbarTitle(getString(R.string.NewPaymentMethod));

        client = cache.getClient();

        if(getIntent()!=null && getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            new Gson();
            extras.containsKey(PAYMENT_METHOD_KEY);
            extras.containsKey("in");

            if (extras.containsKey(ApiPayGestor.IS_PERSONAL_TYPE_KEY)) {
                personalPayment = extras.getBoolean(ApiPayGestor.IS_PERSONAL_TYPE_KEY);
            }
            if (extras.containsKey(ApiPayGestor.PAYMENT_SERVICE_STATEUSER)) {
                NewBankAccountActivity.stateuser = extras.getInt(ApiPayGestor.PAYMENT_SERVICE_STATEUSER);
                tolog( new StringBuilder().append(" EXTRAS stateuser ").append(NewBankAccountActivity.stateuser).toString());
            };
            if (extras.containsKey(ApiPayGestor.PAYMENT_SERVICE_HASONLINE)) {
                haspaymethodOnline=  extras.getBoolean(ApiPayGestor.PAYMENT_SERVICE_HASONLINE);
                tolog( new StringBuilder().append(" EXTRAS stateuser ").append(NewBankAccountActivity.stateuser).toString());
            };
        }

        backImageView.setVisibility(View.INVISIBLE);
        toolbarCancelTextView = (TextView) findViewById(R.id.toolbar_cancel_textView);
        toolbarCancelTextView.setOnClickListener(new NewBankAccountBackListener(this));

        toolbarSaveTextView = (TextView) findViewById(R.id.toolbar_save_textView);
        // Save starts disabled; the TextWatcher below enables it once the text is exactly 24
        // characters.
        toolbarSaveTextView.setEnabled(false);
        toolbarSaveTextView.setOnClickListener(v -> {
            // Ignores taps while a request is pending, so only one create call runs at a time.
            if(barvisible) return;
            if(validateContent()) {
                // The field is locked during the request and unlocked again in success and in
                // informError.
                bankAccountEditText.setEnabled(false);
                bankAccountEditText.setError(null);
                PaymentMethod paymentMethod = createNewPaymentMethod();
                setIbanMethod(paymentMethod);
            }else{
                bankAccountEditText.setError(getString(R.string.invalid_iban_error_text));
            }
        });

        bankAccountTextView = (TextView) findViewById(R.id.bank_account_textView);
        bankAccountEditText = (EditText) findViewById(R.id.bank_account_editText);
        bankAccountEditText.setEnabled(true);
        bankAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 24 enables save; for example, 23 or 25 characters
                // disable it.
                toolbarSaveTextView.setEnabled(s.length() == 24);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private PaymentMethod createNewPaymentMethod(){
        PaymentMethod paymentMethod = new PaymentMethod();
        // The 24-character IBAN is split into country/check, bank, branch, control digits and account
        paymentMethod.setIban(bankAccountEditText.getText().toString().substring(0,4));
        paymentMethod.setAccount(bankAccountEditText.getText().toString().substring(14, 24));
        paymentMethod.setBank(bankAccountEditText.getText().toString().substring(4,8));
        paymentMethod.setBankBranch(bankAccountEditText.getText().toString().substring(8, 12));
        paymentMethod.setControlDigit(bankAccountEditText.getText().toString().substring(12, 14));
        paymentMethod.setType(PaymentMethod.BANK_ACCOUNT_ID);
        return paymentMethod;
    }

    /**
     * The client id is the client's key plus "-P" for personal payments, so key 123 becomes 123-P.
     * personalPayment also picks the endpoint. The progress bar is shown before the call is
     * queued.
     */
    private void doCreatePaymentMethodCommunication(final PaymentMethod pays, final String serviceType){
        tolog("CALL PAY METHOD serviceType " + serviceType);
        if(getClient() != null){
            pays.setClientId(getClient().getClaveUnica() + (personalPayment ? "-P" : ""));
        }
        pays.setServiceType(serviceType);
        CrmAPIv2 crmApiClient = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        final NewBankAccountActivity activity = this;
        showBar(true);

        Call<String> call = personalPayment ?
                crmApiClient.createPersonalPaymentMethod(session.getToken(), session.getLanguage(), pays) :
                crmApiClient.createPaymentMethod(session.getToken(), session.getLanguage(), pays);
        call.enqueue(new BaseCallback<String>(this, 0, Arrays.asList(HttpURLConnection.HTTP_BAD_REQUEST)) {
            @Override
            public void fail(Call<String> request, Throwable t) {
                tolog ( new StringBuilder().append("CALL PAY METHOD fail ").append(t.toString()).toString());

                //Analítica
                if(PaymentMethod.SERVICE_TYPE_OFFLINE.equals(pays.getServiceType())) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
                } else {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
                }
            }

            @Override
            public void informError(int httpErrorCode, String jsonError) {
                super.informError(httpErrorCode, jsonError);
                tolog("AÑADIR MEDIO PAGO ERROR " + httpErrorCode + "    " +  jsonError);
                showBar(false);
                bankAccountEditText.setEnabled(true);
                //Analítica
                if(PaymentMethod.SERVICE_TYPE_OFFLINE.equals(pays.getServiceType())) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
                } else {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
                }

                NotificationDialog dialog = new NotificationDialog(activity) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };

                dialog.setMessages(Common_operations.concatenateJsonStrings( jsonError ), activity.getString(R.string.accept), null);
                dialog.show();
            }

            @Override
            public void success(Call<String> request, Response<String> response) {

                tolog( new StringBuilder().append("CALL PAY METHOD ").append(response.toString()).toString());
                // The bar is hidden and the field unlocked for every response that reaches here.
                // An empty or missing id then changes nothing else, and the user stays on the
                // screen.
                showBar(false);
                bankAccountEditText.setEnabled(true);

                if(response.errorBody() == null && response.isSuccessful()){
                    String newIdPaymentMethod;
                    if ((newIdPaymentMethod = response.body()) != null && ! newIdPaymentMethod.isEmpty()){
                        showBar(false);
                        //Analítica
                        if(PaymentMethod.SERVICE_TYPE_OFFLINE.equals(pays.getServiceType())) {
                            AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_OK);
                        } else {
                            AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_OK);
                        }
                        // The id arrives as a JSON string, so its quotes are stripped before it is
                        // stored as the payment id.
                        newIdPaymentMethod=newIdPaymentMethod.replace("\"","");
                        String rastro = "CALL PAY METHOD Medio de pago creado correctamente " + newIdPaymentMethod;

                        pays.setPaymentId(newIdPaymentMethod);

                        // Only a non-personal offline method becomes the cached client's payment
                        // method.
                        if(! personalPayment) {
                            if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(pays.getServiceType())) {
                                if(cache.getClient()!=null)
                                cache.getClient().setMedioPago(pays.getPaymentId());
                            }
                        }

                        if(! personalPayment && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(pays.getServiceType())) {
                            tolog("CALL PAY METHOD " + "SERVICE_TYPE_OFFLINE" + "Medio de pago creado correctamente");
                            resultPayment = pays;
                            startFinishActivity();
                    }
                    }
                }
            }
        });


    }
    /**
     * Depends on setIbanMethod having set paymentTypeKey and paymentMethodKey; the screen finishes
     * only when they are the offline and bank-account keys. It opens the finish screen and returns
     * resultPayment as RESULT_OK.
     */
    private void startFinishActivity() {
        tolog("TEST PAY  finis ACTIVITY  " );

            if ( paymentTypeKey.contentEquals(PAYMENT_SERVICE_TYPE_OFFLINE_KEY))
            {
                if (paymentMethodKey.contentEquals(PAYMENT_METHOD_BANK_ACCOUNT_KEY)) {
                    tolog("TEST PAY  finis bank case  " );

                    String title=getResources().getString(R.string.bip_pay_register_finish_title_add_offline_iban_message_text_top);
                    StringBuilder sb =new StringBuilder();
                    // The message says whether the user already has an online payment method.
                    if (haspaymethodOnline){
                        sb.append(getResources().getString(R.string.bip_pay_register_finish_subtitle_online_message_text));
                    }else{
                        sb.append(getResources().getString(R.string.bip_pay_register_finish_subtitle_addoffline_iban_message_text));
                    }
                    tolog(    new StringBuilder().append("TEST PAY  addPayMethodIban() stateuser ").append(stateuser).toString());
                    String onlineTrace = "TEST PAY  addPayMethodIban() stateuser " + haspaymethodOnline;
                    BipPayRegisterFinishActivity.startFinishActivityIbanOffline (this,title,sb.toString(),MyPaymentMethodsActivity.class,hasBipPayEnabled,stateuser,haspaymethodOnline);

                    final Intent returnIntent = getIntent();
                    final Gson gson = new Gson();
                    returnIntent.putExtra(PAYMENT_METHOD_KEY, gson.toJson(resultPayment));
                                       setResult(RESULT_OK, returnIntent);
                    finish();

                }
            }
    }
    /**
     * Checks only the length of 24, matching the TextWatcher rule.
     */
    private boolean validateContent(){
        return bankAccountEditText.getText().toString().length() == 24;
    }
    /**
     * Fixes this request as non-personal, offline and bank-account, which routes the reply through
     * the offline success branch to startFinishActivity. It also marks the method as the default
     * before sending.
     */
    public void setIbanMethod(PaymentMethod paymethod){

        paymentTypeKey= PAYMENT_SERVICE_TYPE_OFFLINE_KEY;
        personalPayment=false;
        paymentMethodKey=PAYMENT_METHOD_BANK_ACCOUNT_KEY;

        tolog("setIbanMethod " + paymethod.toString() );
        paymethod.setType(PaymentMethod.BANK_ACCOUNT_ID);
        String serviceType = PaymentMethod.SERVICE_TYPE_OFFLINE;

        paymethod.setServiceType(serviceType);

        paymethod.setDefault(true);

        doCreatePaymentMethodCommunication(paymethod, serviceType);
    }

    /**
     * Shows the bar only when it is hidden. Any other call, false or a second true, hides it, so
     * showBar(true) twice leaves it hidden.
     */
    public void showBar(Boolean visible){
        if ((visible)&&(!barvisible)) { barvisible=true; progressBar.setVisibility(View.VISIBLE); }
        else{  barvisible=false; progressBar.setVisibility(View.GONE); }
    }

}
