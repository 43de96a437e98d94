/*
 * Lists the upgrade plans for the current client and sends the chosen plan to the next upgrade
 * step. After the screen animation ends, doGetPromotionPlans asks the CRM v3 API for plans by
 * session language and the client's grouping type. The response's header text and plans fill
 * cabeceraTextView and promotions, the list the nested adapter was created over. The adapter
 * reports back through the Listener methods: selecting an item scrolls to it, the action button
 * opens either the process details screen or the data form screen with the plan as JSON, and a
 * promotional code is checked against the CRM v2 API before continuing. The starting intent may
 * carry a previously chosen plan as JSON, which is reselected once plans load, and a wash key that
 * only changes the toolbar title.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.UpgradePromotionsNestedListAdapter;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.CrmAPIv3;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ConfiguracionUpgrade;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.UpgradePromotion;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradePromotionsSelectionActivity extends BaseActivity implements
        UpgradePromotionsNestedListAdapter.Listener
{
    /**
     * Extra key holding a plan serialized with Gson; read in getExtrasInfo and also written when
     * opening UpgradeProcessDetailsActivity.
     */
    public static final String SELECTED_PROMOTION_KEY = "selectedPromotionKey";
    /**
     * Only the presence of this key is checked; its value is never read.
     */
    public static final String WASH_KEY = "whas";


    private TextView cabeceraTextView;

    /**
     * Backing list given to the adapter; setupRecyclerView clears and refills it in place.
     */
    private List<UpgradePromotion> promotions;

    private RecyclerView recyclerView;
    private final int connections = 0;
    private UpgradePromotionsNestedListAdapter recyclerViewAdapter;
    private LinearLayoutManager recyclerViewLayoutManager;
    /**
     * Plan received from the intent, reselected after loading when the loaded list holds an equal
     * item; null when no plan was passed.
     */
    private UpgradePromotion selectedPromotion;
    /**
     * Placeholder progress bar, non-null only while loading.
     */
    private ProgressBar loadingProgressBar;
    private Gson gson;
    /**
     * Index of the zero-cost plan named "Promocion" in the last received list, or -1 when none has
     * been found.
     */
    private int pospromo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts at -1 so that no promotion plan index is assumed before the first load.
        this.pospromo=-1;
        setContentView(R.layout.activity_upgrade_promotions_selection);

        selectedMenuOption = MenuOptions.NOONE;

        setToolbarTitle(getString(R.string.MyDalvoNexPlansActivity));

        // Gson must exist before getExtrasInfo, which uses it to read the selected plan.
        gson = new Gson();
        getExtrasInfo(getIntent());

        promotions = new ArrayList<>();

        cabeceraTextView = (TextView) findViewById(R.id.recyclerView_header_textView);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // The adapter receives this activity both as context and as its listener, plus the
        // still-empty promotions list.
        recyclerViewAdapter = new UpgradePromotionsNestedListAdapter(this, promotions, this);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_long);
        // The divider is recoloured to the screen background using SRC_ATOP.
        dividerDrawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(dividerDrawable);

        recyclerView.addItemDecoration(divider);

        addScreenAnimationListener();
    }

    private void getExtrasInfo(Intent intent)
    {
        // A missing intent or missing extras become an empty bundle, so the key checks below
        // simply find nothing.
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();

        if(extras.containsKey(WASH_KEY))
        {
            // Replaces the title set in onCreate just before this method was called.
            setToolbarTitle(getString(R.string.WashPurchaseProductsFilterActivity));
        }

        if (extras.containsKey(SELECTED_PROMOTION_KEY))
        {
            selectedPromotion = gson.fromJson(extras.getString(SELECTED_PROMOTION_KEY, ""), UpgradePromotion.class);
        }
        else
        {
            selectedPromotion = null;
        }
    }

    @Override
    public void onScreenAnimationFinish()
    {
        // The plan request waits until the screen animation has finished.
        doGetPromotionPlans();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.UpgradePromotionsSelectionActivity_trackingName);
    }

    //region UI

    private void setLoadingViews(boolean isLoading)
    {
        // The placeholder is attached to backImageView only when none exists, so repeated loading
        // calls do not stack bars. The list is made invisible, not gone, while loading.
        if(isLoading)
        {
            if (loadingProgressBar == null)
            {
                loadingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
            }

            recyclerView.setVisibility(View.INVISIBLE);
        }
        else
        {
            Common_operations.removePlaceHolderProgressBar(loadingProgressBar);
            loadingProgressBar = null;

            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The confirm button leaves the screen through onBackPressed, which also clears the promo
     * code, then dismisses the popup; the cancel button does nothing.
     */
    private void showNoProductsPopup()
    {
        NotificationDialog popup = new NotificationDialog(this)
        {
            @Override
            public void onConfirmClick()
            {
                UpgradePromotionsSelectionActivity.this.onBackPressed();
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        };

        popup.setMessages(R.string.wash_purchase_no_products_available_title_text, R.string.back, null);

        //check if the activity is still running
        if (!this.isFinishing()) {
            popup.show();
        }
    }

    /**
     * Scans the plans for the promotion plan, copies them into promotions and refreshes the
     * adapter. It then selects the promotion plan when a promo code longer than one character is
     * held, and afterwards selects the plan passed in the intent if the list contains it.
     */
    private void setupRecyclerView(List<UpgradePromotion> promotionsList)
    {
        promotions.clear();

        if (promotionsList != null)
        {
            TrackableActivity.tolog("items promocion count " + promotionsList.size());

            TrackableActivity.tolog("items promocion count " + promotionsList.toString());
            for(int i=0; i<promotionsList.size(); i++){
                UpgradePromotion upgraditem = promotionsList.get(i);

                // intValue drops any fraction, so for a Double total of 0.5 the value is 0 and the
                // plan counts as free.
                int valorapagar = upgraditem.getAmount().getTotalAmount().intValue();


                TrackableActivity.tolog("item promo " + upgraditem.getNombrePlan());
                TrackableActivity.tolog("item promo amount" + upgraditem.getAmount().getTotalAmount());
                TrackableActivity.tolog("item promo amount" + upgraditem.toString());

                // The name must equal "Promocion" exactly; when several plans match, the loop
                // overwrites the index and the last one is kept.
                if(valorapagar == 0 && upgraditem.getNombrePlan()!=null && upgraditem.getNombrePlan().contentEquals("Promocion")){
                    this.pospromo= i;
                }
            }

            TrackableActivity.tolog("item promo pospromo" + this.pospromo);
        }



        if (promotionsList != null) promotions.addAll(promotionsList);

        if (recyclerViewAdapter != null)
        {
            recyclerViewAdapter.notifyDataSetChanged();

            if(getPromoCode()!=null && getPromoCode().length()>1){

                // The index is checked against the received list before it is used for selection.
                if(this.pospromo>=0 && this.pospromo<promotionsList.size()){
                    recyclerViewAdapter.setSelectedItem(this.pospromo);
                    recyclerViewAdapter.setSelectedItem(this.pospromo);

                } }

            // contains and indexOf compare plans with equals, so the intent's plan must be equal
            // to one of the loaded plans to be selected.
            if (selectedPromotion != null && promotions.contains(selectedPromotion)) {
                recyclerViewAdapter.setSelectedItem(promotions.indexOf(selectedPromotion));
            }
        }


    }

    //endregion





    //region Communications

    private void doGetPromotionPlans()
    {
        // Without a client there is no grouping type for the request, so a closing dialog is shown
        // and nothing is requested.
        if (cache.getClient() == null)
        {
            Common_operations.showCloseActivityDialog(this, getString(R.string.unable_to_load_avaliable_products));
            return;
        }

        setLoadingViews(true);

        CrmAPIv3 crmApi = (CrmAPIv3) RestClient.get(RestClient.RestClientType.CRM_V3);

        tolog("lengua llamada "+session.getLanguage());
        // Plans are requested with the session language, the client's grouping type and the fixed
        // "g11" argument.
        crmApi.getUpgradePlans(session.getLanguage(),cache.getClient().getTipoAgrupacion(), "g11").enqueue(new BaseCallback<ConfiguracionUpgrade>(this)
        {
            @Override
            public void success(Call<ConfiguracionUpgrade> call, Response<ConfiguracionUpgrade> response)
            {
                // Loading views are cleared first in every success outcome, before the list, popup
                // or dialog appears.
                setLoadingViews(false);

                //headline
                if (response.body() != null)
                {
                    ViewUtils.setTextViewText(cabeceraTextView, response.body().getCabecera());
                }

                if (response.errorBody() == null && response.isSuccessful())
                {
                    // A successful response with plans fills the list; a successful response with
                    // no plans shows the no-products popup; an unsuccessful response shows the
                    // closing dialog.
                    if (response.body() != null && response.body().getPlanes() != null && !response.body().getPlanes().isEmpty())//products success
                    {
                        setupRecyclerView(response.body().getPlanes());
                    }
                    else//no products available popup
                    {
                        showNoProductsPopup();
                    }
                }
                else//fail
                {

                    Common_operations.showCloseActivityDialog(UpgradePromotionsSelectionActivity.this , getString(R.string.unable_to_load_avaliable_products));
                }
            }

            @Override
            public void fail(Call<ConfiguracionUpgrade> call, Throwable error) {
                // On a network failure only the loading views are cleared.
                setLoadingViews(false);
            }
        });
    }

    //endregion

    @Override
    public void onBackPressed(){
        // The promo code is set to null before the default back handling; the no-products popup
        // also goes through this method.
        setPromoCode(null);
        super.onBackPressed();

    }

    @Override
    public void showErrorCodePromotion(String msg){

        final Dialog builder = new Dialog(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView=inflater.inflate(R.layout.promotional_code_layout, null);
        if (dialogView==null)
            return;
        TextView title_tv=(TextView)dialogView.findViewById(R.id.dialog_title);
        title_tv.setText(msg);

        EditText codepromo= (EditText)dialogView.findViewById(R.id.promotional_layout_et);
        codepromo.setVisibility(View.GONE);
        TextView cancel = (TextView) dialogView.findViewById(R.id.promotional_layout_cancel);
        cancel.setVisibility(View.GONE);
        Button send =(Button) dialogView.findViewById(R.id.promotional_layout_send);
        send.setText(getText(R.string.close_session_lbl_cancel));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder.cancel();

            }
        });

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialogView);
        builder.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        if (builder.getWindow() != null) {
            // The window's current attributes are copied so that only width and height are
            // overridden.
            lp.copyFrom(builder.getWindow().getAttributes());
        }
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //check if the activity is still running
        if (!this.isFinishing()) {
            // The dialog is shown, and its full-width attributes applied, only while the activity
            // is not finishing.
            builder.show();
            builder.getWindow().setAttributes(lp);
        }

    }


    @Override
    public void notifyItemSelected(int position, UpgradePromotion selectedItem)
    {
        // Jumps to the selected item and then also requests a smooth scroll to the same position.
        if(recyclerView!=null)
            recyclerView.scrollToPosition(position);
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,null,position);

    }

    @Override
    public void notifyActionButtonPressed(int position, UpgradePromotion selectedItem, int whichselected){
        Bundle bolsa= new Bundle();
        switch (whichselected){
            case 0://si se oprime continuar
            if (Client.checkClientColective(Client.AGRUPACION_PAY, cache.getClient())){//si es cliente colectivo no hay formulario
                bolsa.putString(SELECTED_PROMOTION_KEY, new Gson().toJson(selectedItem));
                NavigationHandler.startActivityAnimated(this, UpgradeProcessDetailsActivity.class, bolsa, true);
            }else{
                bolsa.putString(UpgradeDataFormActivity.SELECTED_PROMOTION_KEY,  new Gson().toJson(selectedItem));

                NavigationHandler.startActivityAnimated(this, UpgradeDataFormActivity.class, bolsa, true);
            }


            break;
        }



    }

    @Override
    public void doVerifypromotionalcode(String codigopromotional, UpgradePromotion selectedItem2, int position)
    {
        Log.d(" promotional code  ",codigopromotional);

        CrmAPIv2 crmApi = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // The code is checked with the session token. This uses a plain Retrofit Callback, so
        // every outcome is handled here.
        crmApi.getPromocionesCodigoPromocional(session.getToken(), codigopromotional).enqueue(new Callback<ResponsePromoCode>() {
            @Override
            public void onResponse(Call<ResponsePromoCode> call, Response<ResponsePromoCode> response)
            {

                if (response.body() != null && response.isSuccessful() )
                {

                    tolog("callbackpcode response ok " + response.toString());

                    ResponsePromoCode responsePromoCode = response.body();

                    if (responsePromoCode != null)
                    {
                        Boolean consumido = Boolean.valueOf(responsePromoCode.getConsumido());
                        // An unused code is stored and the flow continues exactly as if the
                        // continue button had been pressed; a used code shows the expired-code
                        // message.
                        if(!consumido)
                        {
                            tolog("callbackpcode response ok promo " + responsePromoCode.getNombre_promocion());
                            setPromoCode(responsePromoCode.getCodigo());
                            notifyActionButtonPressed(position, selectedItem2, 0);

                        }
                        else{
                            String errormsg =  getString(R.string.codigopromo_caducado);

                            showErrorCodePromotion(errormsg);
                            tolog("callbackpcode response ok promo consumida" + responsePromoCode.getNombre_promocion());

                        }
                    }
                    else
                    {
                        String errormsg =  getString(R.string.error_message_generic_title);

                        showErrorCodePromotion( errormsg);
                    }

                }
                else
                {
                    // Any unsuccessful response or null body clears the stored promo code before
                    // the error is shown.
                    setPromoCode(null);
                    //show general error
                    if (response.errorBody() != null)
                    {
                        tolog("callback responsepcode error code" + response.raw().code());
                        tolog("callback responsepcode error body" + response.errorBody());

                        try {
                            // Brackets and double quotes are stripped from the server text; for
                            // example ["Invalid code"] is shown as Invalid code.
                            String errormsg = response.errorBody().string().replace("[", "").replace("]", "").replaceAll("\"","");
                            tolog("callback responsepcode error msg" + errormsg);
                            showErrorCodePromotion(errormsg);
                        } catch (IOException e) {
                            // If the error body cannot be read, the exception is printed and no
                            // dialog appears.
                            e.printStackTrace();
                        }


                    }
                    else
                    {
                        String errormsg =  getString(R.string.error_message_generic_title);

                        showErrorCodePromotion( errormsg);

                    }
                }

            }

            @Override
            public void onFailure(Call<ResponsePromoCode> call, Throwable error)
            {
                // A network failure is logged and shown with the generic error message.
                tolog("callback response fail");
                showErrorCodePromotion(getString(R.string.error_message_generic_title));
            }
        });


    }


}
