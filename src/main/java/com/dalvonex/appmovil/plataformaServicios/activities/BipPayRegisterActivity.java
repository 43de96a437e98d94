/*
 * Runs a two-page BipPay registration flow in a ViewPager: page 0 holds the conditions and page 1
 * holds the payment methods. Once the window's enter transition ends or is cancelled, it asks for
 * the user's BipPay status. A known status jumps to the configuration screen; otherwise it loads
 * the payment method lists and reveals the pager. Activating needs a client email, then either
 * accepts the conditions at once when an online payment method exists, or moves to the payments
 * page where using a card replicates it as online and adding one returns through onActivityResult,
 * both ending in the same accept call. The enableBack, isBackPressed, isPaused and progressBar
 * fields are shared by these asynchronous callbacks and are switched mainly through
 * setLoadingViews.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.BipPayRegisterConditionsFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.BipPayRegisterPaymentsFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AltaUsuarioSplit;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UserStatusBipPay;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Owns both fragments and acts as their listener, so every button on either page routes back into
 * the request chain defined here.
 */
public class BipPayRegisterActivity extends BaseActivity implements BipPayRegisterPaymentsFragment.Listener, BipPayRegisterConditionsFragment.Listener {

    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ViewGroup contentLayout;

    /**
     * Set only through setLoadingViews; while false, onBackPressed returns early and the screen
     * cannot be left with back.
     */
    private boolean enableBack;

    /**
     * Starts as a no-argument PaymentMethodList and is replaced when the list request succeeds, so
     * checkbox and activate clicks made before that reply see the initial object.
     */
    private PaymentMethodList paymentMethodList;
    private BipPayRegisterConditionsFragment registerConditionsFragment;
    private BipPayRegisterPaymentsFragment registerPaymentsFragment;
    /**
     * Together with isPaused, this stops goToBipPayConfiguration from starting another screen
     * after the user has backed out or while this activity is paused.
     */
    private boolean isBackPressed;
    private boolean isPaused;

    @Override
    public String getTrackableScreenName() {
        return this.getString(R.string.BipPayRegisterActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bip_pay_register);

        selectedMenuOption = MenuOptions.PROFILE;
        setToolbarTitle("");
        enableBack = true;
        isBackPressed = false;
        isPaused = false;
        paymentMethodList = new PaymentMethodList();

        contentLayout = (ViewGroup) findViewById(R.id.content_layout);

        // When the client is in the collective group, the payment-method item gets 0 as its icon
        // and null as its text instead of the card icon and label.
        boolean isColective = Client.checkClientColective(Client.AGRUPACION_CAIXA, CachedData.getInstance(BipPayRegisterActivity.this).getClient());
        // The activate button starts disabled and is only turned on by onCheckBoxCheckClick.
        registerConditionsFragment = BipPayRegisterConditionsFragment.newInstance(
                R.drawable.bip_pay_register_header_image,
                getString(R.string.bip_pay_register_header_title),
                getString(R.string.bip_pay_register_header_subtitle),
                R.drawable.switch_on_icon_with_padding,
                getString(R.string.bip_pay_register_accept_conditions_item_text),
                isColective ? 0 : R.drawable.bip_pay_credit_card_big_icon,
                isColective ? null : getString(R.string.bip_pay_register_payment_method_item_text),
                R.drawable.bip_pay_pin_big_icon,
                getString(R.string.bip_pay_register_check_pin_text))
                .setActivateButtonEnabled(false);

        registerPaymentsFragment = BipPayRegisterPaymentsFragment.newInstance();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Stays hidden until a payment list reply calls setLoadingViews(false), which makes it
        // visible.
        viewPager.setVisibility(View.INVISIBLE);
        // The behavior value 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode;
        // getItem hands back the two held instances rather than building new ones, position 1
        // being payments and any other position the conditions page.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public Fragment getItem(int position) {

                switch (position) {
                    case 1:
                        return registerPaymentsFragment;
                    default:
                        return registerConditionsFragment;
                }
            }

