/*
 * Screen where the user sets up in-app payments: it lists the client's registered online payment
 * methods, shows the PIN state and whether the conditions are accepted, and lets the user accept
 * conditions or ask for a PIN reset. onCreate wires the views and takes the user status either
 * from a JSON intent extra or from the payments status service; it also requests the
 * payment-method list. Both responses write to the shared fields userStatusBipPay and
 * paymentMethods, and the header progress placeholder is removed only once both are known.
 * updateScreenBasedOnStatus turns each status into settings for the PIN and conditions sections.
 * The accept-conditions, PIN-reset and PIN-result paths each set a new status and then call it
 * again.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.adapters.PaymentsAdapter;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AltaUsuarioSplit;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.UserConditionsHandler;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uses the session (token, language) and cache (client) inherited from BaseActivity for every
 * request and for the email and collective checks.
 */
public class BipPayConfigurationActivity extends BaseActivity {

    public static final String ORIGIN_ACTIVITY_KEY = "OriginActivity";
    public static final String CONDICIONES_ACEPTADAS_JSON_KEY = "condicionesAceptadas";
    /**
     * Key of an optional extra read in onCreate whose value is a JSON-serialized UserStatusBipPay;
     * when present it spares the status request.
     */
    public static final String USER_STATUS_KEY = "UserStatus";
    public static final int REQUEST_CODE = 55016;

    /**
     * Anchor for the placeholder progress bar that Common_operations attaches here on load, on
     * accepting conditions and on PIN reset.
     */
    private ImageView headerImageView;
    private ImageView pinStatusImageView;



    /*****************************************************************************************/
    /**********************************LIFECYCLE**********************************************/
    /***************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bip_pay_configuration);
        selectedMenuOption = BaseActivity.MenuOptions.PROFILE;
        setToolbarTitle(getString(R.string.BipPayConfigurationActivity));

        userStatusBipPay = new UserStatusBipPay(UserStatusBipPay.STATUS_REQUESTING_TO_SERVICE);
        if(getIntent() != null){
            if (getIntent().getExtras() != null){
                String userStatusJson = getIntent().getExtras().getString(USER_STATUS_KEY);
                if(userStatusJson != null){
                    // The extra replaces the default status object entirely, so a status other
                    // than STATUS_REQUESTING_TO_SERVICE here skips doUserStatusCommunication.
                    userStatusBipPay = new Gson().fromJson(userStatusJson, UserStatusBipPay.class);
                }
            }
        }

        homeImageView = findViewById(R.id.toolbar_home_imageView);
        // The toolbar home icon behaves like the back button.
        homeImageView.setOnClickListener(v -> onBackPressed());

        headerImageView = findViewById(R.id.credit_card_header_imageView);

        //Recycler lista de tarjetas registradas
        paymentsRecyclerView = findViewById(R.id.payment_methods_recyclerView);
        paymentsAdapter = new PaymentsAdapter(this);
        paymentsRecyclerView.setAdapter(paymentsAdapter);
        paymentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The divider drawable is tinted with SRC_ATOP, so only its opaque pixels take the
        // lightest_grey colour and its shape is kept.
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        dividerDrawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(dividerDrawable);
        paymentsRecyclerView.addItemDecoration(divider);

        //Sección de tarjetas registradas
        paymentsDescriptionTextView = findViewById(R.id.payment_section_description_textView);
        paymentsSectionDivider = findViewById(R.id.payment_section_recyclerView_divider);
        paymentsButton = findViewById(R.id.payment_section_button);
        paymentsButton.setOnClickListener(new app.listeners.PaymentMethodsNavigationListener(this));

        //Sección de PIN
        pinStatusImageView = findViewById(R.id.pin_section_status_imageView);
        pinStatusTextView = findViewById(R.id.pin_section_status_textView);
        pinStatusDivider = findViewById(R.id.pin_section_bottom_divider);
        pinButton = findViewById(R.id.pin_section_button);
        // Request code 0 is what onActivityResult matches on. A result code of 1 from
        // BipPayPinConfigurationActivity is taken as a configured PIN.
        pinButton.setOnClickListener(new app.listeners.BipPayPinNavigationListener(this));

        /*****************************************************************************************************************************/
        /******************************************************RESET DE PIN***********************************************************/
        /**************************************************************************************************************************/
        pinResetTextView = findViewById(R.id.pin_reset_section_textView);
        // A reset needs a non-empty email on the cached client; without one, a dialog offers to
        // open MyProfessionalDataActivity so the email can be registered.
        pinResetTextView.setOnClickListener(v -> {
            if (cache.getClient() != null  && cache.getClient().getEmail() != null && !cache.getClient().getEmail().isEmpty()){
                // Called before the request while the text view is still enabled, so it switches
                // to the in-progress text and attaches the progress bar. It also disables the
                // view, so further taps fire no click until the callback toggles it back.
                updateResetPinTextViewBasedOnStatus();
                doResetPinCommunication();
            }else{
                NotificationDialog registerEmailErrorDialog = new NotificationDialog(this) {
                    @Override
                    public void onConfirmClick() {
                        NavigationHandler.startActivityAnimated(BipPayConfigurationActivity.this , MyProfessionalDataActivity.class);
                    }

                    @Override
                    public void onCancelClick() {
                        dismiss();
                    }
                };
                registerEmailErrorDialog.setMessages(getString(R.string.bip_pay_register_email_required_error_message), getString(R.string.accept), getString(R.string.cancel) );
                registerEmailErrorDialog.show();
            }

        });

