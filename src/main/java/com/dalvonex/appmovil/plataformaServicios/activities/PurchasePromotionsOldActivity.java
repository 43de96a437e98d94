/*
 * Runs a paged purchase flow in a ViewPager: a promotions catalogue, the purchase bag list, and
 * then payment and address pages that are added only when the cached client lacks that data. On
 * creation it fetches the client's existing obes, keys their promotion ids into
 * promotionsCatalogueMap with null placeholders, and requests details for each. When CallHandler
 * reports no active calls and the map holds no nulls, onAllCallsCompleted either rebuilds the bag
 * or refreshes the catalogue. Page changes set currentStep, and once scrolling settles
 * executeTasksBasedOnStep loads data or toggles the progress menu. Moving past the last page sends
 * the bag as JSON to PurchasePromotionsResumeOldActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPI;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.fragments.ProgressMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.PromotionsCatalogueFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.PurchaseBagDetailsListFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.RegistrationAddressFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.RegistrationFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.registration.RegistrationPaymentFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Promotion;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBag;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBagItem;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PurchasePromotionsOldActivity extends BaseActivity implements ProgressMenuFragment.Listener, PromotionsCatalogueFragment.Listener, PurchaseBagDetailsListFragment.Listener, CallHandler.CallHandlerListener {

    /**
     * Rebuilt from the cached obes plus the promotion map in onAllCallsCompleted; its item count
     * gates the right menu button and the remaining-obes limit.
     */
    private PurchaseBag purchaseBag;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Ordered pages of the pager, where list index equals pager position: catalogue at 0, bag list
     * at 1, then payment and address only when initializeProcessFragments adds them.
     */
    private List<Fragment> processFragments;
    private CachedData cache;
    private SessionData session;
    /**
     * Stays null until a page is selected or setViewPagerDefaultFragment assigns it;
     * executeTasksBasedOnStep treats null as CATALOGUE.
     */
    private Steps currentStep;
    private ProgressBar progressBar;
    private ProgressMenuFragment progressMenuFragment;
    private RegistrationAddressFragment addressFragment;
    private RegistrationPaymentFragment paymentFragment;
    private PromotionsCatalogueFragment promotionsCatalogueFragment;
    private PurchaseBagDetailsListFragment purchaseBagItemsListFragment;
    private List<Promotion> promotionsCatalogueList;
    /**
     * Keyed by promotion id; a null value means that promotion's details request has not yet
     * stored a result, which isMapLoaded checks before any list is built.
     */
    private Map<String, Promotion> promotionsCatalogueMap;
    private boolean isLoading;
    /**
     * Read by onBackPressed; set to false only while an address is being saved.
     */
    private boolean allowExit;
    private ProgressBar initialProgressBar;
    /**
     * Set when a non-empty obes response arrives, so onAllCallsCompleted knows the pending detail
     * requests belong to an obes reload rather than a catalogue refresh.
     */
    private boolean isLoadingObes;
    /**
     * True only for the load started from onCreate; that load picks the default page, while later
     * reloads after adding a promotion advance one step.
     */
    private boolean isFirstLoad;
    /**
     * Last catalogue request; it is cancelled when a newer one starts, so an older response does
     * not overwrite a newer list.
     */
    private Call currentCall;
    /**
     * Detail requests and the client update are registered through startCall; the catalogue, obes,
     * address and delete requests are not, so finishedCall reacts only to the registered ones.
     */
    private CallHandler callHandler;

    /**
     * Each value matches one page fragment type, resolved in findCurrentStepFragment; UNKNOWN_STEP
     * covers a fragment of any other type.
     */
    public enum Steps {
        CATALOGUE,
        PROMOTIONS_LIST,
        ADDRESS,
        PAYMENT,
        UNKNOWN_STEP
    }

    /**
     * Order matters here: cache and purchaseBag must exist before initializeProcessFragments reads
     * them, processFragments must exist before the adapter is built, and the obes load runs last,
     * once the pager is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_promotions);

        session = SessionData.getInstance(this);
        cache = CachedData.getInstance(this);
        allowExit = true;
        isLoading = false;
        isLoadingObes = false;
        isFirstLoad = true;

        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        promotionsCatalogueMap = new HashMap<>();
        promotionsCatalogueList = new ArrayList<>();
        purchaseBag = new PurchaseBag();

        setToolbarTitle(getString(R.string.PurchasePromotionsActivity));

        // The inherited back view is hidden before the field is pointed at the close button, so
        // the visible control goes through onBackPressed and obeys allowExit.
        if (backImageView != null) {
            backImageView.setVisibility(View.GONE);
        }

        backImageView = findViewById(R.id.close_imageView);
        backImageView.setOnClickListener(view -> onBackPressed());

        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);

        initializeProcessFragments();
        viewPager = findViewById(R.id.view_pager);
        // With at most four pages, a limit of four keeps every page alive, so the fragment fields
        // stay attached while the user moves between steps.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return processFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return processFragments.get(position);
            }

            // Returns the list index so goToStep can locate a fragment; a fragment not in the
            // list, or a null one, yields -1, which goToStep ignores.
            @Override
            public int getItemPosition(Object object) {
                return processFragments.indexOf(object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the step; the work for the page waits for the idle scroll state so
                // it runs once, after the animation ends.
                currentStep = findCurrentStepFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    executeTasksBasedOnStep();
                }
            }
        });

        progressMenuFragment = (ProgressMenuFragment) getSupportFragmentManager().findFragmentById(R.id.progress_menu_fragment);
        if (progressMenuFragment != null) {
            // The menu starts hidden because the flow may open on the catalogue page, which shows
            // no menu.
            progressMenuFragment.updateContent(1, processFragments.size() - 1, null, getString(R.string.next));
            progressMenuFragment.setVisibility(false);
        }

        // First obes load; it decides whether the flow opens on the catalogue or on the bag list.
        doGetObesCommunication(true);
    }

    @Override
    public void onDestroy() {
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    /**
     * A successful NewPaymentMethodActivity result carries a JSON PaymentMethod whose id becomes
     * the cached client's payment method, after which the flow leaves the payment page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NewPaymentMethodActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    PaymentMethod newPM = ((new Gson()).fromJson(data.getStringExtra(NewPaymentMethodActivity.PAYMENT_RESULT), PaymentMethod.class));

                    cache.getClient().setMedioPago(newPM.getPaymentId());
                    goNextStep();
                }
            }
        }
    }

    /**
     * Back navigation is ignored while allowExit is false, which happens only while an address is
     * being saved.
     */
    @Override
    public void onBackPressed() {
        if (allowExit) {
            super.onBackPressed();
        }
    }

    @Override
    public void startedCall(Call call) {

    }

    /**
     * Both conditions are needed: no registered call is still running and every promotion in the
     * map has its details. The activity state check stops the update when a callback arrives after
     * the screen has closed.
     */
    @Override
    public void finishedCall(Call call) {
        if (callHandler.getActiveCallsCount() == 0 && isMapLoaded()) {
            if (!this.isFinishing() && !this.isDestroyed()) {
                onAllCallsCompleted();
            }
        }
    }

    @Override
    public void cancelledCall(Call call) {

    }

    @Override
    public void onLeftButtonClick() {
        goPreviousStep();
    }

    /**
     * On the address page the form is validated before saving, and a successful save advances the
     * page. On the payment page the card screen opens and the advance happens in onActivityResult.
     * Every other page advances directly.
     */
    @Override
    public void onRightButtonClick() {
        switch (currentStep) {
            case ADDRESS:
                if (addressFragment != null && addressFragment.validateAddress()) {
                    doAddressCommunication(addressFragment.getAddress(RegistrationAddressFragment.AddressTypes.ALL));
                }
                break;
            case PAYMENT:
                doStartPaymentActivity();
                break;
            default:
                goNextStep();
                break;
        }
    }

    @Override
    public void onPromotionSelected(Promotion promotion) {
        doAddObesCommunication(promotion);
    }

    /**
     * A promotional code is looked up with the device count currently chosen in the catalogue.
     */
    @Override
    public void onPromotionDiscountClick(String promotionDiscountCode) {
        doGetPromotionsByPromotionalCode(promotionDiscountCode, getDevicesNumber());
    }

    @Override
    public void onAddPurchaseBagItemClick() {
        goToStep(Steps.CATALOGUE);
    }

    @Override
    public void onPurchaseBagItemDeleteClick(PurchaseBagItem purchaseBagItem) {
        doDeleteObeCommunication(purchaseBagItem);
    }

    /**
     * The device-count buttons reload the catalogue for that many devices.
     */
    @Override
    public void notifyObesNumberButtonClick(int number) {
        doGetPromotionsCommunication(number);
    }


    /**
     * The menu buttons stay disabled while the bag list is deleting items.
     */
    @Override
    public void isDeletingItems(boolean isDeleting) {
        updateProgressMenuEnabledButtons(!isDeleting);
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.PurchasePromotionsActivity_trackingName);
    }

    /**
     * After an obes reload, the bag is rebuilt from the cached obes using the now complete map.
     * The first load picks the default page; later loads clear the catalogue and advance from
     * catalogue (position 0) to the bag list. Otherwise the finished calls were catalogue detail
     * requests, so the catalogue is redrawn.
     */
    private void onAllCallsCompleted() {
        if (isLoadingObes) {
            isLoadingObes = false;
            purchaseBag.addObes(cache.getObes(), promotionsCatalogueMap);

            if (isFirstLoad) {
                setViewPagerDefaultFragment();
            }
            else {
                if (promotionsCatalogueFragment != null) {
                    promotionsCatalogueFragment.updateContent(new ArrayList<Promotion>());
                }

                goNextStep();
            }
        }
        else {
            updateCatalogueRecyclerView();
        }
    }

    /**
     * Catalogue hides the menu and reloads promotions. The bag list shows and enables the menu,
     * refreshes its items and recomputes the add limits. Payment and address show the menu with
     * the current pager position marked.
     */
    private void executeTasksBasedOnStep() {
        Steps step = currentStep;

        if (step == null) {
            step = Steps.CATALOGUE;
        }

        switch (step) {
            case CATALOGUE:
                updateProgressMenuVisibility(false);
                doGetPromotionsCommunication(getDevicesNumber());
                break;

            case PROMOTIONS_LIST:
                if (purchaseBagItemsListFragment != null) {
                    updateProgressMenuVisibility(true);
                    updateProgressMenuEnabledButtons(true);
                    purchaseBagItemsListFragment.updateContent(purchaseBag.getItems());
                    updateCanPurchaseItemsView();
                }
                break;

            default:
                updateProgressMenuVisibility(true);
                if (progressMenuFragment != null) {
                    progressMenuFragment.setCurrentStep(viewPager.getCurrentItem(), true);
                }
                break;
        }
    }

    /**
     * Payment is added only when a client is cached with no payment method, and address only when
     * that client lacks a shipping or client address. For example, a client with a payment method
     * but no shipping address gets catalogue, bag list and address. With no cached client, only
     * two pages exist.
     */
    private void initializeProcessFragments() {
        processFragments = new ArrayList<>();

        promotionsCatalogueFragment = new PromotionsCatalogueFragment();
        processFragments.add(promotionsCatalogueFragment);

        purchaseBagItemsListFragment = new PurchaseBagDetailsListFragment();
        // Called before the bag list page is added so both fragments start with the limits derived
        // from the empty bag.
        updateCanPurchaseItemsView();
        processFragments.add(purchaseBagItemsListFragment);

        if (cache.getClient() != null && cache.getClient().getMedioPago() == null) {
            paymentFragment = new RegistrationPaymentFragment();
            processFragments.add(paymentFragment);
        }

        if (cache.getClient() != null && (cache.getClient().getDireccionEnvio() == null || cache.getClient().getDireccionCliente() == null)) {
            addressFragment = new RegistrationAddressFragment();
            processFragments.add(addressFragment);
        }
    }

    private void updateProgressMenuVisibility(boolean isVisible) {
        if (progressMenuFragment != null) {
            progressMenuFragment.setVisibility(isVisible);
        }
    }

    /**
     * The right button additionally needs at least one bag item, so an empty bag can never be
     * carried forward.
     */
    private void updateProgressMenuEnabledButtons(boolean isEnabled) {
        if (progressMenuFragment != null) {
            progressMenuFragment.setButtonsEnabled(isEnabled, isEnabled && purchaseBag.getItemsSize() > 0, true);
        }
    }

    /**
     * Besides the spinner and buttons, a registration page's form is disabled while its request
     * runs.
     */
    private void setProgressMenuViewsVisibility(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        updateProgressMenuEnabledButtons(!isLoading);
        Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        if (currentFragment instanceof RegistrationFragment) {
            ((RegistrationFragment)currentFragment).setEnabledContent(!isLoading);
        }
    }

    private void setCatalogueViewsVisibility(boolean isLoading) {
        if (promotionsCatalogueFragment != null) {
            promotionsCatalogueFragment.setLoadingViewsVisibility(isLoading);
        }
    }

    private void setLoadingViewsVisibility(boolean isLoading) {
        setLoadingViewsVisibility(isLoading, true);
    }

    /**
     * The back view stays visible unless loading with exit disallowed. Loading visuals depend on
     * the step: the catalogue uses its own views, payment and address use the progress menu, and
     * the bag list and unknown steps only update the flags.
     */
    private void setLoadingViewsVisibility(boolean isLoading, boolean allowExit) {
        this.isLoading = isLoading;
        this.allowExit = allowExit;
        backImageView.setVisibility(!this.isLoading || allowExit ? View.VISIBLE : View.GONE);

        switch (currentStep) {
            case CATALOGUE:
                setCatalogueViewsVisibility(this.isLoading);
                break;

            case PAYMENT:
            case ADDRESS:
                setProgressMenuViewsVisibility(this.isLoading);
                break;
        }
    }

    /**
     * currentStep is assigned directly, and executeTasksBasedOnStep is called here, because moving
     * to the page already shown raises no page or scroll events to trigger them.
     */
    private void setViewPagerDefaultFragment() {
        if (initialProgressBar != null) {
            Common_operations.removePlaceHolderProgressBar(initialProgressBar);
        }

        if (purchaseBag.isFilled()) {
            goToStep(currentStep = Steps.PROMOTIONS_LIST);
        }
        else {
            goToStep(currentStep = Steps.CATALOGUE);
        }

        executeTasksBasedOnStep();
    }

    /**
     * Falls back to one device when the catalogue fragment is absent.
     */
    private int getDevicesNumber() {
        return promotionsCatalogueFragment != null ? promotionsCatalogueFragment.getDevicesNumber() : 1;
    }

    /**
     * Past the last page, the whole bag is serialized with Gson and passed to the summary screen.
     */
    private void goNextStep() {
        if (viewPager.getCurrentItem() < (processFragments.size() - 1)) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString(PurchasePromotionsResumeOldActivity.PURCHASE_BAG_KEY, new Gson().toJson(purchaseBag));
            NavigationHandler.startActivityAnimated(this, PurchasePromotionsResumeOldActivity.class, bundle, true);
        }
    }

    /**
     * Does nothing on the first page.
     */
    private void goPreviousStep() {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * A step whose fragment was never created resolves to -1 and leaves the pager where it is.
     */
    private void goToStep(Steps step) {
        int position = -1;

        switch (step) {
            case CATALOGUE:
                position = pagerAdapter.getItemPosition(promotionsCatalogueFragment);
                break;

            case PROMOTIONS_LIST:
                position = pagerAdapter.getItemPosition(purchaseBagItemsListFragment);
                break;

            case ADDRESS:
                position = pagerAdapter.getItemPosition(addressFragment);
                break;

            case PAYMENT:
                position = pagerAdapter.getItemPosition(paymentFragment);
                break;
        }

        if (position != -1) {
            viewPager.setCurrentItem(position);
        }
    }

    private Steps findCurrentStepFragment() {
        return findCurrentStepFragment(viewPager.getCurrentItem());
    }

    /**
     * Maps a pager position to its step by fragment type.
     */
    private Steps findCurrentStepFragment(int position) {
        Fragment currentFragment = pagerAdapter.getItem(position);
        Steps step = Steps.UNKNOWN_STEP;

        if (currentFragment == null) {
            return Steps.UNKNOWN_STEP;
        }

        if (currentFragment instanceof PromotionsCatalogueFragment) {
            step = Steps.CATALOGUE;
        }
        else if (currentFragment instanceof PurchaseBagDetailsListFragment) {
            step = Steps.PROMOTIONS_LIST;
        }
        else if (currentFragment instanceof RegistrationPaymentFragment) {
            step = Steps.PAYMENT;
        }
        else if (currentFragment instanceof RegistrationAddressFragment) {
            step = Steps.ADDRESS;
        }

        return step;
    }

    // A null value marks a promotion whose details are still being downloaded
    private boolean isMapLoaded() {
        for (Promotion promotion : promotionsCatalogueMap.values()) {
            if (promotion == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Swaps each catalogue summary for the detailed promotion stored under its id, keeping the
     * server's order. It is called only after isMapLoaded has confirmed that every detail has been
     * fetched.
     */
    private void buildDetailedPromotionsList() {
        if (promotionsCatalogueList != null && !promotionsCatalogueList.isEmpty()) {
            List<Promotion> detailedPromotionsList = new ArrayList<>();

            for (Promotion promotion : promotionsCatalogueList) {
                detailedPromotionsList.add(promotionsCatalogueMap.get(promotion.getPromotionId()));
            }

            promotionsCatalogueList.clear();
            promotionsCatalogueList = detailedPromotionsList;
        }
    }

    private void loadInMap(List<Promotion> promotions) {
        loadInMap(promotions, true);
    }

    /**
     * Only ids not yet in the map are touched, so a promotion is fetched once however often it
     * appears. For example, with A already mapped and a list [A, B], only B gets a null
     * placeholder and one details request. Without loadDetails, the given object is stored as is.
     */
    private void loadInMap(List<Promotion> promotions, boolean loadDetails) {
        if (promotions != null && !promotions.isEmpty()) {
            for (Promotion promotion : promotions) {
                if (!promotionsCatalogueMap.containsKey(promotion.getPromotionId())) {
                    if (loadDetails) {
                        promotionsCatalogueMap.put(promotion.getPromotionId(), null);
                        doGetPromotionDetailsCommunication(promotion.getPromotionId());
                    }
                    else {
                        promotionsCatalogueMap.put(promotion.getPromotionId(), promotion);
                    }
                }
            }
        }
    }

    /**
     * Each obe yields an id-only promotion, so details are fetched per distinct promotion; two
     * obes of the same promotion cause a single request.
     */
    private void loadInMapFromObes(List<Obe> obesList) {
        List<Promotion> promotions = new ArrayList<>();

        if (obesList != null && !obesList.isEmpty()) {
            for (Obe obe : obesList) {
                Promotion promotion = new Promotion();
                promotion.setPromotionId(obe.getPromotionId());
                promotions.add(promotion);
            }
        }

        loadInMap(promotions, true);
    }

    /**
     * Remaining capacity is maxObes minus bag items. For example, with a maximum of 5 and 3 items,
     * 2 remain: a company client ("Empresa", any case) gets device buttons for up to 2, other
     * clients get 0, and the bag list still allows adds. With 5 items, 0 remain and adding is
     * disabled everywhere.
     */
    private void updateCanPurchaseItemsView() {
        boolean canAddPurchaseBagItems = cache != null && cache.getAppConfiguration() != null && purchaseBag != null &&
                (cache.getAppConfiguration().getMaxObes() - purchaseBag.getItemsSize()) > 0;

        if (promotionsCatalogueFragment != null) {
            boolean isCompanyClient = canAddPurchaseBagItems && cache.getClient() != null && "Empresa".equalsIgnoreCase(cache.getClient().getTipoCliente());

            promotionsCatalogueFragment.setDeviceButtonsLayoutVisibility(isCompanyClient ? (cache.getAppConfiguration().getMaxObes() - purchaseBag.getItemsSize()) : 0);
        }

        if (purchaseBagItemsListFragment != null) {
            purchaseBagItemsListFragment.allowAddPurchaseBagItems(canAddPurchaseBagItems);
        }
    }

    /**
     * Called only once the map holds every detail; it also re-enables the device buttons that
     * doAddObesCommunication disabled.
     */
    private void updateCatalogueRecyclerView() {
        setLoadingViewsVisibility(false);
        buildDetailedPromotionsList();

        if (promotionsCatalogueFragment != null) {
            promotionsCatalogueFragment.setDeviceButtonsEnabled(true);
        }

        if (promotionsCatalogueList != null && promotionsCatalogueFragment != null) {
            promotionsCatalogueFragment.updateContent(promotionsCatalogueList);
        }
    }

    /**
     * Opens card entry for an offline, non-personal service, and the result comes back through
     * onActivityResult under REQUEST_CODE.
     */
    private void doStartPaymentActivity() {
        Bundle bundle = new Bundle();
        bundle.putString(NewPaymentMethodActivity.PAYMENT_METHOD_KEY, NewPaymentMethodActivity.PAYMENT_METHOD_CARD_KEY);
        bundle.putString(NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_KEY, NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_OFFLINE_KEY);

        bundle.putBoolean(NewPaymentMethodActivity.IS_PERSONAL_TYPE_KEY, false);

        NavigationHandler.startActivityAnimated(this, NewPaymentMethodActivity.class, bundle, false, true, NewPaymentMethodActivity.REQUEST_CODE);
    }

    /**
     * Registered with callHandler so that finishedCall runs when the request ends. On success, the
     * parsed promotion replaces the null placeholder under its id.
     */
    private void doGetPromotionDetailsCommunication(final String promotionId) {
        Call<ServiceResponse<String>> call =
                ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getPromocion(session.getToken(), promotionId, session.getLanguage());

        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                if (!response.body().isHayError() && response.isSuccessful() && response.body().getRespuesta() != null) {
                    Promotion promotion = new Gson().fromJson(response.body().getRespuesta(), Promotion.class);

                    promotionsCatalogueMap.put(promotion.getPromotionId(), promotion);
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Catalogue for the client, filtered by device count.
     */
    public void doGetPromotionsCommunication(int devicesNumber) {
        Call<ServiceResponse<String>> call =
                ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getPromocionesCliente(session.getToken(), devicesNumber, session.getLanguage());

        doGetPromotionsCommunication(call, false);
    }

    /**
     * The response is a single promotion, which is appended to the catalogue rather than replacing
     * it.
     */
    public void doGetPromotionsByPromotionalCode(String promotionalCode, int devicesNumber) {
        Call<ServiceResponse<String>> call =
                ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getPromocionesCodigoPromocional(session.getToken(), promotionalCode, devicesNumber, session.getLanguage());

        doGetPromotionsCommunication(call, true);
    }

    /**
     * Catalogue filtered by a grouping code, handled like the client catalogue.
     */
    public void doGetPromotionsByGroupingCode(String groupingCode) {
        Call<ServiceResponse<String>> call =
                ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).getPromocionesCodigoAgrupador(session.getToken(), groupingCode, session.getLanguage());

        doGetPromotionsCommunication(call, false);
    }

    /**
     * Shows loading and cancels the previous catalogue request. A list response replaces the
     * catalogue and queues details for unknown ids: if none were needed, the list is drawn at
     * once, otherwise finishedCall draws it later. A promotional code response stores and appends
     * one promotion. An error response only hides loading.
     */
    private void doGetPromotionsCommunication(Call<ServiceResponse<String>> call, final boolean isPromotionCall) {
        setLoadingViewsVisibility(true);

        if (currentCall != null) {
            currentCall.cancel();
        }

        currentCall = call;
        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                if (!response.body().isHayError() && response.isSuccessful() && response.body().getRespuesta() != null) {
                    Type listType = new TypeToken<List<Promotion>>() {
                    }.getType();

                    if (!isPromotionCall) {
                        promotionsCatalogueList = new Gson().fromJson(response.body().getRespuesta(), listType);
                        loadInMap(promotionsCatalogueList);

                        if (isMapLoaded()) {
                            updateCatalogueRecyclerView();
                        }
                    }
                    else {
                        if (promotionsCatalogueFragment != null) {
                            setLoadingViewsVisibility(false);
                            Promotion promotion = new Gson().fromJson(response.body().getRespuesta(), Promotion.class);
                            promotionsCatalogueMap.put(promotion.getPromotionId(), promotion);
                            promotionsCatalogueFragment.addContent(promotion, true);
                        }
                    }
                } else {
                    setLoadingViewsVisibility(false);
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Device buttons are disabled so a second selection cannot be sent meanwhile. Obes are created
     * for the chosen device count, and a successful creation reloads obes as a non-first load,
     * which ends by moving to the bag list.
     */
    private void doAddObesCommunication(Promotion promotion) {
        if (promotionsCatalogueFragment != null) {
            promotionsCatalogueFragment.setDeviceButtonsEnabled(false);
        }

        CrmAPIv2 crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<String>> call = crmAPI.createObes(session.getToken(), session.getLanguage(), getDevicesNumber(), new Obe(promotion.getPromotionId()));

        call.enqueue(new BaseCallback<List<String>>(this) {
            @Override
            public void success(Call<List<String>> call, Response<List<String>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    doGetObesCommunication(false);
                }
            }

            @Override
            public void fail(Call<List<String>> call, Throwable t) {

            }
        });
    }

    /**
     * A non-empty result clears the map and the bag before repopulating, so removed obes do not
     * linger, and it caches the obes for onAllCallsCompleted. An empty result has nothing to
     * fetch, so the default page is chosen immediately.
     */
    private void doGetObesCommunication(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;

        if (this.isFirstLoad) {
            initialProgressBar = Common_operations.attachPlaceHolderProgressBar(viewPager, R.color.agua_marina, 52, 10);
        }

        CrmAPIv2 crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<List<Obe>> call = crmAPI.getObes(session.getToken(), session.getLanguage(), false);

        call.enqueue(new BaseCallback<List<Obe>>(this) {
            @Override
            public void success(Call<List<Obe>> call, Response<List<Obe>> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        promotionsCatalogueMap.clear();
                        purchaseBag.getItems().clear();
                        isLoadingObes = true;
                        cache.setObes(response.body());
                        loadInMapFromObes(response.body());
                    }
                    else {
                        setViewPagerDefaultFragment();
                    }
                }
            }

            @Override
            public void fail(Call<List<Obe>> call, Throwable t) {

            }
        });
    }

    /**
     * Back navigation is blocked while the address saves. The returned body is the new address id
     * with its quotes stripped, and it is assigned to each role the address is flagged for before
     * the client itself is updated.
     */
    private void doAddressCommunication(final Address address) {
        CrmAPIv2 crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

        setLoadingViewsVisibility(true, false);
        Call<ResponseBody> call = crmAPI.createAddress(session.getLanguage(), address);

        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {
                    try {
                        String id = response.body().string();
                        Client client = cache.getClient();

                        if (id != null) {
                            id = id.replace("\"", "");

                            if (address.isDireccionCliente()) {
                                client.setDireccionCliente(id);
                            }

                            if (address.isDireccionFacturacion()) {
                                client.setDireccionFacturacion(id);
                            }

                            if (address.isDireccionEnvio()) {
                                client.setDireccionEnvio(id);
                            }

                            doUpdateClientCommunication(client);
                        }
                    }
                    catch (IOException e) {
                        e.getMessage();
                        setLoadingViewsVisibility(false);
                    }
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Registered with callHandler; on success the flow advances past the address page and loading
     * is cleared.
     */
    private void doUpdateClientCommunication(Client client) {
        final CrmAPIv2 crmAPI = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        final Call<ResponseBody> call =
                crmAPI.modifyClient(
                        session.getToken(),
                        session.getLanguage(),
                        client);

        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    goNextStep();
                    setLoadingViewsVisibility(false);
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The menu buttons are disabled while the delete runs. A failed or empty response marks the
     * item as no longer loading and shows an error toast. On success the item leaves both the bag
     * and the list, and the add limits are recomputed.
     */
    private void doDeleteObeCommunication(final PurchaseBagItem purchaseBagItem) {
        Call<ServiceResponse<String>> call =
                ((CrmAPI) RestClient.get(RestClient.RestClientType.CRM)).deleteObe(session.getToken(), session.getLanguage(), Collections.singletonList(purchaseBagItem.getObeId()));

        updateProgressMenuEnabledButtons(false);
        call.enqueue(new BaseCallback<ServiceResponse<String>>(this) {
            @Override
            public void success(Call<ServiceResponse<String>> call, Response<ServiceResponse<String>> response) {
                if (response.body() == null || response.body().isHayError() || !response.isSuccessful() || response.body().getRespuesta() == null) {
                    if (purchaseBagItemsListFragment != null) {
                        purchaseBagItemsListFragment.updateLoadingFinishedItem(purchaseBagItem);
                        Toast.makeText(PurchasePromotionsOldActivity.this, R.string.delete_purchase_bag_item_error, Toast.LENGTH_LONG).show();
                        updateCanPurchaseItemsView();
                    }

                    return;
                }

                if (purchaseBagItemsListFragment != null) {
                    purchaseBag.remove(purchaseBagItem);
                    purchaseBagItemsListFragment.deleteItem(purchaseBagItem);
                    updateCanPurchaseItemsView();
                }
            }

            @Override
            public void fail(Call<ServiceResponse<String>> call, Throwable t) {

            }
        });
    }
}