            @Override
            public int getCount() {

                return 2;
            }
        };

        viewPager.setAdapter(pagerAdapter);

        // The status request waits for the enter transition; both the end and the cancel callbacks
        // start it, so it runs either way the transition finishes.
        getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {

                doGetUserStatusCommunication();
            }

            @Override
            public void onTransitionCancel(Transition transition) {

                doGetUserStatusCommunication();
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    @Override
    public void onPause() {

        super.onPause();

        isPaused = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        isPaused = false;
    }

    @Override
    public void onBackPressed() {

        if (!enableBack) {
            return;
        }

        // Set before super so an in-flight status or replica reply that later calls
        // goToBipPayConfiguration does nothing.
        isBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only a RESULT_OK from the new payment method screen goes on to accept the
            // conditions; any other result leaves the payments page as it is.
            case NewPaymentMethodActivity.REQUEST_CODE:

                if (resultCode == Activity.RESULT_OK) {
                    doAcceptConditionsCommunication();
                }
                break;
        }
    }

    private void goToBipPayConfiguration() {

        // Skipped when the user has pressed back or the activity is paused; otherwise this screen
        // is finished so it is not left beneath configuration.
        if (!isBackPressed && !isPaused) {
            NavigationHandler.startActivityAnimated(this, BipPayConfigurationActivity.class, null, false, true, 55016);
            BipPayRegisterActivity.this.finish();
        }
    }

    private void goToRegistrationCompleted() {

        // The event is tracked before navigating, and this activity is not finished here.
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_BIP_PAY_REGISTRATION_OK);
        NavigationHandler.startActivityAnimated(this, BipPayRegisterFinishActivity.class);
    }

    @Override
    public void onUseButtonClick(PaymentMethod paymentMethod) {

        // The one-argument form also disables back and hides the bottom menu until a reply
        // arrives.
        setLoadingViews(true);
        doReplicaPaymentMethodCommunication(paymentMethod);
    }

    @Override
    public void onAddButtonClick() {

        // The new method is requested as an online card that is not of personal type.
        Bundle args = new Bundle();
        args.putString(NewPaymentMethodActivity.PAYMENT_METHOD_KEY, NewPaymentMethodActivity.PAYMENT_METHOD_CARD_KEY);
        args.putString(NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_KEY, NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_ONLINE_KEY);
        args.putBoolean(NewPaymentMethodActivity.IS_PERSONAL_TYPE_KEY, false);

        NavigationHandler.startActivityAnimated(this, NewPaymentMethodActivity.class, args, false, true, NewPaymentMethodActivity.REQUEST_CODE);
    }

    @Override
    public void onCheckBoxCheckClick(boolean value) {

        // Since && binds tighter than ||, this is value && (online || (config != null &&
        // canChangePaymentMethods)). For example, checked with no online methods and a null
        // configuration gives false; checked with one online method gives true; unchecked always
        // gives false.
        boolean shouldEnableActivateButton =
                value && (hasOnlinePayments(paymentMethodList) || cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangePaymentMethods());

        registerConditionsFragment.setActivateButtonEnabled(shouldEnableActivateButton);
    }

    @Override
    public void onActivateButtonClick() {

        // A null client or a null or empty email shows a dialog whose confirm opens the
        // professional data screen; the early return leaves the button state untouched.
        if (cache.getClient() == null || cache.getClient().getEmail() == null || cache.getClient().getEmail().isEmpty()) {

            NotificationDialog notificationDialog = new NotificationDialog(this) {

                @Override
                public void onConfirmClick() {

                    NavigationHandler.startActivityAnimated(BipPayRegisterActivity.this, MyProfessionalDataActivity.class);
                }

                @Override
                public void onCancelClick() {

                    this.dismiss();
                }
            };
            notificationDialog.setMessages(this.getString(R.string.bip_pay_register_email_required_error_message), this.getString(R.string.accept),
                    this.getString(R.string.cancel));
            notificationDialog.show();

            return;
        }

        // Only onCheckBoxCheckClick turns the button back on in this class; neither branch below
        // does.
        registerConditionsFragment.setActivateButtonEnabled(false);

        // If has online payment method, then accept bip pay plan, else go to register payment method.
        if (hasOnlinePayments(paymentMethodList)) {
            doAcceptConditionsCommunication();
        } else {
            // getOfflineCreditCard returns null when no offline card exists, and that null is
            // passed to the fragment as is.
            registerPaymentsFragment.setUsePaymentMethod(getOfflineCreditCard(paymentMethodList));
            viewPager.setCurrentItem(1);
        }
    }

    private void doGetUserStatusCommunication() {

        // Api call
        PaymentsAPI service = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        Call<UserStatusBipPay> call = service.estadoUsuario(
                session.getToken(),
                session.getLanguage()
        );

        // Viewstate
        setLoadingViews(true, true);

        // Queue callback
        call.enqueue(new BaseCallback<UserStatusBipPay>(this) {

            @Override
            public void success(Call<UserStatusBipPay> call, Response<UserStatusBipPay> response) {

                UserStatusBipPay userStatusBipPay = response.body();

                // A null body is treated like STATUS_UNDEFINED, so it takes the registration path.
                if (userStatusBipPay != null && userStatusBipPay.getStatus() != UserStatusBipPay.STATUS_UNDEFINED) {
                    // User is already registered
                    goToBipPayConfiguration();
                } else {
                    // User is not registered, continue right flow
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_BIP_PAY_REGISTRATION);
                    doGetPaymentMethodsCommunication();
                    // The toolbar keeps the blank title from onCreate unless this path runs.
                    setToolbarTitle(getString(R.string.BipPayRegisterActivity));
                }
            }

            @Override
            public void fail(Call<UserStatusBipPay> call, Throwable error) {
            }
        });
    }

    private void doGetPaymentMethodsCommunication() {

        // Service call
        CrmAPIv3 service = (CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3);
        Call<PaymentMethodList> call = service.getPaymentMethodList(
                session.getToken(),
                session.getLanguage(),
                cache.getClient() != null && cache.getClient().getPersonalClient() != null);

        // Queue call
        call.enqueue(new BaseCallback<PaymentMethodList>(this) {

            @Override
            public void success(Call<PaymentMethodList> call, Response<PaymentMethodList> response) {

                // A missing body becomes two empty lists, so hasOnlinePayments then returns false
                // and getOfflineCreditCard returns null.
                if (response.body() == null) {
                    paymentMethodList = new PaymentMethodList(new ArrayList<PaymentMethod>(), new ArrayList<PaymentMethod>());
                } else {
                    paymentMethodList = response.body();
                }

                setLoadingViews(false);
            }

            @Override
            public void informError(int errorCode, String errorMessage) {

                // Only a 400 clears the loading state here; other error codes leave the pager
                // hidden and back disabled.
                if (errorCode == 400) {
                    setLoadingViews(false);
                }
            }

            @Override
            public void fail(Call<PaymentMethodList> call, Throwable error) {
            }
        });
    }

    /**
     * Checks the professional list first, then the personal list, returning true at the first
     * SERVICE_TYPE_ONLINE entry; null or empty lists are skipped. Calling equals on the constant
     * means a null service type just fails the match.
     */
    private boolean hasOnlinePayments(PaymentMethodList paymentMethodList) {

        if (paymentMethodList.getProfessionalList() != null && !paymentMethodList.getProfessionalList().isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethodList.getProfessionalList()) {
                if (PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethod.getServiceType())) {
                    return true;
                }
            }
        }

        if (paymentMethodList.getPersonalList() != null && !paymentMethodList.getPersonalList().isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethodList.getPersonalList()) {
                if (PaymentMethod.SERVICE_TYPE_ONLINE.equals(paymentMethod.getServiceType())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks only in the professional list and returns the first entry that is both offline and a
     * card, or null if none matches or the list is null or empty.
     */
    private PaymentMethod getOfflineCreditCard(PaymentMethodList paymentMethodList) {

        if (paymentMethodList.getProfessionalList() != null && !paymentMethodList.getProfessionalList().isEmpty()) {
            for (PaymentMethod paymentMethod : paymentMethodList.getProfessionalList()) {
                if (PaymentMethod.SERVICE_TYPE_OFFLINE.equals(paymentMethod.getServiceType()) &&
                        PaymentMethod.CARD_ID.equals(paymentMethod.getType())) {
                    return paymentMethod;
                }
            }
        }

        return null;
    }

    private void doReplicaPaymentMethodCommunication(PaymentMethod paymentMethod) {

        // The token clearing and online service type are applied to the clone; the payment id sent
        // with the request is read from the argument.
        PaymentMethod paymentMethodClone = paymentMethod.clone();
        paymentMethodClone.setCardToken(null);
        paymentMethodClone.setServiceType(PaymentMethod.SERVICE_TYPE_ONLINE);

        // Service call
        CrmAPIv2 service = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<String> call = service.createReplicaPaymentMethod(
                session.getToken(),
                session.getLanguage(),
                paymentMethod.getPaymentId(),
                paymentMethodClone
        );

        // Queue call
        call.enqueue(new BaseCallback<String>(this) {

            @Override
            public void success(Call<String> call, Response<String> response) {

                // Success needs all three: body() non-null, errorBody() null and isSuccessful() true. Any other reply
                // shows a generic error, whose confirm goes to configuration, subject to the back
                // and pause checks there.
                if (response.body() != null && response.errorBody() == null && response.isSuccessful()) {
                    doAcceptConditionsCommunication();
                } else {
                    NotificationDialog errorDialog = new NotificationDialog(BipPayRegisterActivity.this) {

                        @Override
                        public void onConfirmClick() {

                            goToBipPayConfiguration();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    };

                    errorDialog.setMessages(getString(R.string.error_message_generic_title), getString(R.string.accept), null);
                    errorDialog.show();
                }
            }

            @Override
            public void fail(Call<String> call, Throwable error) {
            }
        });
    }

    private void doAcceptConditionsCommunication() {

        // Service call
        PaymentsAPI service = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        // Registers the user with an AltaUsuarioSplit built from true; on success the flow moves
        // to the completion screen.
        Call<ResponseBody> call = service.altaUsuario(
                session.getToken(),
                session.getLanguage(),
                new AltaUsuarioSplit(true)
        );

        // Viewstate
        setLoadingViews(true);

        // Queue call
        call.enqueue(new BaseCallback<ResponseBody>(this, 0, Collections.singletonList(480)) {

            // One dialog per request, shared by informError and fail; its confirm dismisses it and
            // opens the menu screen.
            public final NotificationDialog dialog = new NotificationDialog(BipPayRegisterActivity.this) {

                @Override
                public void onConfirmClick() {

                    dismiss();
                    NavigationHandler.startActivityAnimated(BipPayRegisterActivity.this, MenuActivity.class, true);
                }

                @Override
                public void onCancelClick() {
                }
            };

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {

                goToRegistrationCompleted();
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                // Any code other than 480 keeps the generic failure text.
                super.informError(errorCode, errorMessage);

                String errorText = getString(R.string.bip_pay_change_fail);

                if (errorCode == 480) {
                    errorText = getString(R.string.bip_pay_error_480);
                }

                dialog.setMessages(errorText, getString(R.string.accept), null);
                dialog.show();
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {

                dialog.setMessages(getString(R.string.bip_pay_change_fail), getString(R.string.accept), null);
                dialog.show();
            }
        });
    }

    /**
     * Ties back and the bottom menu to the loading flag: true disables both, false enables both.
     */
    private void setLoadingViews(boolean value) {
        setLoadingViews(value, !value);
    }

    /**
     * A progress bar is attached only when none exists, so repeated true calls do not stack bars;
     * false removes it and clears the field so the next true attaches a fresh one.
     */
    private void setLoadingViews(boolean value, boolean enable) {

        enableBack = enable;
        changeBottomMenuVisibility(enable);
        viewPager.setVisibility(value ? View.INVISIBLE : View.VISIBLE);

        if (value) {
            if (progressBar == null) {
                progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
            }
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }

}
