/*
 * Shows the client's payment methods in a single list supplied by ApiPayGestor, switching between
 * personal and professional mode, with an empty-state panel that can start adding an online card.
 * onCreate reads the cached configuration and split flag, registers a local broadcast receiver and
 * builds the gestor. The public OnPaymentMethodList and SetModeUser are the entry points that
 * rebuild the list and change mode; both re-evaluate the empty panel. onRestart refreshes the
 * states with the list hidden until OnPaymentMethodList reveals it again, and onDestroy releases
 * the gestor before unregistering the receiver.
 */
package com.dalvonex.appmovil.plataformaServicios.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NewBankAccountActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.adapters.PayMethodsAdapter;
import com.dalvonex.appmovil.plataformaServicios.pay.data.ApiPayGestor;
import com.dalvonex.appmovil.plataformaServicios.pay.views.SliderPay;
import com.dalvonex.appmovil.plataformaServicios.pay.views.TabsViewsUser;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

public class MyPaymentMethodsActivity extends BaseActivity {


    /**
     * Local broadcast action; each broadcast with this action received while the activity is alive
     * asks the gestor to start adding an online card.
     */
    public static final String ACTION_MESSAGE_INTENT = "addPayIntent";
    /**
     como ahora es una sola lista de datos, necesitamos saber si estamos en personal o profesional
     isuserpersonal=true cuando hay dual y está en personal */

    public  boolean isuserpersonal;

    private View parent;

    private ProgressBar progressBar;

    private boolean bitPayEnabled;
    public boolean hasSplit;

    private boolean barvisible;

    public ApiPayGestor apiPayGestor;
    public TabsViewsUser tabsViewsUser;
    public AppConfiguration appconfig;

    /**
     * Static, so it is shared by every instance; onCreate rewrites it only when a configuration is
     * cached, otherwise it keeps whatever value was stored last.
     */
    public static boolean isuserdual;

    private PayMethodsAdapter adapterPay;

    private RecyclerView recycler_pay_methods;

    private LinearLayoutManager layoutManagerpay;

    private BroadcastReceiver payReceiver;
    private View emptyPayMethods;
    private Button bt_add_card_online;

    private SliderPay sliderPay;
    private SliderPay sliderPayper;

    /**
     * Shows the panel in personal mode only when the personal count is 0, and in professional mode
     * only when the gestor reports no online method and the bip pay flag is set; in every other
     * case the panel is hidden.
     */
    private void showEmptyView(){

        boolean showEmpty = true;
        TrackableActivity.tolog("ACTPAY showEmptyView isuserpersonal " + isuserpersonal);
        if(isuserpersonal) {
            if(apiPayGestor.num_pay_methods_personal == 0) {
                TrackableActivity.tolog("showEmptyView pagos personal "+apiPayGestor.num_pay_methods_personal);
                showEmptyViewPersonal();
            }else showEmpty=false;

        } else {
            if( !apiPayGestor.haspaymethodOnline  && hasBipPayEnabled ) {
                TrackableActivity.tolog("ACTPAY showEmptyView pagos prof apiPayGestor.haspaymethodOnline " + apiPayGestor.haspaymethodOnline);
                showEmptyViewProfesional();
            }else showEmpty=false;

        }
        if(showEmpty==false)
            emptyPayMethods.setVisibility(View.GONE); // si no es para mostrar la vista, siempre ocultamos



    }

