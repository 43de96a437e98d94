/*
 * Manages one user's payment methods for MyPaymentMethodsActivity. It loads the personal and
 * professional method lists and the user status. Cards are added through the TPV card screen and
 * bank accounts through NewBankAccountActivity, and create, default, replica, delete and PIN-reset
 * requests go to the servers. doGetStates is the refresh point: it shows the progress bar and
 * requests the list and the status in parallel, and every successful create, delete or PIN reset
 * calls it again. A card addition needs a fixed order: an add method sets paymentTypeKey,
 * paymentMethodKey and personalPayment, then launches the TPV intent with this object as the
 * IPaymentResult. paymentResultOK turns the result into a PaymentMethod and posts it with the
 * service types those fields select.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.data;

import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterFinishActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewBankAccountActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.tutorial.PayTutorialContent;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ContentAPI;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.tpv.TPVErrors;
import com.dalvonex.appmovil.utils.Common_operations;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * Listens to the shared CallHandler so it can refresh once every tracked create request has ended.
 * It also receives the card screen's results as the IPaymentResult handed to the TPV intent.
 */
public class ApiPayGestor implements CallHandler.CallHandlerListener, IPaymentResult  {

    /**
     * Bundle keys and values shared with other activities; the PAYMENT_SERVICE_TYPE_* values are
     * also what paymentTypeKey holds and what tryPaymentMethodCommunication switches on.
     */
    public static final String PAYMENT_SERVICE_TYPE_KEY = "paymentServiceTypeKey";
    public static final String PAYMENT_SERVICE_TYPE_OFFLINE_KEY = "paymentServiceTypeOfflineKey";
    public static final String PAYMENT_SERVICE_TYPE_ONLINE_KEY = "paymentServiceTypeOnlineKey";
    public static final String PAYMENT_METHOD_KEY = "paymentMethodKey";
    public static final String PAYMENT_METHOD_BANK_ACCOUNT_KEY = "bankAccountKey";
    public static final String PAYMENT_METHOD_CARD_KEY = "cardKey";
    public static final String PAYMENT_SERVICE_TYPE_BOTH_KEY = "paymentServiceTypeBothKey";
    public static final String PAYMENT_RESULT = "paymentResult";
    public static final String IS_PERSONAL_TYPE_KEY = "isPersonalKey";

    /**
     * Extra keys filled by addPayMethodIban: the user status, when known, and whether an online
     * method exists.
     */
    public static final String PAYMENT_SERVICE_HASONLINE = "hasonline";
    public static final String PAYMENT_SERVICE_STATEUSER = "stateuser";

    /**
     * Key and values placed in the PIN screen's extras by startPinActivity, chosen from the user
     * status.
     */
    public static final String PIN_METHOD_KEY = "pinMethodKey";
    public static final String PIN_METHOD_ADD = "pinMethodAdd";
    public static final String PIN_METHOD_ADD_UPGRADE = "pinMethodAddupgrade";
    public static final String PIN_METHOD_MODIFY = "pinMethodModify";


    /**
     * Last list body received. It stays null until the first successful load and is replaced by
     * two empty lists when the body is null. The status callback only re-renders once this is
     * non-null.
     */
    public PaymentMethodList paymentMethodList;

    /**
     * Counts of the filtered lists, not of the raw server lists; they are set in
     * OnPaymentMethodList before the activity is told to redraw.
     */
    public  int num_pay_methods_personal   = 0;
    public  int num_pay_methods_profesional  = 0;

        /**
         * paypersonal holds only default cards, and payprofesional holds the display list built by
         * filterPaymentMethodsList; both are null before the first successful load.
         */
        private List<PaymentMethod> paypersonal;
        private List<PaymentMethod> payprofesional;
        private List<PaymentMethod> payselected;

    /**
     * Raw professional methods split by service type. Each list load clears and refills them, and
     * a successful replica request appends its new online copy.
     */
    private final List<PaymentMethod> paymentMethodsOnline;
    private final List<PaymentMethod> paymentMethodsOffline;

    private final MyPaymentMethodsActivity activity;
    private final CachedData cache;
    private final SessionData session;
    private final CallHandler callHandler;

    /**
     * Set together by the add methods and setIbanMethod; they choose which service types are
     * created and which finish screen startFinishActivity opens.
     */
    private String paymentTypeKey;
    private String paymentMethodKey;


    /**
     * True only through addCardOnlinePersonal. It sends the personal create endpoint with a "-P"
     * client suffix and creates both an offline and an online copy.
     */
    private boolean personalPayment;
    /**
     * Set only after a professional offline create succeeds, and consumed by finishedCall once no
     * tracked calls remain.
     */
    private PaymentMethod resultPayment;
   /**
    * Keeps showBar from attaching a second progress bar while one is already shown.
    */
   private boolean barvisible;
    private ProgressBar progressBar;

    /**
     * Set to true at the start of every create request, whatever its outcome, and cleared only by
     * methodinformedok.
     */
    public boolean newmethodtoInformer; // notificador de nuevo medio a informar

    /**
     * Recomputed on each list load: doGetPaymentMethodsCommunication resets both flags and
     * filterPaymentMethodsList sets them while scanning professional methods, counting a
     * replicated card as online.
     */
    public boolean haspaymethodOffline;
    public boolean haspaymethodOnline;
    /**
     * Static, so every instance reads and writes the same status. It stays null until a status
     * body arrives and keeps its last value when later calls fail.
     */
    private static Integer stateuser = null;