        //Sección de aceptar condiciones
        conditionsCheckBox = findViewById(R.id.conditions_section_checkbox);
        conditionsTextView = findViewById(R.id.conditions_section_link_textview);
        conditionsButton = findViewById(R.id.conditions_section_button);
        // The button is enabled only while the checkbox is ticked;
        // updateConditionsSectionBasedOnStatus keeps it in step.
        conditionsButton.setOnClickListener(v -> doAcceptConditionsCommunication());

        rootView = findViewById(R.id.activity_bip_pay_configuration_layout);

        // Both sections start hidden. The payment success callback reveals the payment section,
        // and updateContentBasedOnUserStatus reveals the PIN and conditions sections once a status
        // is known.
        setPaymentSectionVisibility(false);
        setNoPaymentSectionsVisibility(false);

        // The returned bar is kept so later paths can remove it; every later attach overwrites
        // this single reference.
        initialProgressBar = Common_operations.attachPlaceHolderProgressBar(headerImageView, R.color.mostaza);

        if (userStatusBipPay.getStatus() != UserStatusBipPay.STATUS_REQUESTING_TO_SERVICE)
            updateContentBasedOnUserStatus();
        else
            doUserStatusCommunication();

        // Issued in every case, in parallel with any status request; whichever response arrives
        // second lets updateLoadingBarBasedOnStatus drop the bar.
        doGetMediosPagoCommunication();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.BipPayConfigurationActivity_trackingName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the BipPayPinConfigurationActivity launch uses request code 0. Its RESULT_OK moves the user
        // to STATUS_ACTIVE, which shows the PIN as configured.
        if (requestCode == 0 && resultCode == BipPayPinConfigurationActivity.RESULT_OK){
            userStatusBipPay.setStatus(UserStatusBipPay.STATUS_ACTIVE);
            updateScreenBasedOnStatus();
        }
    }

    /*****************************************************************************************/
    /**********************************WEB SERVICES**************************************/
    /***************************************************************************************/

    /**
     * Servicio para realizar el alta del cliente como usuario de pagos
     * Si el usuario ya fue alta, se realizará el envío de las condiciones aceptadas.
     * Si se recibe un HTTP code 480 notificamos al usuario mediante un popup
     */
    private void doAcceptConditionsCommunication(){
        PaymentsAPI service = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        AltaUsuarioSplit user = new AltaUsuarioSplit(true);
        // STATUS_NO_CONDITIONS goes to altaUsuarioModificar; every other status goes to altaUsuario. Both send
        // the same AltaUsuarioSplit(true) body.
        Call<ResponseBody> call = userStatusBipPay.getStatus() == UserStatusBipPay.STATUS_NO_CONDITIONS ?
                service.altaUsuarioModificar(session.getToken(), session.getLanguage(), user) :
                service.altaUsuario(session.getToken(), session.getLanguage(), user);
        // A fresh placeholder replaces the stored reference. The button is disabled so the request
        // can't be sent twice, and each of success, fail and informError enables it again.
        initialProgressBar = Common_operations.attachPlaceHolderProgressBar(headerImageView, R.color.mostaza);
        conditionsButton.setEnabled(false);
        // The list holding 480 is handed to BaseCallback together with 0; informError below gives
        // code 480 its own message.
        call.enqueue(new BaseCallback<ResponseBody>(this, 0, Collections.singletonList(480)) {
            // A single dialog instance is shared by the three outcome paths. Confirm dismisses it
            // and cancel does nothing, so it behaves as a one-button notice.
            public final NotificationDialog dialog = new NotificationDialog(BipPayConfigurationActivity.this) {
                @Override
                public void onConfirmClick() {
                    dismiss();
                }

                @Override
                public void onCancelClick() {}
            };

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After a successful registration the user is treated as STATUS_NO_PIN: conditions
                // accepted, no PIN yet, PIN change and reset available.
                userStatusBipPay.setStatus(UserStatusBipPay.STATUS_NO_PIN);
                // null as the third text leaves the dialog with only the accept label, as in the
                // other notice dialogs here.
                dialog.setMessages(getString(R.string.bip_pay_configuration_pin_section_user_registered), getString(R.string.accept), null);
                dialog.show();
                conditionsButton.setEnabled(true);
                // With STATUS_NO_PIN the conditions section is redrawn as accepted, which hides
                // the accept button and enables PIN change and reset.
                updateScreenBasedOnStatus();
                Common_operations.removePlaceHolderProgressBar(initialProgressBar);
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                Common_operations.removePlaceHolderProgressBar(initialProgressBar);
                conditionsButton.setEnabled(true);
                dialog.setMessages(getString(R.string.bip_pay_change_fail), getString(R.string.accept), null);
                dialog.show();
            }

            @Override
            public void informError(int code, String message) {
                // The base handling runs first; this override then drops the progress bar and
                // picks the message by code, for example 480 gives bip_pay_error_480 and 500 gives
                // bip_pay_change_fail.
                super.informError(code, message);
                Common_operations.removePlaceHolderProgressBar(initialProgressBar);
                if(code == 480){
                    dialog.setMessages(getString(R.string.bip_pay_error_480), getString(R.string.accept), null);
                }else{
                    dialog.setMessages(getString(R.string.bip_pay_change_fail), getString(R.string.accept), null);
                }
                conditionsButton.setEnabled(true);
                dialog.show();
            }
        });
    }

    /**
     * Servicio que obtiene la lista de medios registrados para el cliente
     */
    private void doGetMediosPagoCommunication() {
        // split is true only when there is a cached client with a personal client and a split
        // value of "1" in any case. For example, split "1" with no personal client sends false.
        boolean split = cache.getClient() != null
                && cache.getClient().getPersonalClient() != null
                && "1".equalsIgnoreCase(cache.getClient().getSplit());
        Call<PaymentMethodList> paymentMethodList = ((CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3))
                .getPaymentMethodList(session.getToken(), session.getLanguage(), split);
        paymentMethodList.enqueue(new BaseCallback<PaymentMethodList>(this) {
            @Override
            public void success(Call<PaymentMethodList> call, Response<PaymentMethodList> response) {
                // A new, non-null list is made on every success, even for an empty body, so
                // updateLoadingBarBasedOnStatus then counts the methods as loaded.
                paymentMethods = new ArrayList<>();
                PaymentMethodList body = response.body();
                if (body != null){
                    // Professional entries come first and personal ones after. Each is tagged with
                    // its origin, and only those of the online service type are kept, so an
                    // offline card is dropped from both lists.
                    if (body.getProfessionalList() != null) {
                        for (PaymentMethod paymentMethodProfessional : body.getProfessionalList()) {
                            paymentMethodProfessional.setProfessional(true);
                            if (PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethodProfessional.getServiceType()))
                                paymentMethods.add(paymentMethodProfessional);
                        }
                    }
                    if (body.getPersonalList() != null) {
                        for (PaymentMethod paymentMethodPersonal : body.getPersonalList()) {
                            paymentMethodPersonal.setProfessional(false);
                            if (PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethodPersonal.getServiceType()))
                                paymentMethods.add(paymentMethodPersonal);
                        }
                    }
                }
                String paymentMethodsMessage = "Medios de pago online del cliente: " + paymentMethods;
                // The adapter gets the filtered list, and the delayed transition animates the
                // visibility changes that follow.
                paymentsAdapter.setContent(paymentMethods);
                TransitionManager.beginDelayedTransition(rootView);
                // Called with true, so the description text shows only when the filtered list is
                // empty, for example 0 online methods out of 3 returned.
                setPaymentSectionVisibility(true);
                updateLoadingBarBasedOnStatus();
            }

            @Override
            public void fail(Call<PaymentMethodList> call, Throwable t) {

            }
        });
    }

    /**
     * Servicio para solicitar el reset del PIN del usuario.
     * Al terminar la consulta, con éxito o con error, se restaura la vista del reset de PIN
     */
    private void doResetPinCommunication(){
        // The reset request needs only the session token and language; the text view was already
        // switched to its in-progress state by the click handler.
        Call<ResponseBody> call = ((PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS)).resetPin(session.getToken(), session.getLanguage());
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The view is disabled at this point, so this call removes the progress bar,
                // restores the normal text and typeface and enables it again; fail does the same.
                updateResetPinTextViewBasedOnStatus();
                // After a reset request the user is shown as STATUS_NO_PIN: conditions accepted, no PIN
                // configured, PIN change enabled.
                userStatusBipPay.setStatus(UserStatusBipPay.STATUS_NO_PIN);
                // With STATUS_NO_PIN the PIN icon turns to a warning and PIN change stays enabled.
                updateScreenBasedOnStatus();
                NotificationDialog resetPinDialog = new NotificationDialog(BipPayConfigurationActivity.this) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();
                    }

                    @Override
                    public void onCancelClick() {}
                };
                resetPinDialog.setMessages(getString(R.string.bip_pay_pin_reset_notification), getString(R.string.accept), null);
                resetPinDialog.show();
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                updateResetPinTextViewBasedOnStatus();
            }
        });
    }

    /**
     * Servicio para obtener el estado actual del usuario con respecto a PIN y condiciones aceptadas
     * Dependiendo de la respuesta del servicio se modifica la vista para mostrar el contenido referente al estado actual del usuario
     * Si se recibe un error 400, se carga la pantalla con el estado que ya se tiene
     */

    private void doUserStatusCommunication(){
        PaymentsAPI service = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        Call<UserStatusBipPay> call = service.estadoUsuario(session.getToken(), session.getLanguage());
        call.enqueue(new BaseCallback<UserStatusBipPay>(this) {
            @Override
            public void success(Call<UserStatusBipPay> call, Response<UserStatusBipPay> response) {
                // The body replaces the status object wholesale. A null body keeps the held
                // status and only drops the loading bar.
                UserStatusBipPay body = response.body();
                if (body == null) {
                    Common_operations.removePlaceHolderProgressBar(initialProgressBar);
                    return;
                }
                // The service response replaces the whole status object, not only its status
                // value.
                userStatusBipPay = body;
                String userStatusMessage = "Estado del cliente: " + userStatusBipPay;
                // Shows the PIN and conditions sections, applies the new status and drops the bar
                // if the payment list has already arrived.
                updateContentBasedOnUserStatus();
            }

            @Override
            public void fail(Call<UserStatusBipPay> call, Throwable t) {

            }

            @Override
            public void informError(int code, String errorMessage) {
                // Only 400 is handled here: the sections are shown with the status already held,
                // so updateScreenBasedOnStatus applies whatever case that status matches.
                if (code == 400)
                    updateContentBasedOnUserStatus();
            }
        });
    }

    /*****************************************************************************************/
    /**********************************VIEW MANAGEMENT****************************************/
    /***************************************************************************************/

    //Ocultamos/Mostramos las vistas de las secciones de PIN y Condiciones aceptadas
    private void setNoPaymentSectionsVisibility(boolean visibility){
        // All eight views switch together. pinResetTextView and conditionsButton visibility are
        // then overridden per status by the update methods, so callers must run those after this.
        pinStatusTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        pinStatusImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        pinStatusDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
        pinButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        pinResetTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        conditionsCheckBox.setVisibility(visibility ? View.VISIBLE : View.GONE);;
        conditionsTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        conditionsButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    //Ocultamos/Mostramos las vistas de la sección de tarjetas registradas
    private void setPaymentSectionVisibility(boolean visibility){
        // The description appears only when the section is shown and the list is null or empty.
        // With visibility false all three views are gone whatever the list holds.
        boolean paymentListEmpty = visibility && (paymentMethods == null || paymentMethods.isEmpty());
        paymentsDescriptionTextView.setVisibility(paymentListEmpty ? View.VISIBLE : View.GONE);
        paymentsSectionDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
        paymentsButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    //Actualizamos el contenido y vista de las secciones despues de identificar el estado del usuario
    private void updateContentBasedOnUserStatus(){
        // The sections are made visible before updateScreenBasedOnStatus, so the per-status
        // visibility of the reset text and accept button wins over the blanket VISIBLE.
        TransitionManager.beginDelayedTransition(rootView);
        setNoPaymentSectionsVisibility(true);
        updateScreenBasedOnStatus();
        updateLoadingBarBasedOnStatus();
    }

    //Ocultamos barra de progreso si ya ha sido obtenido el estado del usuario y la lista de medios de pago
    private void updateLoadingBarBasedOnStatus(){
        // Both data sources must be in. For example, with a status taken from the intent but the
        // payment list still pending, the bar stays until the payment success callback calls this
        // again.
        if (userStatusBipPay.getStatus() != UserStatusBipPay.STATUS_REQUESTING_TO_SERVICE && paymentMethods != null)
            Common_operations.removePlaceHolderProgressBar(initialProgressBar);
    }

    /*******************************************************************************************************************/
    /******************************************************POP UP*******************************************************/
    /******************************************************************************************************************/

    /**
     * Pop-up informativo con información referente a la baja de las condiciones
     */
    private void uncheckConditionsPopup(){
        // Shown when the user tries to untick already accepted conditions; the checkbox has
        // already been re-ticked, so the dialog only informs.
        NotificationDialog notificationDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        };
        // Uses the resource-id overload of setMessages; null again leaves a single accept button.
        notificationDialog.setMessages(R.string.bip_pay_uncheck_conditions_text, R.string.accept, null);
        notificationDialog.show();
    }

    /**
     * Actualiza la sección del PIN: icono y texto de estado, botón de cambio de PIN y visibilidad del reset
     */

    private void updatePinSectionBasedOnStatus(boolean pinExists, boolean changePinEnabled, boolean pinResetVisible){
        // The three flags are independent: updateScreenBasedOnStatus combines them per status, for
        // example a configured PIN with change disabled for STATUS_NO_CONDITIONS.
        pinStatusImageView.setImageResource(pinExists ? R.drawable.tick_icon : R.drawable.warning_icon_1_5);
        pinStatusTextView.setText(pinExists ? R.string.bip_pay_configuration_pin_section_configured_text : R.string.bip_pay_configuration_pin_section_not_configured_text);
        pinButton.setEnabled(changePinEnabled);
        pinResetTextView.setVisibility(pinResetVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the conditions label with a clickable link. When conditions are accepted the label is
     * the link text itself, otherwise a longer sentence that contains it.
     */
    private void updateConditionsSectionBasedOnStatus(boolean conditionsAccepted){
        String text = getString(conditionsAccepted? R.string.conditions_linkable_text : R.string.conditions_section_checkbox_not_accepted_text);
        String linkableText = getString(R.string.conditions_linkable_text);
        // The link text is searched for case-insensitively. In the accepted case the position is 0
        // and the whole label becomes the link; if it isn't found (-1) the label is shown without
        // a link.
        int linkablePosition = text.toLowerCase().indexOf(linkableText.toLowerCase());
        SpannableString contentText = new SpannableString(text);
        if (linkablePosition != -1) {
            contentText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Clients of the CAIXA collective get the CAIXA conditions document and all
                    // others the PREMIUM one, both under BDPAY.
                    if (Client.checkClientColective(Client.AGRUPACION_CAIXA, cache.getClient())) {
                        UserConditionsHandler handler = new UserConditionsHandler(BipPayConfigurationActivity.this, UserConditionsHandler.BDPAY, UserConditionsHandler.CAIXA);
                        handler.startPdfActivity();
                    }else {
                        UserConditionsHandler handler = new UserConditionsHandler(BipPayConfigurationActivity.this, UserConditionsHandler.BDPAY, UserConditionsHandler.PREMIUM);
                        handler.startPdfActivity();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The default link styling is kept and only its colour is replaced.
                    ds.setColor(getResources().getColor(R.color.agua_marina));
                }
            }, linkablePosition, linkablePosition + linkableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        conditionsTextView.setText(contentText);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        conditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        conditionsCheckBox.setChecked(conditionsAccepted);
        // The listener is replaced on each call and captures conditionsAccepted as it was then, so
        // it follows the latest status.
        conditionsCheckBox.setOnClickListener(new SlowClickListener() {
            @Override
            public void onSlowClick(View v) {
                // Before acceptance the checkbox only enables or disables the accept button. After
                // acceptance it is forced back to checked and the informational popup explains
                // that the conditions can't be withdrawn here.
                if (!conditionsAccepted){
                    conditionsButton.setEnabled(conditionsCheckBox.isChecked());
                }else {
                    conditionsCheckBox.setChecked(true);
                    uncheckConditionsPopup();
                }

            }
        });
        // The button starts out matching the checkbox and is hidden once conditions are accepted,
        // since there is nothing left to send.
        conditionsButton.setEnabled(conditionsCheckBox.isChecked());
        conditionsButton.setVisibility(conditionsAccepted ? View.GONE : View.VISIBLE);
    }
    /**
     * Actualiza el diseño de acuerdo al estado del usuario obtenido en el servicio de estado de usuario
     */
    private void updateScreenBasedOnStatus(){
        // Statuses only change through setStatus or by replacing the object, so this guards the
        // method if the held object is ever null.
        if (userStatusBipPay == null){
            return;
        }
        // Statuses not listed here, including STATUS_REQUESTING_TO_SERVICE, leave the PIN and
        // conditions views as they are.
        switch (userStatusBipPay.getStatus()){

            // STATUS_UNDEFINED: conditions not accepted, no PIN, PIN change and reset both unavailable.
            case UserStatusBipPay.STATUS_UNDEFINED:
                // Through updateConditionsSectionBasedOnStatus(false) the checkbox starts
                // unticked, so the accept button starts disabled until the user ticks it.
                updateConditionsSectionBasedOnStatus(false);
                updatePinSectionBasedOnStatus(false, false, false);
                break;

            // STATUS_ACTIVE: conditions accepted and PIN configured; PIN change and reset available.
            case UserStatusBipPay.STATUS_ACTIVE:
                updateConditionsSectionBasedOnStatus(true);
                updatePinSectionBasedOnStatus(true, true, true);
                break;

            // STATUS_NO_PIN: conditions accepted, no PIN yet; PIN change and reset available.
            case UserStatusBipPay.STATUS_NO_PIN:
                updateConditionsSectionBasedOnStatus(true);
                updatePinSectionBasedOnStatus(false, true, true);
                break;

            // STATUS_BLOCKED: conditions accepted, no PIN; only the reset stays available.
            case UserStatusBipPay.STATUS_BLOCKED:
                updateConditionsSectionBasedOnStatus(true);
                updatePinSectionBasedOnStatus(false, false, true);
                break;

            // STATUS_SUPERBLOCKED: conditions accepted with PIN change and reset both unavailable.
            case UserStatusBipPay.STATUS_SUPERBLOCKED:
                updateConditionsSectionBasedOnStatus(true);
                updatePinSectionBasedOnStatus(false, false, false);
                // Overrides the "not configured" text set just above with the superblocked
                // message, keeping the warning icon.
                pinStatusTextView.setText(R.string.bip_pay_configuration_pin_section_superblocked_text);
                break;

            // STATUS_NO_CONDITIONS: PIN configured but conditions not accepted. Accepting again goes through
            // altaUsuarioModificar in doAcceptConditionsCommunication.
            case UserStatusBipPay.STATUS_NO_CONDITIONS:
                // The conditions section is shown as not accepted, so the accept button is
                // visible, while the PIN icon still shows a configured PIN.
                updateConditionsSectionBasedOnStatus(false);
                updatePinSectionBasedOnStatus(true, false, false);
                break;

        }
    }

    //Actualizamos el estado del boton para el reseteo del PIN de acuerdo a si ya se ha generado o no una peticion

    private void updateResetPinTextViewBasedOnStatus(){
        // Works as a toggle keyed on the view's enabled state. Calls come in pairs: the tap turns
        // enabled into disabled with the in-progress state, and the response turns it back.
        if (pinResetTextView.isEnabled()){
            // Overwrites initialProgressBar, so the later removal in the else branch acts on this
            // bar.
            initialProgressBar = Common_operations.attachPlaceHolderProgressBar(headerImageView, R.color.mostaza);
            pinResetTextView.setText(R.string.bip_pay_request_new_pin_in_proccess);
            pinResetTextView.setTypeface(pinResetTextView.getTypeface(), Typeface.BOLD);
        }else {
            Common_operations.removePlaceHolderProgressBar(initialProgressBar);
            pinResetTextView.setText(R.string.bip_pay_request_new_pin);
            pinResetTextView.setTypeface(pinResetTextView.getTypeface(), Typeface.NORMAL);
        }
        // The flip comes last because both branches read isEnabled to choose the state they are
        // leaving.
        pinResetTextView.setEnabled(!pinResetTextView.isEnabled());
    }

    /***************************************************************************************************/
    /***********************************ASIGNACION DE VALORES********************************************/
    /***************************************************************************************************/

    private ConstraintLayout rootView;
    private RecyclerView paymentsRecyclerView;
    private PaymentsAdapter paymentsAdapter;
    private TextView paymentsDescriptionTextView;
    private View paymentsSectionDivider;
    private Button paymentsButton;

    private TextView pinStatusTextView;
    private View pinStatusDivider;
    private Button pinButton;
    private TextView pinResetTextView;

    private CheckBox conditionsCheckBox;
    private TextView conditionsTextView;
    private Button conditionsButton;

    private ImageView homeImageView;

    /**
     * Set in onCreate, replaced by the status service response and changed by setStatus after
     * accept, reset and PIN results; updateScreenBasedOnStatus reads it to drive the PIN and
     * conditions sections.
     */
    private UserStatusBipPay userStatusBipPay;
    /**
     * Null until the first successful payment-method response; updateLoadingBarBasedOnStatus
     * relies on that null to know the list is still pending.
     */
    private List<PaymentMethod> paymentMethods;
    /**
     * Holds only the most recent placeholder bar; each attach replaces it and each remove acts on
     * whichever bar it points to then.
     */
    private ProgressBar initialProgressBar;
}