    /**
     * Fills the personal texts into the empty panel, binds its slider once and decides whether the
     * add-card button is offered.
     */
    private  void  showEmptyViewPersonal(){

        String title = getResources().getString(R.string.payment_methods_personal_item_title);
        String info = getResources().getString(R.string.payment_methods_personal_item_info);

        emptyPayMethods.setVisibility(View.VISIBLE);
        ((TextView)emptyPayMethods.findViewById(R.id.tx_title_pay_empty)).setText(title);
        ((TextView)emptyPayMethods.findViewById(R.id.tx_pay_method_info)).setText(info);


        // The slider is looked up and given the activity only on the first call; later calls reuse
        // the same reference.
        if(sliderPayper ==null) {
            sliderPayper = emptyPayMethods.findViewById(R.id.pay_slider);
            sliderPayper.setActivity(MyPaymentMethodsActivity.this);



            TrackableActivity.tolog("ACTPAY empty view showEmptyViewPersonal lanzado");
        }

        // The button is looked up again on each call and its listener is replaced, so repeated
        // calls leave a single click handler.
        bt_add_card_online=(Button)emptyPayMethods.findViewById(R.id.bt_add_card_online);

        boolean canadd;

        // The permission follows whether the client is dual, not the current mode: a non-dual
        // client uses the personal online flag, a dual client the professional online flag.
        if(isuserdual == false)
            canadd =  appconfig.canChangePaymentMethodsPersonalOnline();
        else
            canadd =  appconfig.canChangePaymentMethodsProfesionalOnline();

        bt_add_card_online.setVisibility(canadd?View.VISIBLE : View.GONE);

        bt_add_card_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiPayGestor.addCardPayMethodONline();

            }
        });

    }

    /**
     * Same steps as the personal variant, with the online texts and its own slider reference.
     */
    private  void  showEmptyViewProfesional(){

        emptyPayMethods.setVisibility(View.VISIBLE);
        String title = getResources().getString(R.string.payment_methods_online_item_title);
        String info = getResources().getString(R.string.payment_methods_online_item_info);
        ((TextView)emptyPayMethods.findViewById(R.id.tx_title_pay_empty)).setText(title);
        ((TextView)emptyPayMethods.findViewById(R.id.tx_pay_method_info)).setText(info);

        if(sliderPay==null) {
            sliderPay = emptyPayMethods.findViewById(R.id.pay_slider);
            sliderPay.setActivity(this);

            // Requests a new layout pass for the slider the first time it is bound.
            sliderPay.forceLayout();
            TrackableActivity.tolog("ACTPAY empty view profesional lanzado");
        }

        bt_add_card_online=(Button)emptyPayMethods.findViewById(R.id.bt_add_card_online);

        boolean canadd;

        if(isuserdual == false)
            canadd =  appconfig.canChangePaymentMethodsPersonalOnline();
        else
            canadd =  appconfig.canChangePaymentMethodsProfesionalOnline();

        bt_add_card_online.setVisibility(canadd?View.VISIBLE : View.GONE);


        bt_add_card_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiPayGestor.addCardPayMethodONline();

            }
        });

    }


    /**
     * Hides the list container before asking the gestor for states; OnPaymentMethodList is what
     * makes it visible again.
     */
    private void updateViews() {

        parent.setVisibility(View.GONE);
        apiPayGestor.doGetStates();

    }



    /**
     * Re-evaluates the empty panel first, then replaces the adapter with one built from the
     * gestor's filtered list and sets a fresh vertical layout manager, so each call rebuilds the
     * list from scratch before revealing the container.
     */
    public void OnPaymentMethodList(){

        TrackableActivity.tolog("ACTPAY OnPaymentMethodList");

        showEmptyView();

        adapterPay = new PayMethodsAdapter(this,R.layout.item_pay_methods, apiPayGestor.getPayMethodsFilterList());
        recycler_pay_methods.setAdapter(adapterPay);

        layoutManagerpay = new LinearLayoutManager(MyPaymentMethodsActivity.this, LinearLayoutManager.VERTICAL, false);
        recycler_pay_methods.setLayoutManager(layoutManagerpay);

        parent.setVisibility(View.VISIBLE);

    }



    /**
     * Type 0 selects personal mode; any other value selects professional mode.
     */
    public void SetModeUser(int type){

        emptyPayMethods.setVisibility(View.GONE); // ocultamos aquí para que quite la de personal si ahora no es personal

        if(type  == 0)
            isuserpersonal = true;
        else
            isuserpersonal = false;

        TrackableActivity.tolog("SetModeUser isuserpersonal " + isuserpersonal);

        if(this.adapterPay != null)
            this.adapterPay.setMode(isuserpersonal);

        // The empty panel is re-evaluated only when the gestor exists; otherwise it stays hidden.
        if(this.apiPayGestor != null) {
            this.apiPayGestor.SetModePersonal(isuserpersonal);
            showEmptyView();
          }else
            emptyPayMethods.setVisibility(View.GONE);

    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyPaymentMethodsActivity_trackingName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TrackableActivity.tolog("ACTPAY  onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // Only results from NewBankAccountActivity are read: a RESULT_OK result whose extras
        // contain the payment method key is parsed from JSON into a PaymentMethod with Gson.
        if(requestCode == NewBankAccountActivity.REQUEST_CODE) {
            PaymentMethod PM = null;

            TrackableActivity.tolog("ACTPAY setIbanMethod resultCode " + resultCode);

            if (resultCode == Activity.RESULT_OK && data.getExtras() != null && data.getExtras().containsKey(NewBankAccountActivity.PAYMENT_METHOD_KEY)) {
                PM = new Gson().fromJson(data.getExtras().getString(NewBankAccountActivity.PAYMENT_METHOD_KEY), PaymentMethod.class);
            }


        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        // The receiver is registered before the gestor is built further down, so the null check
        // makes broadcasts arriving in between do nothing.
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                TrackableActivity.tolog("ACTPAY  BR RECEIVER PAY action "+intent.getAction());

                if(apiPayGestor!=null)
                  apiPayGestor.addCardPayMethodONline();


            }

        };

        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter(ACTION_MESSAGE_INTENT));



        this.parent = findViewById(R.id.parent_methods);
        this.emptyPayMethods =  findViewById(R.id.empty_methods);
        this.emptyPayMethods.setVisibility(View.GONE);

        mocaTrackScreen("bd_screen_metodos_pago", this);

        this.selectedMenuOption = MenuOptions.HOME;

        setToolbarTitle(getString(R.string.MyPaymentMethodsActivity));

        this.backImageView.setVisibility(View.VISIBLE);
        this.parent.setVisibility(View.GONE); /// ocultaremos aqui y activamos con todo;  lo estamos ocultando en el onrestart()

        // Without a cached configuration, appconfig stays null and bitPayEnabled, hasSplit and
        // therefore isuserpersonal stay false.
        if (cache.getAppConfiguration() != null) {
            appconfig = cache.getAppConfiguration();

           this.bitPayEnabled = cache.getAppConfiguration().hasBipPayEnabled();

            // True only when a client with a personal client exists and its split value equals "1"
            // ignoring case; for example "1" gives true, while "0" or a missing client gives
            // false.
            this.hasSplit = (cache.getClient() != null && cache.getClient().getPersonalClient() != null && "1".equalsIgnoreCase(cache.getClient().getSplit()));

            // isuserdual solo es true cuando el cliente tiene split
            if(this.hasSplit)
                this.isuserdual = true;
            else
                this.isuserdual = false;

            // Logs each configuration flag that decides which add options are offered.
            TrackableActivity.tolog("TEST PAY isuserdual " + isuserdual);
            TrackableActivity.tolog("TEST PAY bitPayEnabled " + bitPayEnabled);
            TrackableActivity.tolog("TEST PAY canChangeIbanPayment " + appconfig.canChangeIbanPayment());

            TrackableActivity.tolog("TEST PAY canChangePaymentMethodsProfesionalOnline " + appconfig.canChangePaymentMethodsProfesionalOnline());
            TrackableActivity.tolog("TEST PAY canChangePaymentMethodsProfesionalOffline " + appconfig.canChangePaymentMethodsProfesionalOffline());


            TrackableActivity.tolog("TEST PAY  canChangePaymentMethodsPersonalOffline " + appconfig.canChangePaymentMethodsPersonalOffline());
            TrackableActivity.tolog("TEST PAY  canChangePaymentMethodsPersonalOnline() " + appconfig.canChangePaymentMethodsPersonalOnline());

            TrackableActivity.tolog("TEST PAY  canChangeAmexPayment " + appconfig.canChangeAmexPayment());
            TrackableActivity.tolog("TEST PAY  canChangeCreditCardPayment "+appconfig.canChangeCreditCardPayment());
            TrackableActivity.tolog("TEST PAY  canChangeMedioPagoAmexOn "+appconfig.canChangeMedioPagoAmexOn());
            TrackableActivity.tolog("TEST PAY  canChangeMedioPagoTarjetaOn "+appconfig.canChangeMedioPagoTarjetaOn());




        }

        this.tabsViewsUser = new TabsViewsUser(MyPaymentMethodsActivity.this);

        // Built with this activity and the base session; the broadcast receiver, onRestart and
        // onDestroy all use this instance.
        apiPayGestor = new ApiPayGestor(this,session);

        recycler_pay_methods=(RecyclerView)findViewById(R.id.recycler_pay_methods);


        // A split client starts in personal mode, matching the dual case described on the field.
        this.isuserpersonal = this.hasSplit;




    }

    @Override
    public void onDestroy() {

        // The gestor is released first, then the receiver is unregistered, and the base class is
        // destroyed last.
        apiPayGestor.onDestroy();


        if (this.payReceiver != null ) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.payReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        TrackableActivity.tolog("ACTPAY  onRestart()_________________________________ ");



        // On return to the activity the gestor is first told about any newly added method, then
        // the states are reloaded with the list hidden, and the panel is re-evaluated with the
        // counts the gestor holds at that moment.
        apiPayGestor.hasnewmethodtoInformer();

        updateViews();


        showEmptyView();


    }


    /**
     * Attaches the progress bar only when asked to show it and none is showing; every other call
     * takes the else branch, so a second true call while visible removes the bar instead of adding
     * another.
     */
    public void xshowBar(Boolean value) {


        if (value && !barvisible) {
            barvisible = true;
            this.progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);

        } else {
            barvisible = false;
            Common_operations.removePlaceHolderProgressBar(this.progressBar);
        }


    }

}