    public ApiPayGestor(MyPaymentMethodsActivity activityToUse, SessionData session) {
        this.activity = activityToUse;
        this.session = session;
        this.cache = CachedData.getInstance(activity);
        this.haspaymethodOffline = false;
        this.haspaymethodOnline = false;
        this.paymentMethodKey = null;
        this.personalPayment = false;
        paymentMethodsOnline = new ArrayList<>();
        paymentMethodsOffline = new ArrayList<>();
        callHandler = CallHandler.getInstance();
        // Registration must precede doGetStates so create calls are tracked; onDestroy removes it
        // from the singleton handler.
        callHandler.addCallHandlerListener(this);
        // Loads everything at once, which requires activity.tabsViewsUser.viewPager to exist
        // already, because showBar(true) attaches the bar to it.
        doGetStates();
        tolog(" createe");
    }



    // =====================================================================================

    private void OnPaymentMethodList (){
        // Needs paypersonal and payprofesional to be set; both callers run only after a list body
        // has been stored and filtered.
        num_pay_methods_personal = paypersonal.size();

        num_pay_methods_profesional = payprofesional.size();

        tolog(" TEST PAY Listado de Medios de Pago filtrado total personal" +num_pay_methods_personal);

        tolog(" TEST PAY Listado de Medios de Pago filtrado total profeesional" +num_pay_methods_profesional);
        // The activity redraws from this object's state before the bar started by doGetStates is
        // removed.
        activity.OnPaymentMethodList();
        showBar(false);
    }


    // create credit card

    private PaymentMethod createCreditCard(ResultResponse resultResponse) {

        // Builds a card only when the TPV response is valid and its reference, masked number and
        // expiry are all non-empty. Otherwise it reports the invalid card, shows the generic card
        // error and returns null, so paymentResultOK posts nothing.
        if (TPV.isValidResponse(resultResponse)) {

            if (!TPV.getReference(resultResponse).isEmpty() &&
                    !TPV.getPanAsteriskNumber(resultResponse).isEmpty() &&
                    !TPV.getExpiryCardDate(resultResponse).isEmpty()) {
                PaymentMethod paymentMethod = new PaymentMethod();
                // The TPV reference becomes the card token; the card is marked default before it
                // is sent.
                paymentMethod.setType(PaymentMethod.CARD_ID);
                paymentMethod.setCardToken(TPV.getReference(resultResponse));
                paymentMethod.setCardNumber(TPV.getPanAsteriskNumber(resultResponse));
                paymentMethod.setExpireDate(TPV.getExpiryCardDate(resultResponse));
                paymentMethod.setDefault(true);
                return paymentMethod;


            }
            else {
                String errorResponseLorlavanTpvInvalidMsg = "No se ha podido validar la tarjeta, la librería no ha informado alguno de los campos obligatorios de la tarjeta en la salida";
                Common_operations.informInvalidCard(errorResponseLorlavanTpvInvalidMsg);
                Common_operations.showServerErrorMessageDialog(activity,
                        activity.getResources().getString(R.string.lorlavan_generic_card_error));
                return null;
            }
        }
        else {
            // The invalid-card report includes the response code so failures can be told apart.
            String errorResponseLorlavanTpvInvalidMsg = "No se ha podido validar la tarjeta, Error devuelto: " + resultResponse.getResponseCode();
            Common_operations.informInvalidCard(errorResponseLorlavanTpvInvalidMsg);
            Common_operations.showServerErrorMessageDialog(activity,
                    activity.getResources().getString(R.string.lorlavan_generic_card_error));
            return null;
        }
    }


