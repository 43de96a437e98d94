/*
 * Registers a loyalty card of a given type, which arrives as a Gson JSON string in the intent
 * extras. onCreate reads the extras and builds three fragments. It also sets up a two-tab selector
 * whose tags switch the new-card fragment's view mode. The fragments are attached only after the
 * screen entry animation finishes. When the new-card fragment reports a confirmed number, the
 * activity checks that the cached client has an email and posts the card to the CRM service. It
 * then fetches cards of that type and opens the details screen with the first one, while the
 * shared isLoading flag hides content and blocks back navigation during the create request.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.customViews.TabLayoutByD;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.EmptyScreenInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.LoyaltyCardDetailsFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.LoyaltyCardNewFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardBenefit;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoyaltyCardComplete;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LoyaltyCardNewActivity extends BaseActivity implements LoyaltyCardNewFragment.Listener {

    /**
     * Key for the card as a Gson JSON string; it is used both to read this screen's input and to
     * pass the updated card on to LoyaltyCardDetailsActivity.
     */
    public static final String LOYALITY_CARD_KEY = "loyaltyCardKey";
    /**
     * Key for the payment-flow flag, which also travels on to LoyaltyCardDetailsActivity.
     */
    public static final String FROM_PAYMENT_PROCESS_KEY = "fromPaymentProcess";

    /**
     * Stays false when the intent carries no extras.
     */
    private boolean fromPaymentProcess = false;
    private LoyaltyCardComplete loyaltyCard;

    private LoyaltyCardDetailsFragment loyaltyCardFragment;
    private LoyaltyCardNewFragment newCardFragment;
    private EmptyScreenInfoFragment emptyScreenInfoFragment;

    private ViewGroup rootLayout;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private Group detailsContentGroup;
    private TabLayoutByD tabLayout;
    private ImageView closeImageView;

    /**
     * Set true when the create request starts and cleared only in informError; while true,
     * onBackPressed and the close icon do nothing.
     */
    private boolean isLoading;

    /**
     * Precondition: the card must have a type with a type name; otherwise
     * Common_operations.showCloseActivityDialog is shown and no request is sent.
     */
    private void doCreateLoyaltyCardCommunication(String cardNumber) {

        if (loyaltyCard == null || loyaltyCard.getCardType() == null || loyaltyCard.getCardType().getType() == null) {
            Common_operations.showCloseActivityDialog(this);
            return;
        }

        // Loading starts before the request is enqueued, so back navigation is blocked for as long
        // as the call is pending.
        setLoadingViews(true);
        // The body carries the entered number plus the type and emissor copied from the card type.
        // The status codes listed in the BaseCallback constructor are the ones informError handles
        // below.
        LoyaltyCardDetails details = new LoyaltyCardDetails();
        details.setNumber(cardNumber);
        details.setType(loyaltyCard.getCardType().getType());
        details.setEmissor(loyaltyCard.getCardType().getEmissor());
        ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).createLoyaltyCard(session.getToken(), details).enqueue(new BaseCallback<String>(this, 0, Arrays.asList(400, 460, 461, 462, 463, 503)) {
            @Override
            public void success(Call<String> call, Response<String> response) {
                // Only a 2xx response without an error body leads to the follow-up fetch; loading
                // views stay on during it.
                if (response.errorBody() == null && response.isSuccessful()) {
                    getCardAndStartDetailsActivity(fromPaymentProcess);
                }
            }

            // Nothing is done on failure here, so loading views are restored only through
            // informError.
            @Override
            public void fail(Call<String> call, Throwable t) {
            }

            @Override
            public void informError(int errorCode, String message) {
                // Views are restored before the dialog so the user can edit the number and retry.
                setLoadingViews(false);

                // A 400 shows the server's own message, 460 to 463 and 503 map to fixed localized
                // texts, and any other code shows no dialog.
                switch (errorCode) {
                    case 400:
                        Common_operations.showServerErrorMessageDialog(LoyaltyCardNewActivity.this, message);
                        break;
                    case 460:
                        Common_operations.showInformativeDialog(LoyaltyCardNewActivity.this, getString(R.string.loyalty_card_error_user_card_already_created));
                        break;
                    case 461:
                        Common_operations.showInformativeDialog(LoyaltyCardNewActivity.this, getString(R.string.loyalty_card_error_user_card_incorrect));
                        break;
                    case 462:
                        Common_operations.showInformativeDialog(LoyaltyCardNewActivity.this, getString(R.string.loyalty_card_error_user_without_card_created));
                        break;
                    case 463:
                        Common_operations.showInformativeDialog(LoyaltyCardNewActivity.this, getString(R.string.loyalty_card_error_user_data_incompleted));
                        break;
                    case 503:
                        Common_operations.showInformativeDialog(LoyaltyCardNewActivity.this, getString(R.string.temporary_unavailable_operation_error_text));
                        break;
                }
            }
        });
    }

    /**
     * Reloads the cards of the type just created to get the full details of the new card. The
     * parameter receives the field's value, so both always agree.
     */
    private void getCardAndStartDetailsActivity(boolean fromPaymentProcess) {

        ((CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2)).getLoyaltyCards(session.getToken(), loyaltyCard.getCardType().getType()).enqueue(new BaseCallback<List<LoyaltyCardDetails>>(this) {
            @Override
            public void success(Call<List<LoyaltyCardDetails>> call, Response<List<LoyaltyCardDetails>> rsp) {
                // Only the first returned card of the new card's type is used; a null or empty list
                // falls through to the else branch.
                if (rsp.errorBody() == null && rsp.isSuccessful() && rsp.body() != null && !rsp.body().isEmpty()) {

                    List<LoyaltyCardDetails> list = rsp.body();

                    Bundle bundle = new Bundle();

                    // Mutates the shared model so the details screen receives the card type
                    // together with the newly created card's details.
                    loyaltyCard.setCardDetails(list.get(0));
                    bundle.putString(LoyaltyCardNewActivity.LOYALITY_CARD_KEY, new Gson().toJson(loyaltyCard));
                    bundle.putBoolean(LoyaltyCardNewActivity.FROM_PAYMENT_PROCESS_KEY, fromPaymentProcess);

                    NavigationHandler.startActivityAnimated(LoyaltyCardNewActivity.this, LoyaltyCardDetailsActivity.class, bundle, fromPaymentProcess);

                } else {
                    // Fallback when no card comes back: inside the payment flow go to
                    // MenuActivity, otherwise to the card list.
                    if (fromPaymentProcess) {
                        NavigationHandler.startActivityAnimated(LoyaltyCardNewActivity.this, MenuActivity.class, true);
                    } else {
                        NavigationHandler.startActivityAnimated(LoyaltyCardNewActivity.this, LoyaltyCardsActivity.class, false);
                    }
                }
                // Outside the payment flow, this activity reports RESULT_OK and finishes after
                // navigating; inside it, the activity is not finished here.
                if (!fromPaymentProcess) {
                    setResult(RESULT_OK);
                    supportFinishAfterTransition();
                }
            }

            @Override
            public void fail(Call<List<LoyaltyCardDetails>> call, Throwable t) {
            }
        });
    }

    /**
     * Without extras, loyaltyCard stays null and fromPaymentProcess stays false; a missing boolean
     * extra reads as false.
     */
    private void setDataFromExtras(Intent i) {
        if (i == null || i.getExtras() == null) {
            return;
        }
        Bundle b = i.getExtras();

        loyaltyCard = new Gson().fromJson(b.getString(LoyaltyCardNewActivity.LOYALITY_CARD_KEY, ""), LoyaltyCardComplete.class);
        fromPaymentProcess = b.getBoolean(LoyaltyCardNewActivity.FROM_PAYMENT_PROCESS_KEY);
    }

    /**
     * Hides the details content and the bottom menu while loading and shows both again afterwards.
     * It also forwards the state to the details fragment once that fragment exists.
     */
    private void setLoadingViews(boolean isLoading) {
        this.isLoading = isLoading;
        if (detailsContentGroup != null) {
            detailsContentGroup.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        if (loyaltyCardFragment != null) {
            loyaltyCardFragment.setLoadingViews(isLoading);
        }
        changeBottomMenuVisibility(!isLoading);
    }

    /**
     * Fills up to three benefit slots from the card type's benefit list, in order. For example,
     * with two benefits the third slot gets a null image and a null description, and a fourth
     * benefit would be ignored. With no card type or no benefit list, the fragment is left without
     * content.
     */
    private void setupEmptyScreenInfoFragment() {
        if (loyaltyCard != null && loyaltyCard.getCardType() != null && loyaltyCard.getCardType().getBenefits() != null) {

            List<LoyaltyCardBenefit> list = loyaltyCard.getCardType().getBenefits();
            LoyaltyCardBenefit imageAndText1 = list.size() > 0 ? list.get(0) : null;
            LoyaltyCardBenefit imageAndText2 = list.size() > 1 ? list.get(1) : null;
            LoyaltyCardBenefit imageAndText3 = list.size() > 2 ? list.get(2) : null;

            emptyScreenInfoFragment.setContent(0, 0, null, null,
                    imageAndText1 != null ? imageAndText1.getImage() : null, imageAndText1 != null ? imageAndText1.getDescription() : null,
                    imageAndText2 != null ? imageAndText2.getImage() : null, imageAndText2 != null ? imageAndText2.getDescription() : null,
                    imageAndText3 != null ? imageAndText3.getImage() : null, imageAndText3 != null ? imageAndText3.getDescription() : null,
                    getResources().getDimensionPixelSize(R.dimen.loyalty_card_screen_info_icon_padding));

        }
    }

    /**
     * The existing-card tab is added first, matching the EXISTING_CARD mode newCardFragment is
     * created with. Reselecting a tab reapplies its mode.
     */
    private void setupTabLayout() {
        //Los tags los usamos como viewModes de LoyaltyCardNewFragment
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loyalty_card_existing_card_tab_title).setTag(LoyaltyCardNewFragment.EXISTING_CARD));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.loyalty_card_new_card_tab_title).setTag(LoyaltyCardNewFragment.NEW_CARD));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateNewCardFragmentView((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateNewCardFragmentView((String) tab.getTag());
            }
        });
    }

    /**
     * In the payment flow, the close icon replaces the back icon and the bottom menu is hidden.
     * backImageView comes from BaseActivity.
     */
    private void updateNavigationViews() {
        changeBottomMenuVisibility(!fromPaymentProcess);

        backImageView.setVisibility(fromPaymentProcess ? View.GONE : View.VISIBLE);
        closeImageView.setVisibility(fromPaymentProcess ? View.VISIBLE : View.GONE);
    }

    /**
     * The transition must begin before the mode change so the resulting layout change under
     * rootLayout is animated. rootLayout is assigned in onCreate before the tab listener is set
     * up.
     */
    private void updateNewCardFragmentView(String viewMode) {
        TransitionManager.beginDelayedTransition(rootLayout);
        newCardFragment.setViewMode(viewMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty_card_new);

        selectedMenuOption = MenuOptions.PROFILE;

        setDataFromExtras(getIntent());
        // The toolbar shows the card type name when a card was passed, and a generic details title
        // otherwise.
        if (loyaltyCard != null) {
            setToolbarTitle(loyaltyCard.getCardType().getType());
        } else {
            setToolbarTitle(getString(R.string.loyalty_card_details_title));
        }

        closeImageView = findViewById(R.id.close_imageView);
        // Closing goes through onBackPressed so the same isLoading guard applies.
        closeImageView.setOnClickListener(v -> onBackPressed());

        // Fragments are created and filled with data here but attached only in
        // onScreenAnimationFinish.
        loyaltyCardFragment = new LoyaltyCardDetailsFragment();
        loyaltyCardFragment.updateContent(loyaltyCard);

        emptyScreenInfoFragment = new EmptyScreenInfoFragment();
        setupEmptyScreenInfoFragment();

        newCardFragment = LoyaltyCardNewFragment.newInstance(LoyaltyCardNewFragment.EXISTING_CARD);

        rootLayout = findViewById(R.id.rootLayout);

        scrollView = findViewById(R.id.scrollView);
        detailsContentGroup = findViewById(R.id.details_content_group);

        this.tabLayout = findViewById(R.id.tabLayout);
        setupTabLayout();

        updateNavigationViews();

        // A placeholder progress bar covers the scroll view until the entry animation ends;
        // onScreenAnimationFinish removes it.
        progressBar = Common_operations.attachPlaceHolderProgressBar(scrollView, R.color.agua_marina);
        addScreenAnimationListener();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while a create request is pending.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    @Override
    public void onScreenAnimationFinish() {

        // The placeholder is removed, then a single transaction puts all three fragments into
        // their containers.
        Common_operations.removePlaceHolderProgressBar(progressBar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.loyalty_card_details_layout, loyaltyCardFragment);
        transaction.replace(R.id.loyalty_card_new_layout, newCardFragment);
        transaction.replace(R.id.empty_screen_info_layout, emptyScreenInfoFragment);

        transaction.commit();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.LoyaltyCardNewActivity_trackingName);
    }

    @Override
    public void onConfirmButtonClick(String loyaltyCardNumber) {
        // The keyboard is hidden before a dialog appears or the request starts.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
        }

        // A null client or a null or empty email blocks registration. The dialog's confirm opens
        // MyProfessionalDataActivity, cancel just dismisses, and the entered number is not sent.
        if (cache.getClient() == null || cache.getClient().getEmail() == null || cache.getClient().getEmail().isEmpty()) {

            NotificationDialog cardNumberErrorDialog = new NotificationDialog(this) {
                @Override
                public void onCancelClick() {
                    dismiss();
                }

                @Override
                public void onConfirmClick() {
                    NavigationHandler.startActivityAnimated(LoyaltyCardNewActivity.this, MyProfessionalDataActivity.class);
                }
            };
            cardNumberErrorDialog.setMessages(getString(R.string.bip_pay_register_email_required_error_message), getString(R.string.accept), getString(R.string.cancel));
            cardNumberErrorDialog.show();

        } else {

            // Only with an email on file is the card number sent to the server.
            doCreateLoyaltyCardCommunication(loyaltyCardNumber);
        }
    }
}
