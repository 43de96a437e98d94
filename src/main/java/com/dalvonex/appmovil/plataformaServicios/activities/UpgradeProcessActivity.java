/*
 * Runs an account upgrade as a paged flow with a user-data page and, when the cached client has no
 * payment method, a payment page. Creation prefills the user-data page from nationality, client
 * and address requests. The right button submits the current page: user data sends the upgrade,
 * and a successful response starts a login whose success advances the pager or, on the last step,
 * opens the finish screen. The payment page opens a card-entry screen and advances once a card is
 * added. The loading state follows CallHandler callbacks and stays on while calls or the login are
 * still running.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.Nationality;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.ProgressMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.RegistrationFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.RegistrationPaymentFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.UpgradeProcessUserDataFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradeClient;
import com.dalvonex.appmovil.plataformaServicios.utils.LoginServicesHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import com.dalvonex.appmovil.analitycs.AppsFlyerUtils;

public class UpgradeProcessActivity extends BaseActivity implements ProgressMenuFragment.Listener,
        CallHandler.CallHandlerListener, LoginServicesHandler.Listener {
    private ImageView backImageView;
    /**
     * Last value applied by setLoadingViewsVisibility; it lets repeated calls with the same value
     * return early and blocks back navigation while true.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    private ProgressMenuFragment progressMenuFragment;
    private CallHandler callHandler;
    private ViewGroup toolbarLayout;
    /**
     * Pager pages in order: index 0 is the user-data fragment, index 1 the payment fragment when
     * present.
     */
    private List<RegistrationFragment> processFragments;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private UpgradeProcessUserDataFragment userDataFragment;
    private RegistrationPaymentFragment paymentFragment;
    /**
     * The in-flight upgrade call; it is not cleared on success, so after a completed upgrade and
     * login any further submission is ignored.
     */
    private Call<ResponseBody> unifiedCall;
    private LoginServicesHandler loginServicesHandler;
    private TextView toolbarTextView;

    /**
     * Only one upgrade request may be in flight. A 400 or a failed follow-up login clears
     * unifiedCall, so the user can submit again.
     */
    private void doClientUpgradeCommunication(UpgradeClient content) {
        if (unifiedCall != null) {
            return;
        }

        // The request carries the session token and language plus the form content built by the
        // user-data fragment.
        unifiedCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).upgradeClient(
                session.getToken(), session.getLanguage(), content);
        // Hands the call to the shared CallHandler, whose active-call count gates hiding the
        // loading views in finishedCall and cancelledCall.
        callHandler.startCall(unifiedCall);

        CallHandler.enqueueSingletonCall(
                unifiedCall,
                new BaseCallback<ResponseBody>(this, Collections.singletonList(400)) {
                    @Override
                    public void informError(int status, String msg) {
                        // Base error handling runs first; only a 400 gets the extra handling
                        // below, so other error statuses leave unifiedCall set.
                        super.informError(status, msg);

                        if (status == 400) {
                            unifiedCall = null;
                            NotificationDialog notificationDialog = new NotificationDialog(
                                    UpgradeProcessActivity.this) {
                                @Override
                                public void onConfirmClick() {
                                    dismiss();
                                }


                                @Override
                                public void onCancelClick() {
                                }
                            };

                            // The error message goes through concatenateJsonStrings before
                            // display; the dialog has only an accept button because the cancel
                            // text is null.
                            String text = Common_operations.concatenateJsonStrings(msg);
                            notificationDialog.setMessages(
                                    text, UpgradeProcessActivity.this.getString(R.string.accept), null);
                            notificationDialog.show();
                        }
                    }

                    @Override
                    public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Analytics events fire before login is started with the same session
                        // token.
                        AnalyticsManager.trackEvent(AppsFlyerUtils.UPGRADE_PAY_CLIENT);
                        mocaTrackScreen("bd_screen_bienvenida_pay" ,UpgradeProcessActivity.this);
                        // The page does not advance here; notifyLoginCompletedSucessfully advances
                        // it, and notifyLoginCompletedWithError clears unifiedCall instead.
                        loginServicesHandler.initLogin(session.getToken());
                    }

                    @Override
                    public void fail(Call<ResponseBody> call, Throwable t) {

                    }
                }
        );
    }

    /**
     * Takes the cached client's address value and, on a successful response, prefills the address
     * fields of the user-data page.
     */
    private void doGetAddressCommunication(String content) {
        Call<Address> apiCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getAddressMapped(
                session.getToken(), session.getLanguage(), content);
        callHandler.startCall(apiCall);

        apiCall.enqueue(new BaseCallback<Address>(this) {
            @Override
            public void success(Call<Address> call, Response<Address> response) {
                // Both checks must pass; a response with an error body or a non-2xx code leaves
                // the fields untouched.
                if (response.errorBody() == null && response.isSuccessful()) {
                    Address address = response.body();
                    userDataFragment.fillAddressFieldsWithInitialInfo(address);
                }
            }

            @Override
            public void fail(Call<Address> call, Throwable t) {

            }
        });
    }

    private void doGetClientCommunication() {
        Call<Client> apiCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getCliente(
                session.getToken(), session.getLanguage());

        callHandler.startCall(apiCall);
        apiCall.enqueue(new BaseCallback<Client>(this) {
            @Override
            public void success(Call<Client> call, Response<Client> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    Client client = response.body();
                    userDataFragment.fillFieldsWithInitialInfo(client);
                }
            }

            @Override
            public void fail(Call<Client> call, Throwable t) {

            }
        });
    }

    /**
     * Only the language is sent, no token; the fragment null check guards the spinner update.
     */
    private void doNationalitiesCommunication() {
        Call<List<Nationality>> apiCall = ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getNacionalidades(session.getLanguage());
        callHandler.startCall(apiCall);

        apiCall.enqueue(new BaseCallback<List<Nationality>>(this) {
            @Override
            public void success(Call<List<Nationality>> call, Response<List<Nationality>> response) {
                if (response.errorBody() == null && response.isSuccessful() &&
                        userDataFragment != null) {
                    userDataFragment.updateNationalitiesSpinner(response.body());
                }
            }

            @Override
            public void fail(Call<List<Nationality>> call, Throwable t) {

            }
        });
    }

    /**
     * Opens card entry for both service types with a non-personal flag; onActivityResult handles
     * the result by matching REQUEST_CODE.
     */
    private void doStartPaymentActivity() {
        Bundle bundle = new Bundle();
        bundle.putString(NewPaymentMethodActivity.PAYMENT_METHOD_KEY, NewPaymentMethodActivity.PAYMENT_METHOD_CARD_KEY);
        bundle.putString(NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_KEY, NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_BOTH_KEY);
        bundle.putBoolean(NewPaymentMethodActivity.IS_PERSONAL_TYPE_KEY, false);
        NavigationHandler.startActivityAnimated(this, NewPaymentMethodActivity.class, bundle,
                false, true, NewPaymentMethodActivity.REQUEST_CODE);
    }

    /**
     * Steps are 1-based and pager positions 0-based. For example, from step 1 of 2, goNextStep
     * moves to step 2 and shows page 1. When the current step is the last, it opens the finish
     * screen instead of advancing.
     */
    private void goNextStep() {
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof UpgradeProcessUserDataFragment) {
            // Leaving the user-data page relabels the buttons so the left one reads skip, which
            // onLeftButtonClick turns into another goNextStep, and hides the back arrow.
            progressMenuFragment.setButtonsText(getString(R.string.skip), getString(R.string.next), false);
            setBackImageViewVisibility(false);
        }
        if (!progressMenuFragment.isLastStep()) {
            // Clears any loading state before the page change; it returns early if loading is
            // already off.
            setLoadingViewsVisibility(false);
            progressMenuFragment.goNextStep();
            viewPager.setCurrentItem(progressMenuFragment.getCurrentStep() - 1);
        } else {
            BipPayRegisterFinishActivity.startUpgradeFinishActivity(
                    this,
                    getString(R.string.bip_pay_register_finish_main_message_text),
                    getString(R.string.bip_pay_register_finish_secondary_message_text),
                    MenuActivity.class,
                    hasBipPayEnabled, true);
        }
    }

    /**
     * Order matters because pager positions and progress steps both index into this list.
     */
    private void initializeProcessFragments(boolean isUserWithoutPaymentMethod) {
        processFragments = new ArrayList<>();
        processFragments.add(userDataFragment);
        if (isUserWithoutPaymentMethod) {
            processFragments.add(paymentFragment);
        }
    }

    /**
     * Nationalities and the client are always requested; the address only when the cached client
     * has one.
     */
    private void loadInitialContentFromServices() {
        doNationalitiesCommunication();
        doGetClientCommunication();

        if (cache.getClient() != null && cache.getClient().getDireccionCliente() != null) {
            doGetAddressCommunication(cache.getClient().getDireccionCliente());
        }
    }

    /**
     * A getContent exception is swallowed and treated like null content, so the tap does nothing.
     * The upgrade is sent only when the user-data page returns an UpgradeClient; the payment page
     * opens card entry for any non-null content.
     */
    private void processFragmentClick(RegistrationFragment fragment) {
        Object content = null;
        try {
            content = fragment.getContent();
        } catch (Exception e) {
            // content stays null when the fragment cannot provide it
        }

        if (content != null) {
            if (fragment instanceof UpgradeProcessUserDataFragment && content instanceof UpgradeClient) {
                doClientUpgradeCommunication((UpgradeClient) content);
            } else if (fragment instanceof RegistrationPaymentFragment) {
                doStartPaymentActivity();
            }
        }
    }

    /**
     * The back arrow shows only when requested and the current page is the user-data page; on the
     * payment page it stays hidden.
     */
    private void setBackImageViewVisibility(final boolean show) {
        boolean hasPersonalData = false;
        if (pagerAdapter != null && viewPager != null) {
            hasPersonalData = pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof UpgradeProcessUserDataFragment;
        }
        backImageView.setVisibility(show && hasPersonalData ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the spinner, the back arrow, both menu buttons and the current page's inputs
     * together, so they never disagree.
     */
    private void setLoadingViewsVisibility(final boolean isLoading) {
        if (this.isLoading == isLoading) {
            return;
        }

        this.isLoading = isLoading;
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        setBackImageViewVisibility(!isLoading);
        progressMenuFragment.setButtonsEnabled(!isLoading, !isLoading, true);
        ((RegistrationFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).setEnabledContent(!isLoading);
    }

    /**
     * Same rule as finishedCall: loading clears only when no tracked call remains and the login
     * handler is idle. For example, with the client and nationality requests in flight, the first
     * to finish leaves one active call and the spinner stays on.
     */
    @Override
    public void cancelledCall(Call call) {
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            setLoadingViewsVisibility(false);
        }
    }

    @Override
    public void finishedCall(Call call) {
        if (callHandler.getActiveCallsCount() == 0 && !loginServicesHandler.isRunning()) {
            setLoadingViewsVisibility(false);
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradeProcessActivity_trackingName);
    }

    @Override
    public void notifyCurrentProccess(final String lastRequestAccomplished) {
    }

    /**
     * Loading is cleared first; the goNextStep that follows then skips its own redundant clear
     * through the early return.
     */
    @Override
    public void notifyLoginCompletedSucessfully() {
        setLoadingViewsVisibility(false);
        goNextStep();
    }

    @Override
    public void notifyLoginCompletedWithError(final String gcmToken) {
        // Clearing the call lets the user submit the upgrade again after a failed login.
        unifiedCall = null;
        setLoadingViewsVisibility(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must match the request code, be RESULT_OK and carry extras; otherwise nothing
        // happens.
        if (requestCode == NewPaymentMethodActivity.REQUEST_CODE && resultCode == RESULT_OK &&
                data != null && data.getExtras() != null) {
            if (cache != null && cache.getClient() != null) {
                Client client = cache.getClient();
                // The client-type checks are independent, so a client matching both fires both
                // events.
                if(Client.isLiteOrRider(client)) {
                    AnalyticsManager.trackAppsFlyerEvent("add_payment_method_register_client_lite");
                }
                if(Client.isPay(client)) {
                    AnalyticsManager.trackEvent(AppsFlyerUtils.ADD_PAYMENT_METHOD_REGISTER_CLIENT_PAY);
                }
            }

            //Using alert dialogs
            final NotificationDialog dialog = new NotificationDialog(UpgradeProcessActivity.this) {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick() {
                    // Advancing happens only after the user confirms the card dialog.
                    goNextStep();
                }
            };
            dialog.setMessages(getString(R.string.card_added_correctly), getString(R.string.accept), null);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while loading or on any page past user data, so the payment step
        // cannot be left by the back button.
        if (!isLoading && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof UpgradeProcessUserDataFragment) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setToolbarTitle, which looks up the toolbar views,
        // including the back arrow.
        setContentView(R.layout.activity_upgrade_process);

        setToolbarTitle(getString(R.string.UpgradeProcessActivity));
        TrackableActivity.tolog(" FORMULARIO " + getLocalClassName());

        // Both handlers must exist before any request starts, since their callbacks query them.
        loginServicesHandler = new LoginServicesHandler(this, this);
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);

        userDataFragment = new UpgradeProcessUserDataFragment();
        paymentFragment = new RegistrationPaymentFragment();

        // Assumes a cached client; a null or empty payment method adds the payment page.
        boolean isUserWithoutPayment = cache.getClient().getMedioPago() == null || cache.getClient().getMedioPago().isEmpty();
        initializeProcessFragments(isUserWithoutPayment);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return processFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the same instances from processFragments, so other code can call getItem
                // to read the current page's fragment.
                return (Fragment) processFragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        progressMenuFragment = (ProgressMenuFragment) getSupportFragmentManager().findFragmentById(R.id.progress_menu_fragment);
        if (progressMenuFragment != null) {
            // Starts at step 1 of the page count, with no left button text and next on the right.
            progressMenuFragment.updateContent(1, processFragments.size(), null, getString(R.string.next));
        }

        // Requests run last because their callbacks and startedCall use the fragments, pager and
        // progress menu set up above.
        loadInitialContentFromServices();
    }

    @Override
    public void onDestroy() {
        if (callHandler != null) {
            // CallHandler comes from getInstance and outlives this activity, so the listener is
            // removed to stop callbacks reaching a destroyed screen.
            callHandler.removeCallHandlerListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLeftButtonClick() {
        // The left button skips the current step without submitting it.
        goNextStep();
    }

    @Override
    public void onRightButtonClick() {
        // The right button submits whatever page is currently shown.
        processFragmentClick((RegistrationFragment) pagerAdapter.getItem(viewPager.getCurrentItem()));
    }

    @Override
    public void setToolbarTitle(final String titulo) {
        // Besides setting the title, this wires the toolbar back arrow to onBackPressed, so it
        // follows the same loading and page rules.
        this.toolbarLayout = (ViewGroup) findViewById(R.id.toolbar_layout);

        if (this.toolbarLayout != null) {
            toolbarTextView = (TextView) this.toolbarLayout.findViewById(R.id.toolbar_title);
            if (toolbarTextView != null) {
                toolbarTextView.setText(titulo);
            }

            backImageView = (ImageView) toolbarLayout.findViewById(R.id.toolbar_home_imageView);
            if (backImageView != null) {
                backImageView.setOnClickListener(view -> onBackPressed());
            }
        }
    }

    @Override
    public void startedCall(Call call) {
        // Any call started through the shared handler turns loading on.
        setLoadingViewsVisibility(true);
    }
}
