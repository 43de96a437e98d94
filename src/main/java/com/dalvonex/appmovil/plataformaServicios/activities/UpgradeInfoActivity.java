/*
 * Upgrade information screen: onCreate fills a container with an EmptyScreenInfoFragment made of a
 * header, a title and three icon-and-text rows, and attaches a listener to the send button.
 * doSendUpgradePetitionCommunication and notifyCancelEvent are package-private entry points that
 * UpgradeInfoDialog calls on confirm and on cancel. Sending posts a ContactQuery for the cached
 * client to the CRM v2 service. Meanwhile setLoadingViews disables the button and overlays a
 * progress bar, and the bottom menu is hidden. The callback then undoes these and shows either a
 * result dialog or a close-activity dialog.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.EmptyScreenInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ContactQuery;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;

public class UpgradeInfoActivity extends BaseActivity {

    /**
     * Query type sent in every upgrade ContactQuery.
     */
    private static final String UPGRADE_QUERY_KEY = "Solicita Upgrade";

    /**
     * Fragment de información de la vista.
     */
    private EmptyScreenInfoFragment emptyScreenInfoFragment;

    /**
     * Botón para enviar la solicitud de upgrade.
     */
    private Button sendButton;

    /**
     * Barra de progreso.
     */
    private ProgressBar progressBar;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradeInfoActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_info);

        this.selectedMenuOption = MenuOptions.PROFILE;

        this.setToolbarTitle(getString(R.string.MyDalvoNexPlansActivity));

        // The header image and title come first, the third argument is null, and then come three
        // drawable-and-text pairs in display order.
        emptyScreenInfoFragment = EmptyScreenInfoFragment.newInstance(
                R.drawable.upgrade_info_header_image, getString(R.string.upgrade_info_title_text), null,
                R.drawable.upgrade_info_item1_icon, getString(R.string.upgrade_info_item1_text),
                R.drawable.upgrade_info_item2_icon, getString(R.string.upgrade_info_item2_text),
                R.drawable.upgrade_info_item3_icon, getString(R.string.upgrade_info_item3_text));

        FragmentManager transaction = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = transaction.beginTransaction();
        fragmentTransaction.replace(R.id.empty_screen_info_layout, emptyScreenInfoFragment);
        // replace swaps out any fragment already in empty_screen_info_layout, so the container
        // holds only this one.
        fragmentTransaction.commit();
        sendButton = (Button) findViewById(R.id.send_button);
        // Muestra el dialog de confirmación del upgrade
        sendButton.setOnClickListener(new app.listeners.UpgradeInfoDialogListener(this));
    }

    final void doSendUpgradePetitionCommunication() {

        //Se obtiene el servicio ante el CRMv2
        CrmAPIv2 crmAPIv2 = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

        // A request needs the cached client's claveUnica; without a client or that value no
        // request is made and the close-activity dialog is shown instead.
        if (cache.getClient() != null && cache.getClient().getClaveUnica() != null) {
            setLoadingViews(true);

            changeBottomMenuVisibility(false);
            //Se realiza el envío del formulario
            ContactQuery form = new ContactQuery(cache.getClient().getClaveUnica(), UPGRADE_QUERY_KEY,
                    "-", cache.getClient().getTipoAgrupacion());

            // The session token goes in as the first argument of sendContactQuery, followed by the
            // session language and the form. The form holds the client's claveUnica, the upgrade
            // key, the literal "-" and the client's tipoAgrupacion.
            String environment = session.getToken();
            crmAPIv2.sendContactQuery(environment, session.getLanguage(), form).enqueue(new BaseCallback<ResponseBody>(this) {
                @Override
                public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The event is tracked only after the CRM call succeeds.
                    AnalyticsManager.trackEvent(AppsFlyerUtils.ACCEPT_UPGRADE);
                    setLoadingViews(false);
                    // The bottom menu is shown again once the request ends.
                    changeBottomMenuVisibility(true);
                    NotificationDialog dialog = new NotificationDialog(UpgradeInfoActivity.this) {
                        @Override
                        public void onConfirmClick() {
                            // Confirming the success dialog leaves the screen, and cancelling does
                            // nothing.
                            UpgradeInfoActivity.this.onBackPressed();
                        }

                        @Override
                        public void onCancelClick() {
                            return;
                        }
                    };
                    //Se indica el mensaje a mostrar en el dialog de devolución al usuario.
                    dialog.setMessages(getString(R.string.contact_form_send_ok_text), getString(R.string.accept), null);
                    dialog.show();
                }

                @Override
                public void informError(int code, String body) {
                    //Con error 400 solo se restablece la vista de carga.
                    if (code == 400) {
                        // This override restores the views only for code 400; other codes leave
                        // them as they are here.
                        setLoadingViews(false);
                        changeBottomMenuVisibility(true);
                    }
                }

                @Override
                public void fail(Call<ResponseBody> call, Throwable fail) {
                    // The button is re-enabled and the progress bar removed before the dialog that
                    // closes the activity is offered.
                    setLoadingViews(false);
                    Common_operations.showCloseActivityDialog(UpgradeInfoActivity.this);
                }
            });
        } else {
            Common_operations.showCloseActivityDialog(UpgradeInfoActivity.this);
        }
    }

    /**
     * Crea un registro de evento cuando el cliente cancela el proceso de upgrade.
     */
    final void notifyCancelEvent() {
        // Logs the client's email, or fixed text when no client is cached, together with a
        // cancellation description.
        crashlytics.logCustom("ProcesoUpgrade", "Cliente", "Accion",
                cache.getClient() != null ? cache.getClient().getEmail() : "Email de usuario no disponible",
                "Cancelación del proceso de upgrade");
    }

    /**
     * Montar/remover el layout de carga según se necesite.
     */
    private void setLoadingViews(boolean loading) {
        // The button stays disabled for as long as a request is in flight, so a second send cannot
        // start.
        this.sendButton.setEnabled(!loading);
        // The null check stops a second loading=true from attaching another bar. For example,
        // true, true, false attaches one bar and removes it, and the reset to null lets the next
        // true attach a fresh one.
        if (progressBar == null && loading) {
            //Cargando barra de carga
            progressBar = Common_operations.attachPlaceHolderProgressBar(this.backImageView, R.color.agua_marina, 52, 10);
        } else if (!loading) {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }
}