    // solicitud de alta medio de pago
    private void doCreatePaymentMethodCommunication(final PaymentMethod paymentMethod, final String serviceType) {
        // Mutates the given PaymentMethod (client id, service type, payment id), which is why
        // callers pass a clone for a second request.
        tolog("CALL PAY METHOD serviceType " + serviceType );

        // Flagged before the request is sent, so a failed create still leaves the flag set.
        newmethodtoInformer = true;

        if (activity.getClient() != null) {

            // The client id is the activity client's unique key, with "-P" appended for personal
            // methods, for example "K1" becomes "K1-P". With no client the id is left as it was.
            paymentMethod.setClientId(
                    new StringBuilder()
                            .append(activity.getClient().getClaveUnica())
                            .append(personalPayment ? "-P" : "")
                            .toString());
        }
        paymentMethod.setServiceType(serviceType);

        // Same body and credentials either way; only the endpoint differs between personal and
        // professional methods.
        Call<String> serviceCall = personalPayment ?
                (((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).createPersonalPaymentMethod(session.getToken(), session.getLanguage(), paymentMethod)) :
                (((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).createPaymentMethod(session.getToken(), session.getLanguage(), paymentMethod));

        // Registering the call with CallHandler is what lets finishedCall know when every create
        // has ended.
        callHandler.startCall(serviceCall);
        serviceCall.enqueue(new BaseCallback<String>(activity, 0, Arrays.asList(400)) {
            @Override
            public void fail(final Call<String> call, final Throwable t) {
                tolog("CALL PAY METHOD fail " + t.toString());
                // Network failures and error responses both record the KO event for the service
                // type this request carried.
                if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
                } else {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
                }
            }
            @Override
           public void informError(int responseCode, String messageToShow) {
                // Calls the base handling first, then shows the server message in a one-button
                // dialog.
                super.informError(responseCode, messageToShow);
                tolog("AÑADIR MEDIO PAGO ERROR " + responseCode + "    " + messageToShow );
                if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
                } else {
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
                }
                NotificationDialog dialog = new NotificationDialog(activity) {
                    @Override
                    public void onConfirmClick() {
                        if(paymentMethodKey==null){
                            dismiss();
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                };
                dialog.setMessages(
                        Common_operations.concatenateJsonStrings(messageToShow),
                        activity.getString(R.string.accept),
                        null);
                dialog.show();
            }
            @Override
            public void success(final Call<String> call, final Response<String> response) {
                tolog("CALL PAY METHOD " + response.toString());
                // Error or unsuccessful responses stop here without analytics or refresh.
                if (response.errorBody() != null || !response.isSuccessful()) {
                    return;
                }
                String paymentId = response.body();

                // An empty or null id is treated as no creation: nothing is recorded and no
                // refresh follows.
                if(paymentId != null && !paymentId.isEmpty()){
                    showBar(false);
                    if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {

                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_OK);
                    } else {

                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_OK);
                    }
                    // The id arrives with double quotes around it, for example "\"42\"" becomes 42
                    // before being stored.
                    paymentId = paymentId.replace("\"", "");
                    tolog("CALL PAY METHOD Medio de pago creado correctamente "+paymentId);

                    paymentMethod.setPaymentId(paymentId);

                    // Professional online creates go straight to the finish screen; personal
                    // creates never open one.
                    if(!personalPayment && PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethod.getServiceType())){
                        tolog("CALL PAY METHOD SERVICE_TYPE_ONLINE"+"Medio de pago creado correctamente");
                        startFinishActivity();
                    }
                    // Copies the new offline id into the cached client so screens reading the
                    // cache see it before the next reload.
                    if(!personalPayment && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType()) && cache.getClient() != null) {
                        cache.getClient().setMedioPago(paymentMethod.getPaymentId());
                    }
                    // Stored so finishedCall can refresh once every tracked call has ended, and
                    // the finish screen opens now.
                    if(!personalPayment && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())){
                        tolog("CALL PAY METHOD SERVICE_TYPE_OFFLINE"+"Medio de pago creado correctamente");
                        resultPayment = paymentMethod;
                       startFinishActivity();
                    }
                    // Each successful create refreshes, so flows that create two methods refresh
                    // twice.
                    doGetStates(); // reactiva el check
                }
            }
        });
    }

    // SOLICITUD DE MARCADO COMO DEFAULT
    private void doSetDefaultPaymentMethodCommunication(final PaymentMethod paymentMethod) {
        // The local object is marked default only after the server answers; failures and error
        // responses are ignored.
        Call<ResponseBody> serviceCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).setDefaultPaymentMethod(session.getToken(), session.getLanguage(), paymentMethod.getPaymentId());
        serviceCall.enqueue(new BaseCallback<ResponseBody>(activity) {
            @Override
            public void fail(final Call<ResponseBody> call, final Throwable t) {
            }
            @Override
            public void success(final Call<ResponseBody> call, final Response<ResponseBody> response) {

                tolog("CALL PAY METHOD setDefaultPaymentMethodMedio de pago creado es default correctamente"+response.toString());
                paymentMethod.setDefault(true);
            }
            @Override
            public void informError(int responseCode, String messageToShow) {}
        });
    }

    // SOLICITUD DE ESTADO DE USUARIO EN BIPPAY
    private void doUserStatusCommunication() {
        // Fetches the user status from the payments API, separately from the method list, so
        // either may arrive first.
        Call<UserStatusBipPay> serviceCall = ((PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS)).estadoUsuario(session.getToken(), session.getLanguage());
        serviceCall.enqueue(new BaseCallback<UserStatusBipPay>(activity) {
            @Override
            public void fail(final Call<UserStatusBipPay> call, final Throwable t) {
            }
            @Override
            public void success(final Call<UserStatusBipPay> call, final Response<UserStatusBipPay> response) {
                tolog("  USER STATUS PAY " + response.body());
                UserStatusBipPay userStatusBipPay = response.body();
                if (userStatusBipPay != null) {
                    tolog("  USER STATUS PAY " + userStatusBipPay.toString());
                    // Only a non-null body updates the shared status. A failed call keeps the
                    // previous value. A list answered first is shown again with this state.
                    stateuser = userStatusBipPay.getStatus();
                    if (paymentMethodList != null) OnPaymentMethodList();
                }
            }
            @Override
            public void informError(int responseCode, String messageToShow) {}
        });
    }

    /**
     * Null cards are ignored. Personal cards are always created as offline and then as online,
     * with the online request using a clone so the two requests do not share one mutable object.
     */
    private void tryPaymentMethodCommunication(PaymentMethod paymentMethod) {
        if (paymentMethod != null) {
            if (personalPayment) {
                tolog("tryPaymentMethodCommunication personalPayment");
                doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_OFFLINE);
                doCreatePaymentMethodCommunication(paymentMethod.clone(), PaymentMethod.SERVICE_TYPE_ONLINE);
            } else {

                // paymentTypeKey must already be set by an add method; switching on a null String
                // throws NullPointerException.
                switch (paymentTypeKey) {
                    case PAYMENT_SERVICE_TYPE_OFFLINE_KEY:
                        tolog("tryPaymentMethodCommunication PAYMENT_SERVICE_TYPE_OFFLINE_KEY");
                        // crea el metodo de pago
                        doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_OFFLINE);
                        break;
                    case PAYMENT_SERVICE_TYPE_ONLINE_KEY:
                        // crea el metodo de pago
                        tolog("tryPaymentMethodCommunication PAYMENT_SERVICE_TYPE_ONLINE_KEY");
                        doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_ONLINE);
                        break;
                    case PAYMENT_SERVICE_TYPE_BOTH_KEY:
                        tolog("tryPaymentMethodCommunication PAYMENT_SERVICE_TYPE_BOTH_KEY");
                        // Both types: the online request gets the original object and the offline
                        // request a clone.
                        doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_ONLINE);
                        doCreatePaymentMethodCommunication(paymentMethod.clone(), PaymentMethod.SERVICE_TYPE_OFFLINE);
                        break;
                }
            }
        }
    }


    // filtra los medios personales por defecto de tipo tarjeta
    private List<PaymentMethod> filterPersonalPaymentMethodsList(final List<PaymentMethod> paymentMethods) {
        // Keeps only default cards from the personal list, with no split by service type; a method
        // with a null type would throw when lowercased.
        List<PaymentMethod> paymentMethodsFiltered = new ArrayList<>();

        for (PaymentMethod paymentMethod : paymentMethods) {
            String type = paymentMethod.getType().toLowerCase(); // to remove case sensitive when comparing.
            if (paymentMethod.isDefault() && type.contentEquals(PaymentMethod.CARD_ID)) {
                paymentMethodsFiltered.add(paymentMethod);
            }
        }
        return paymentMethodsFiltered;
    }


    // separa los medios online y offline y replica la tarjeta offline como online si procede
    private List<PaymentMethod> filterPaymentMethodsList(final List<PaymentMethod> paymentMethods) {
        // Output order is default online methods, then each offline method preceded by its replica
        // when one is made, then an offline placeholder when there is none. Non-default online
        // methods go only to paymentMethodsOnline.
        List<PaymentMethod> paymentMethodsFiltered = new ArrayList<>();
        // haspaymethodOnline is not reset here; the caller resets it before the request, so its
        // value carries into the replica test below.
        paymentMethodsOnline.clear();
        PaymentMethod paymentMethodReplica;
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod != null && PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethod.getServiceType())) {
                paymentMethodsOnline.add(paymentMethod);
                if (paymentMethod.isDefault()) {
                    paymentMethodsFiltered.add(paymentMethod);
                    haspaymethodOnline = true;
                }
            }
        }

        paymentMethodsOffline.clear();
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod != null && PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType())) {
                paymentMethodsOffline.add(paymentMethod);
                String type = paymentMethod.getType().toLowerCase(); // to remove case sensitive when comparing.
                // condicion para replica: tarjeta, bip pay habilitado y replica del medio activa
                if (!haspaymethodOnline && type.contentEquals(PaymentMethod.CARD_ID)
                        && activity.hasBipPayEnabled && paymentMethodList.isReplicaMedioPago()) {
                    // The copy is taken before the original is flagged, so only the offline
                    // original gets the replica mark.
                    paymentMethodReplica = paymentMethod.clone();
                    paymentMethodReplica.setServiceType(PaymentMethod.SERVICE_TYPE_ONLINE);
                    paymentMethod.setReplicaMedioPago(true);
                    paymentMethodsFiltered.add(paymentMethodReplica);
                    haspaymethodOnline=true; // tendra medio online
                }
                paymentMethodsFiltered.add(paymentMethod);
                haspaymethodOffline = true;
            }

            if(haspaymethodOffline){
                tolog("TEST PAY haspaymethodOffline "+haspaymethodOffline);
                tolog("TEST PAY  haspaymethodOffline paymentMethod"+paymentMethod.toString());

            }
        }

        tolog(" haspaymethodOffline "+haspaymethodOffline);

        // A placeholder with NULL_PAYMENT type stands for the missing offline method so the list
        // always has an offline entry.
        if (!haspaymethodOffline) {
            PaymentMethod paymentMethodOffLine = new PaymentMethod();
            paymentMethodOffLine.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
            paymentMethodOffLine.setType(PaymentMethod.NULL_PAYMENT); //  el tipo null payment method para indicar que no hay
            paymentMethodsFiltered.add(paymentMethodOffLine);
        }

        return paymentMethodsFiltered;

    }



    /**
     * A successful delete triggers a full refresh; failures and error responses are silent and
     * leave the list as it is.
     */
    public void doDeletePaymentMethodCommunication(final PaymentMethod paymentMethod) {
        Call<ResponseBody> serviceCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).deletePaymentMethod(session.getToken(), session.getLanguage(), paymentMethod.getPaymentId());
        serviceCall.enqueue(new BaseCallback<ResponseBody>(activity) {
            @Override
            public void fail(final Call<ResponseBody> call, final Throwable t) {
            }
            @Override
            public void success(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                doGetStates();
            }
            @Override
            public void informError(int responseCode, String messageToShow) {
            }
        });
    }

    public void doGetPaymentMethodsCommunication() {
        // Reset before the request so the filters can recompute them from the new list.
        haspaymethodOnline = false; // se van re evaluando
        haspaymethodOffline = false; // se van re evaluando
        // The activity's hasSplit value is passed as the request's third argument.
        Call<PaymentMethodList> serviceCall = ((CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3)).getPaymentMethodList(session.getToken(), session.getLanguage(), activity.hasSplit);
        serviceCall.enqueue(new BaseCallback<PaymentMethodList>(activity) {
            @Override
            public void fail(final Call<PaymentMethodList> call, final Throwable t) {
                showBar(false);
            }


            @Override
            public void informError(int responseCode, String messageToShow) {
                // Only a 400 error removes the bar here; a network failure removes it in fail.
                if (responseCode == 400){
                    showBar(false);
                }
            }

            @Override
            public void success(final Call<PaymentMethodList> call, final Response<PaymentMethodList> response) {
                tolog("Listado de Medios de Pago V3  call" + response.toString());
                tolog("Listado de Medios de Pago V3  body" + response.body());

                paymentMethodList = response.body();

                // A null body becomes two empty lists so the filters and size logs below never see
                // null.
                if (paymentMethodList == null) {
                    paymentMethodList = new PaymentMethodList(new ArrayList<PaymentMethod>() , new ArrayList<PaymentMethod>());
                }

                int total_listado_personal = paymentMethodList.getPersonalList().size();
                int total_listado_professional = paymentMethodList.getProfessionalList().size();

                tolog("Listado de Medios de Pago obtenido total personal" +total_listado_personal);
                tolog("Listado de Medios de Pago obtenido total profeesional" +total_listado_professional);


                tolog("Listado de Medios de Pago obtenido replica " + paymentMethodList.isReplicaMedioPago());

                if(total_listado_personal == 0 && total_listado_professional == 0){
                    haspaymethodOnline = false;
                    haspaymethodOffline = false;
                }

                // Personal and professional lists are filtered differently: personal keeps default
                // cards, professional splits by service type and may add replicas.
                paypersonal = filterPersonalPaymentMethodsList(paymentMethodList.getPersonalList());

                payprofesional = filterPaymentMethodsList(paymentMethodList.getProfessionalList());

                tolog("Listado de Medios de Pago obtenido y filtrado payprofesional" +payprofesional);

                OnPaymentMethodList ();
            }

        });
    }



    public void SetModePersonal(boolean ispersonalUser){
      tolog("SetMode "+personalPayment);
    }

    private void getTutorialInfo(){

        // Plain Retrofit callback, unlike the other requests, so no BaseCallback handling applies.
        // A missing body or failure leaves the shared tutorial null, and the next doGetStates asks
        // again.
        Call<PayTutorialContent> serviceCall = ((ContentAPI) RestClient.get(RestClient.RestClientType.CONTENT)).getPayTutorialInfo(session.getLanguage(), "37","0","g11"  );
        serviceCall.enqueue(new Callback<PayTutorialContent>() {
            @Override
            public void onResponse(final Call<PayTutorialContent> call, final Response<PayTutorialContent> response) {
                tolog("TUTORIAL  PAY INFO RESPONSE" + response.toString());
                tolog("TUTORIAL  PAY INFO BODY " + response.body());
                PayTutorialContent tuto  = response.body();
                if (tuto != null) {
                    tolog("TUTORIAL  PAY INFO BODY " + tuto.toString());
                    // Stored in a static field of BaseActivity, so one successful fetch serves
                    // every later refresh.
                    BaseActivity.payTutorialContent  = tuto;
                }
            }

            @Override
            public void onFailure(final Call<PayTutorialContent> call, final Throwable t) {
                tolog("TUTORIAL  PAY INFO error " + t.toString());
            }
        });
    }

    /**
     * The argument is not used; the method only triggers a full refresh.
     */
    private void returnResult(PaymentMethod paymentMethod) {
        doGetStates(); // repasa el servicio y muestra los metodos
    }



    //========================METODOS============================

    public void addCardPayMethodOFFline(boolean isdual){
        // isdual is only logged. The flow is professional offline card, and the TPV screen opens
        // in offline mode.
        tolog("TEST PAY  addCardPayMethodOFFline() isdual " + isdual  );
        this.personalPayment = false;

        tolog("TEST PAY addCardPayMethodOFFline perssonal "+ personalPayment );
        paymentTypeKey = PAYMENT_SERVICE_TYPE_OFFLINE_KEY;
        paymentMethodKey = PAYMENT_METHOD_CARD_KEY;
        startLorlavanActivity(false);
    }

    public void addCardPayMethodONline(){
        tolog("TEST PAY  addCardPayMethodONline()  ");
        // Professional online card; the later finish screen follows the online branch.
        paymentTypeKey = PAYMENT_SERVICE_TYPE_ONLINE_KEY;
        personalPayment = false;
        paymentMethodKey  = PAYMENT_METHOD_CARD_KEY;

        startLorlavanActivity(true);

    }


    public void addCardOnlinePersonal(){
        tolog("TEST PAY  addCardOnlinePersonal  ");
        // The only path that sets personalPayment, so paymentResultOK creates both an offline and
        // an online personal method.
        personalPayment = true;
        paymentTypeKey = PAYMENT_SERVICE_TYPE_ONLINE_KEY;
        paymentMethodKey  = PAYMENT_METHOD_CARD_KEY;

        tolog("TEST PAY ES PAGO PERSONAL "+ personalPayment );
        startLorlavanActivity(true);
    }

    public void addCardOnlineProfesional(){
        tolog("TEST PAY  addCardOnlineProfesional  ");

        // Sets the same state as addCardPayMethodONline; only the logging differs.
        personalPayment = false;
        paymentTypeKey = PAYMENT_SERVICE_TYPE_ONLINE_KEY;
        paymentMethodKey  = PAYMENT_METHOD_CARD_KEY;

        startLorlavanActivity(true);
        tolog("TEST PAY ES PAGO PERSONAL "+ personalPayment );
    }

    public void addPayMethodIban(boolean isdual){

        tolog("TEST PAY  addPayMethodIban() isdual " + isdual  );
        // Bank accounts are always professional and offline; the extras pass this state on to
        // NewBankAccountActivity.
        this.personalPayment = false; //siempre false
        paymentTypeKey = PAYMENT_SERVICE_TYPE_OFFLINE_KEY;
        paymentMethodKey  = PAYMENT_METHOD_BANK_ACCOUNT_KEY;

        Bundle extras = new Bundle();
        extras.putString(PAYMENT_METHOD_KEY, paymentMethodKey);
        extras.putString(PAYMENT_SERVICE_TYPE_KEY, paymentTypeKey);
        extras.putBoolean(IS_PERSONAL_TYPE_KEY, personalPayment);
        // The status is added only when known, so the receiving screen must handle a missing key.
        if (stateuser != null) extras.putInt (PAYMENT_SERVICE_STATEUSER, stateuser);
        // Reflects the last list load, including an online replica of an offline card.
        extras.putBoolean(PAYMENT_SERVICE_HASONLINE, haspaymethodOnline);

        tolog("TEST PAY  addPayMethodIban() stateuser "+ stateuser  );
        tolog("TEST PAY  addPayMethodIban() stateuser "+ haspaymethodOnline);

        // siempre en profesional
       NavigationHandler.startActivityAnimatedFromMenu(activity, NewBankAccountActivity.class, extras, false,true,NewBankAccountActivity.REQUEST_CODE);
    }
    //============================================================

    //============================================================

    // para cuenta bancaria
    public void setIbanMethod(PaymentMethod paymentMethod) {



        // Resets the flow state to professional offline bank account, so the create success opens
        // the bank finish screen and stores resultPayment.
        paymentTypeKey = PAYMENT_SERVICE_TYPE_OFFLINE_KEY;
        personalPayment = false;
        paymentMethodKey  = PAYMENT_METHOD_BANK_ACCOUNT_KEY;
        tolog("setIbanMethod "+paymentMethod.toString());

        // Overrides whatever type, service type and default flag the caller set before posting.
        paymentMethod.setType(PaymentMethod.BANK_ACCOUNT_ID);
        paymentMethod.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
        paymentMethod.setDefault(true); // marcar como por defecto
        doCreatePaymentMethodCommunication(paymentMethod, PaymentMethod.SERVICE_TYPE_OFFLINE);
    }

    public void doGetStates() {
        // Shown once for both requests; OnPaymentMethodList, a list failure or a 400 error removes
        // it.
        showBar(true);
        doGetPaymentMethodsCommunication(); // pay methods
        doUserStatusCommunication(); // estado user Bip pay

        // tutorial
        if(BaseActivity.payTutorialContent == null){
            // Fetched only while the shared tutorial content is still null.
            getTutorialInfo();
        }

    }



    public void showBar(Boolean enable){
        tolog(" TEST PAY showBar show" + enable + " " + barvisible);
        // Repeated show calls while a bar is visible do nothing. Hiding always clears the flag and
        // removes the last bar attached.
        if (enable && !barvisible) {
            barvisible = true;
            progressBar  = Common_operations.attachPlaceHolderProgressBar(activity.tabsViewsUser.viewPager, R.color.agua_marina);
        } else if (!enable) {
            // oculta
            barvisible = false;
            Common_operations.removePlaceHolderProgressBar(progressBar);
        }
    }


    // 1) RESET DEL PIN PARA LA API

    public void doResetPinCommunication() {
        // Because this bar is still visible, the showBar(true) inside doGetStates attaches no
        // second bar; the showBar(false) at the end removes this single one.
        showBar(true);
        Call<ResponseBody> serviceCall = ((PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS)).resetPin(session.getToken(),session.getLanguage());
        serviceCall.enqueue(new BaseCallback<ResponseBody>(activity) {
            @Override
            public void fail(final Call<ResponseBody> call, final Throwable t) {
            }

            @Override
            public void success(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Refreshes status and list, then tells the user a new PIN code was generated.
                doGetStates();

                // mostramos dialog de que se ha generado un nuevo codigo de pin  R.string.bip_pay_pin_reset_notification

                NotificationDialog  dialog = new NotificationDialog(activity) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();
                    }
                    @Override
                    public void onCancelClick() {
                    }
                };
                dialog.setMessages(
                           activity.getString(R.string.bip_pay_pin_reset_notification),
                        activity.getString(R.string.accept),
                        null);
                dialog.show();
                showBar(false);
            }
        });
    }

    public void doReplicaPaymentMethodCommunication(PaymentMethod paymentMethod) {
        // The copy drops the card token and is posted with the original's payment id; the original
        // object is not changed.
        final PaymentMethod replicaPaymentMethod = paymentMethod.clone();
        replicaPaymentMethod.setCardToken(null);
        replicaPaymentMethod.setServiceType(PaymentMethod.SERVICE_TYPE_ONLINE);
        replicaPaymentMethod.setDefault(true);
        Call<String> serviceCall =
                ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2))
                        .createReplicaPaymentMethod(
                                session.getToken(),
                                session.getLanguage(),
                                paymentMethod.getPaymentId(),
                                replicaPaymentMethod);
        serviceCall.enqueue(new BaseCallback<String>(activity) {
            @Override
            public void fail(final Call<String> call, final Throwable t) {}
            @Override
            public void success(final Call<String> call, final Response<String> response) {
                String paymentId = response.body();
                // A response that is an error, unsuccessful, or without an id shows the generic
                // error dialog and stops.
                if (response.errorBody() != null || !response.isSuccessful() || paymentId == null) {
                    if (activity != null) {
                        NotificationDialog dialog = new NotificationDialog(activity) {
                            @Override
                            public void onConfirmClick() {
                                dismiss();
                            }
                            @Override
                            public void onCancelClick() {
                            }
                        };
                        dialog.setMessages(
                                activity.getResources().getString(R.string.error_message_generic_title),
                                activity.getResources().getString(R.string.accept),
                                null);
                        dialog.show();
                    }
                    return;
                }
                paymentId = paymentId.replace("\"", "");
                replicaPaymentMethod.setPaymentId(paymentId);
                // The new online copy is added to the local list without a reload, then the PIN
                // screen opens.
                paymentMethodsOnline.add(replicaPaymentMethod);
               startPinActivity();
            }

            @Override
            public void informError(int responseCode, String messageToShow) {
            }
        });
    }

    //============= TOASTS ============
    private void showmsg(String msg){
        // The message is shown through MCMsgError with fixed arguments; nothing is returned to the
        // caller.
        new MCMsgError(activity, 9988,msg, false, false);
    }
    private void tolog(String msg){
        Log.d("ApiPayGestor ",msg);
    }


    //============= GET ==============
    public Integer getStateUser(){
        // Null until the first status body arrives; shared across instances.
        return  stateuser;
    }

    //============= lifecicle ============

    public void onDestroy(){
        // Must be called when the activity ends, since the CallHandler singleton keeps a reference
        // to this listener.
        callHandler.removeCallHandlerListener(this); // call handler
    }



    // metodos de lorlavan

    @Override
    public void paymentResultOK(ResultResponse resultResponse) {
        tolog("nuevo medio de pago OK ,resultResponse ");
        // A null result or a card that fails validation ends the flow without any request.
        if (resultResponse != null){
            tolog("nuevo medio de pago OK ,resultResponse "+resultResponse.toString());
            PaymentMethod creditCard = createCreditCard(resultResponse);

            if (creditCard != null){
                tryPaymentMethodCommunication(creditCard);
            }
        }


    }

    // ==============================================

    @Override
   public void paymentResultKO(ErrorResponse errorResponse) {
       tolog("nuevo medio de pago ko ,error code"+errorResponse.getCode());
       tolog("nuevo medio de pago ko ,error Desc"+errorResponse.getDesc());
       tolog("nuevo medio de pago ko ,error Desc"+errorResponse.toString());
       // Code "31" returns with no message and no analytics.
       if("31".equals(errorResponse.getCode())){
           return;
       }else if("5548".equals(errorResponse.getCode()) &&
               "OPERATION_CANCELED_BY_USER".equalsIgnoreCase(errorResponse.getDesc())){
           tolog("nuevo medio de pago fail A");
           showmsg("Operación cancelada por el usuario");
       }else{
           String msg = activity.getResources().getString(R.string.toast_tpv_no_valid_payment);
           tolog("nuevo medio de pago fail B");
           // When the library gives neither code nor description, the generic invalid-payment text
           // is shown.
           if (errorResponse.getCode() == null && errorResponse.getDesc() == null) {
               // la libreria de lorlavan no a informado de un error por parametro
               String errorResponseLorlavanTpvInvalidMsg = "Error de lorlavan no especificado por la librería.";
               Common_operations.informInvalidCard(errorResponseLorlavanTpvInvalidMsg);
               showmsg(msg);
               tolog("nuevo medio de pago fail B1");

           } else {

               // The message comes from the code when it is a defined error, otherwise from the
               // description; both remaining branches look up the description.
               if (TPVErrors.isDefinedError(errorResponse.getCode())) {
                   msg = TPVErrors.getErrorString(activity, errorResponse.getCode());
                   Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getCode());
                   tolog("nuevo medio de pago fail B2 A");
               } else {

                   if(TPVErrors.isDefinedError(errorResponse.getDesc())){
                       msg = TPVErrors.getErrorString(activity, errorResponse.getDesc());
                       Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getDesc());
                       tolog("nuevo medio de pago fail B2 B"+errorResponse.getDesc());

                   }else{
                       Common_operations.informInvalidCard("Error al validar la tarjeta. Código de error: " + errorResponse.getDesc());
                       msg = TPVErrors.getErrorString(activity, errorResponse.getDesc());
                       tolog("nuevo medio de pago fail B2 CError al validar la tarjeta. Código de error: " + errorResponse.getDesc());
                   }
               }
               // Only a non-empty message is shown, so an unknown error may end without a toast.
               if(msg != null && !msg.isEmpty()){
                   showmsg(msg);
               }
               tolog("nuevo medio de pago fail B2 end");
           }

           // analitycs
           if (PAYMENT_SERVICE_TYPE_OFFLINE_KEY.equals(paymentTypeKey)) {
               AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_OFFLINE_PAYMENT_METHOD_KO);
           } else {
               AnalyticsManager.trackEvent(AnalyticsManager.EVENT_ADD_ONLINE_PAYMENT_METHOD_KO);
           }
       }

   }


    // cuando es finish
    public void startFinishActivity() {
        tolog("TEST PAY  finis ACTIVITY  ");
        // The three checks are independent. Online is chosen by service type alone, offline by the
        // method key, and a null paymentTypeKey throws here.
        if (paymentTypeKey.contentEquals(PAYMENT_SERVICE_TYPE_ONLINE_KEY)){
            tolog("TEST PAY  finis  card online case ");
            String mainMsg = activity.getResources().getString(R.string.bip_pay_register_finish_main_message_text);
            String subMsg = activity.getResources().getString(R.string.bip_pay_register_finish_subtitle_online_message_text);

            boolean havetwopays;

            // Each finish screen receives the activity's hasBipPayEnabled flag and the shared user
            // status.
            havetwopays= activity.hasBipPayEnabled;

            BipPayRegisterFinishActivity.startFinishActivityCardOnline(activity , mainMsg, subMsg, MyPaymentMethodsActivity.class,havetwopays,stateuser);
        }
        if (paymentTypeKey.contentEquals(PAYMENT_SERVICE_TYPE_OFFLINE_KEY) && paymentMethodKey.contentEquals(PAYMENT_METHOD_CARD_KEY)){
            tolog("TEST PAY  finis  card case ");
            String mainMsg = activity.getResources().getString(R.string.bip_pay_register_finish_title_add_offline_card_message_text_top);
            String subMsg = activity.getResources().getString(R.string.bip_pay_register_finish_subtitle_add_offline_card_message_text);
            boolean havetwopays;
            havetwopays= activity.hasBipPayEnabled;
            BipPayRegisterFinishActivity.startFinishActivityCardOffline(activity, mainMsg, subMsg, MyPaymentMethodsActivity.class,havetwopays,stateuser);
        }
        if (paymentTypeKey.contentEquals(PAYMENT_SERVICE_TYPE_OFFLINE_KEY) && paymentMethodKey.contentEquals(PAYMENT_METHOD_BANK_ACCOUNT_KEY)){
            tolog("TEST PAY  finis bank case  ");
            String mainMsg = activity.getResources().getString(R.string.bip_pay_register_finish_title_add_offline_iban_message_text_top);
            String subMsg ="";
            // The bank subtitle depends on whether the last list load found an online method,
            // replicas included.
            if(haspaymethodOnline) {
                subMsg = activity.getResources().getString(R.string.bip_pay_register_finish_subtitle_online_message_text);
            }else{
                subMsg = activity.getResources().getString(R.string.bip_pay_register_finish_subtitle_addoffline_iban_message_text);
            }
            boolean havetwopays;
            havetwopays= activity.hasBipPayEnabled;
            BipPayRegisterFinishActivity.startFinishActivityIbanOffline(activity , mainMsg, subMsg, MyPaymentMethodsActivity.class,havetwopays,stateuser,haspaymethodOnline);

        }

    }


    // lorlavan launch

    public void startLorlavanActivity(Boolean isOnLine) {
        // The activity's client must be non-null: the logs and the TPV intent read its channel
        // text and unique key.
        activity.appconfig.canChangeAmexPayment();
        TPV tpv = new TPV(activity);
        tolog("    startLorlavanActivity  isOnline  " + isOnLine);
        tolog("    cache.getClient().getCanalAltaTexto()" + activity.getClient().getCanalAltaTexto());
        tolog("    cache.getClient().getClaveUnica()" + activity.getClient().getClaveUnica());
        // Passes this object as the result listener, so paymentResultOK or paymentResultKO
        // receives the card screen's outcome, and the flag picks online or offline mode.
        tpv.createTPVIntent("0.001", session.getLanguage(), activity.getClient().getCanalAltaTexto(), activity.getClient().getClaveUnica(), this, isOnLine,false);
    }



    public  void setChangePIN(){


        // A key set earlier is kept; otherwise online is assumed, since startFinishActivity
        // dereferences paymentTypeKey.
        if(paymentTypeKey==null){
            paymentTypeKey = PAYMENT_SERVICE_TYPE_ONLINE_KEY;

        }

    }

    /**
     * Read by the activity together with methodinformedok; only a create request sets the flag.
     */
    public boolean  hasnewmethodtoInformer(){
       return  newmethodtoInformer;
    }

    public  void methodinformedok(){
        newmethodtoInformer = false;
    }


    /**
     * Status values 1 to 5 select modify and -1 or -100 select add; a null or any other status
     * opens the PIN screen with no PIN_METHOD_KEY in its extras.
     */
    public void startPinActivity() {
        Bundle extras = new Bundle();
        if (stateuser != null) switch (stateuser) {
            case 5:
               extras.putString(PIN_METHOD_KEY, PIN_METHOD_MODIFY);
                break;
            case 4:
                extras.putString(PIN_METHOD_KEY, PIN_METHOD_MODIFY);
                break;
            case 3:
                extras.putString(PIN_METHOD_KEY, PIN_METHOD_MODIFY);
                break;
            case 2:
            case 1:
                extras.putString(PIN_METHOD_KEY, PIN_METHOD_MODIFY);
                break;
            case -1:
                extras.putString(PIN_METHOD_KEY, PIN_METHOD_ADD);
                break;
            case -100:
                extras.putString(PIN_METHOD_KEY, PIN_METHOD_ADD);
                break;
        }
        // Opened with request code 0 and the same navigation flags as the bank account screen.
        NavigationHandler.startActivityAnimatedFromMenu(activity, BipPayPinConfigurationActivity.class, extras, false, true, 0);
        tolog(" PIN ACTIVITY from state" + stateuser);
    }

    /**
     * Wraps the filtered lists, professional first and personal second; both are null before the
     * first successful load.
     */
    public PaymentMethodList getPayMethodsFilterList() {

        // recoje un ya filtrado por procedencia
        return new PaymentMethodList( payprofesional , paypersonal);
    }



    @Override
    public void finishedCall(Call call) {
        // Acts only when the last tracked call ends, so in two-request flows the refresh waits for
        // both.
        if (callHandler.getActiveCallsCount() == 0 ) {
            if (resultPayment != null) {
                // Cleared before the refresh so a later finished call does not refresh again for
                // the same method.
                PaymentMethod payment = resultPayment;
                resultPayment = null;
                returnResult(payment);
            }
        }
    }


    @Override
    public void startedCall(Call call) {

    }

    @Override
    public void cancelledCall(Call call) {
    }

}
