/*
 * Tabbed payment methods screen: fetches the client's payment method list from the CRM v2 API
 * through Retrofit and shows personal and professional lists in separate fragments inside a view
 * pager. onCreate builds the fragments and tabs, with a personal tab only for a split client, and
 * then starts the request. On success a null body becomes two empty lists, an empty professional
 * list receives an offline placeholder entry, and both fragments are updated. onActivityResult
 * hands a newly added payment method to the matching fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewPaymentMethodActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewPagerByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.PaymentMethodsListFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethodList;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyPaymentMethodsActivityoll extends BaseActivity {

    private ProgressBar progressBar;

    private boolean bitPayEnabled;
    private boolean hasSplit;

    /**
     * Last response from the server; null until the first successful request.
     */
    private PaymentMethodList paymentMethodList;



    private PaymentMethodsListFragment professionalListFragment;
    private PaymentMethodsListFragment personalListFragment;

    private ViewPagerByD viewPager;
    private TabLayout tabLayout;
    private FragmentStatePagerAdapter pagerAdapter;
    private List<PaymentMethodsListFragment> fragments;
    private List<String> fragmentsTitles;



    /**
     * Puts a progress bar over the pager and requests the list with the session token, the session
     * language and the split flag.
     */
    public void doGetPaymentMethodsCommunication(){

        this.progressBar = Common_operations.attachPlaceHolderProgressBar(this.viewPager, R.color.agua_marina);

        CrmAPIv2 serverRest = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<PaymentMethodList> call = serverRest.getPaymentMethodList(session.getToken(), session.getLanguage(), this.hasSplit);

        call.enqueue(new BaseCallback<PaymentMethodList>(this) {
            @Override
            public void success(Call<PaymentMethodList> call, Response<PaymentMethodList> response) {

                // Se elimina el progresBar
                Common_operations.removePlaceHolderProgressBar(progressBar);

                // obtener y actualizar los datos:
                MyPaymentMethodsActivityoll.this.paymentMethodList = response.body();
                 // A missing body is replaced by two empty lists, so the filter and the fragment
                 // update always receive lists.
                 if(MyPaymentMethodsActivityoll.this.paymentMethodList == null)
                    MyPaymentMethodsActivityoll.this.paymentMethodList = new PaymentMethodList(new ArrayList<>(), new ArrayList<>());


                // Filtramos la información de Tarjetas:
                MyPaymentMethodsActivityoll.this.filterPaymentMethodsList();
                MyPaymentMethodsActivityoll.this.updateFragments();

            }

            @Override
            public void fail(Call<PaymentMethodList> call, Throwable t) {

            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                // Besides success, the progress bar is removed only for error code 400.
                if (errorCode == 400) {
                    Common_operations.removePlaceHolderProgressBar(progressBar);
                }
            }
        });
    }

    /**
     * Touches only the professional list: when it is empty, one offline entry of type NULL_PAYMENT
     * is added to the list returned by getProfessionalList, so the professional fragment receives
     * one placeholder item instead of nothing.
     */
    private void filterPaymentMethodsList(){
        if (this.paymentMethodList == null)
            return;

        // Si no hay métodos profesionales se añade uno vacío
        List<PaymentMethod> professionalPaymentsList = paymentMethodList.getProfessionalList();
        if (professionalPaymentsList.isEmpty()) {

                final PaymentMethod dummy = new PaymentMethod();
                dummy.setServiceType(PaymentMethod.SERVICE_TYPE_OFFLINE);
                dummy.setType(PaymentMethod.NULL_PAYMENT);
                professionalPaymentsList.add(dummy);

        }
    }

    /**
     * Fragments and titles are appended together, so index i in both lists describes tab i; call
     * order sets tab order.
     */
    private void addTabItem(PaymentMethodsListFragment fragment, String title){
        fragments.add(fragment);
        fragmentsTitles.add(title);
    }

    /**
     * Asks each fragment that exists to recompute the visibility of its bip pay activation layout.
     */
    private void updateBipPayStatusInFragments(boolean hasBipPayEnable) {
        if (this.personalListFragment != null)
            this.personalListFragment.updateActivateBipPayLayoutVisibility();
        if (this.professionalListFragment != null)
            this.professionalListFragment.updateActivateBipPayLayoutVisibility();
    }

    /**
     * Sends each list to its fragment; the personal fragment is null without split and is then
     * skipped.
     */
    private void updateFragments(){
        if (this.paymentMethodList == null)
            return;

        if (this.personalListFragment != null)
            this.personalListFragment.updateContent(this.paymentMethodList.getPersonalList());
        if (this.professionalListFragment != null)
            this.professionalListFragment.updateContent(this.paymentMethodList.getProfessionalList());
    }


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyPaymentMethodsActivity_trackingName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        PaymentMethod PM = null;

        // Acts only on a RESULT_OK result for NewPaymentMethodActivity's request code that carries
        // data with extras.
        if(requestCode == NewPaymentMethodActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {

            Bundle extras = data.getExtras();
            PM = new Gson().fromJson(extras.getString(NewPaymentMethodActivity.PAYMENT_RESULT), PaymentMethod.class);

            String data1 = "Result Data: "+PM;
            boolean isPersonal = extras.getBoolean(NewPaymentMethodActivity.IS_PERSONAL_TYPE_KEY);
            // Online only when the service type extra equals the online key ignoring case; a
            // missing extra gives false.
            boolean isOnline = NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_ONLINE_KEY.equalsIgnoreCase(extras.getString(NewPaymentMethodActivity.PAYMENT_SERVICE_TYPE_KEY));

            // A personal result goes to the personal fragment when it exists; otherwise, like
            // every professional result, it reaches the professional fragment.
            if (isPersonal) {
                if (this.personalListFragment != null) {
                    this.personalListFragment.addPaymentMethod(PM, isOnline);
                    return;
                }

            }
            if(this.professionalListFragment != null) {
                this.professionalListFragment.addPaymentMethod(PM, isOnline);
            }

        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payment_methods);

        mocaTrackScreen("bd_screen_metodos_pago", this);

        this.selectedMenuOption = MenuOptions.HOME;

        setToolbarTitle(getString(R.string.MyPaymentMethodsActivity));

        this.backImageView.setVisibility(View.VISIBLE);

        if (cache.getAppConfiguration() != null) {
            this.bitPayEnabled = cache.getAppConfiguration().hasBipPayEnabled();
        }

        // True only when a client with a personal client exists and its split value equals "1"
        // ignoring case.
        this.hasSplit = (cache.getClient() != null && cache.getClient().getPersonalClient() != null && "1".equalsIgnoreCase(cache.getClient().getSplit()));




        this.fragments = new ArrayList<>();
        this.fragmentsTitles = new ArrayList<>();
        // The personal tab is added first, so with split it sits at index 0 and professional at
        // index 1; without split professional is the only tab.
        if (this.hasSplit) {
            this.personalListFragment = PaymentMethodsListFragment.newInstance(PaymentMethodsListFragment.PERSONAL_TYPE_KEY);
            addTabItem(this.personalListFragment, getString(R.string.personal).toUpperCase());
        }

        this.professionalListFragment = PaymentMethodsListFragment.newInstance(PaymentMethodsListFragment.PROFESSIONAL_TYPE_KEY);
        addTabItem(this.professionalListFragment, getString(R.string.professional).toUpperCase());


        // Instantiate a ViewPager and a PagerAdapter.
        this.tabLayout = findViewById(R.id.tabLayout);
        this.viewPager = findViewById(R.id.viewPager);
        this.viewPager.setOffscreenPageLimit(1);
        // Behavior 1 resumes only the fragment currently on screen.
        this.pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {


            @Override
            public int getCount() {

                return (fragments != null) ? fragments.size() : 0;

            }

            @Override
            public Fragment getItem(int position) {

                return (fragments != null && !fragments.isEmpty()) ? fragments.get(position) : null;

            }

            // After the pager restores saved state it may return fragment instances other than
            // those created in onCreate; this swaps the stored references to the shown instances
            // so updateFragments and onActivityResult reach the fragments actually displayed.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof PaymentMethodsListFragment && fragments != null && position < fragments.size()) {
                    PaymentMethodsListFragment shown = (PaymentMethodsListFragment) item;
                    if (fragments.get(position) == personalListFragment) {
                        personalListFragment = shown;
                    } else if (fragments.get(position) == professionalListFragment) {
                        professionalListFragment = shown;
                    }
                    fragments.set(position, shown);
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // Returns an empty title for a position beyond the fragment list.
                return (fragmentsTitles != null && fragments.size() > position) ? fragmentsTitles.get(position) : "";

            }

        };
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(1);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // With split the pager ends on the personal tab; without split there is a single page, so
        // the tab bar is hidden.
        if (this.hasSplit) {
            this.viewPager.setCurrentItem(0); // Siempre mostrara inicialmente la primera pestaña (PERSONAL)
        } else {
            this.tabLayout.setVisibility(View.GONE);
        }

        // The request starts last, after both fragment references exist to receive the lists.
        doGetPaymentMethodsCommunication();

    }


}
