/*
 * Shows the wash products offered at one wash point of interest, which arrives as a JSON intent
 * extra, and fetches them from the maps API only after the screen's entry animation ends. The list
 * is loaded with the session token, the language and the store id. The fetched products go into
 * one list that was handed in onCreate to whichever adapter the proximity flag chose. In proximity
 * mode the user picks a product and its extra services in a nested list, and the toolbar action
 * opens the details screen with them. Otherwise a price-only list is shown with an info message,
 * and the toolbar action is hidden. When a product carries a saving, it is selected and a showcase
 * is shown over its row.
 */
package com.dalvonex.appmovil.plataformaServicios.activities.wash;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.WashProductsNestedListAdapter;
import com.dalvonex.appmovil.plataformaServicios.adapters.WashProductsQueryListAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseItem;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseManager;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WashPurchaseProductsFilterActivity extends BaseActivity implements WashProductsNestedListAdapter.Listener {

    /**
     * Intent extra keys: POI_KEY holds the point of interest as a Gson JSON string, and
     * POI_PROXIMITY holds a boolean that picks the selectable mode (true) or the price-query mode
     * (false).
     */
    public final static String POI_KEY = "poiKey";
    public final static String POI_PROXIMITY = "proximity";

    private RecyclerView recyclerView;

    /**
     * onCreate builds only one of the two layout managers and adapters, depending on proximity,
     * and the other pair stays null; later methods test these fields for null to tell which mode
     * is active.
     */
    private LinearLayoutManager recyclerViewLayoutManager;
    private LinearLayoutManager recyclerViewLayoutManagerquery;

    private WashProductsNestedListAdapter recyclerViewAdapter;
    private WashProductsQueryListAdapter recyclerViewQueryAdapter;

    private ProgressBar loadingProgressBar;
    private RelativeLayout msgproximity;
    /**
     * This list is shared by reference with the adapter built in onCreate, so setupRecyclerView
     * refills it in place rather than replacing it.
     */
    private List<WashProduct> washProducts;
    private Gson gson;
    private boolean proximity;
    private ByDPoiWash poi;
    private TextView toolbaActionTextView;

    /**
     * A null poi sends no request and shows a dialog that closes the screen. Otherwise the method
     * shows the loading state and enqueues an asynchronous request, and all results are handled in
     * the callback.
     */
    private void doGetWashProductsCommunication(ByDPoiWash poi) {
        if(poi == null) {
            Common_operations.showCloseActivityDialog(this, getString(R.string.unable_to_load_avaliable_products));
            return;
        }

        setLoadingViews(true);

        tolog(" Bus call init " + new Date().getTime());
        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS_V3);
        Call<List<WashProduct>> call = api.getWashPoiProducts(session.getToken(), session.getLanguage(), poi.getIdStore());
        call.enqueue(new BaseCallback<List<WashProduct>>(this) {
            @Override
            public void success(Call<List<WashProduct>> call, Response<List<WashProduct>> response) {
                setLoadingViews(false);
                // A response is used only when it is successful and has no error body. A null or
                // empty list brings up the no-products popup instead of an empty screen, and any
                // other failed response closes the screen with a dialog.
                if (response.errorBody() == null && response.isSuccessful()) {
                    if (response.body() != null && !response.body().isEmpty()) {
                        tolog(" Bus call ok " + "lista de lavados " + response);
                        tolog(" Bus call ok " + "lista de lavados ok " + new Date().getTime());
                        setupRecyclerView(response.body());
                    } else {
                        showNoProductsPopup();
                    }
                } else {
                    tolog(" Bus call error " + "lista de lavados A" );
                    Common_operations.showCloseActivityDialog(WashPurchaseProductsFilterActivity.this, getString(R.string.unable_to_load_avaliable_products));
                    tolog(" Bus call error " + "lista de lavados B" );
                }
            }

            @Override
            public void fail(Call<List<WashProduct>> call, Throwable exception) {
                tolog(" Bus call error "+ "lista de lavados C " + exception.getLocalizedMessage());
                setLoadingViews(true);
            }
        });

        // enqueue returns at once, so this end timestamp is logged before the callback runs.
        tolog(" Bus call end " + new Date().getTime());
    }

    /**
     * A missing intent or missing extras falls back to an empty Bundle, which leaves poi null.
     * gson must already exist when this runs, which is why onCreate creates it first.
     */
    private void getExtrasInfo(Intent intent) {
        Bundle args = (intent != null && intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        if(args.containsKey(POI_KEY)) {
            String poiStr = args.getString(POI_KEY, "");
            poi = gson.fromJson(poiStr, ByDPoiWash.class);
        } else {
            poi = null;
        }
        // proximity is read only when the POI key is present; otherwise it keeps the false value
        // that onCreate assigned.
        if(args.containsKey(POI_KEY)) {
            proximity = args.getBoolean(POI_PROXIMITY);
        }
        tolog("WASH PURCHASE EXTRAS proximity" + proximity);
        tolog("WASH PURCHASE EXTRAS poi ByDPoiWash" + poi);
    }

    /**
     * Returns null when there is no nested adapter, as in query mode, so the toolbar action does
     * nothing there. Otherwise it sets the selected sub-items as extra services on the clone()
     * result rather than on the adapter's own item.
     */
    private WashProduct getSelectedItems() {
        if (recyclerViewAdapter != null) {
            WashProduct item = recyclerViewAdapter.getSelectedItem().clone();
            item.setExtraServices(recyclerViewAdapter.getSelectedSubItems());
            return item;
        } else {
            return null;
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.WashPurchaseProductsFilterActivity_trackingName);
    }

    @Override
    public void notifyItemSelected(int position, WashProduct item) {
        if (recyclerView != null) {
            this.recyclerViewLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_purchase_products_filter);
        // proximity is reset and gson is created before getExtrasInfo, which reads and uses both.
        proximity = false;
        gson = new Gson();
        getExtrasInfo(getIntent());

        washProducts = new ArrayList<>();

        selectedMenuOption = MenuOptions.HOME;

        toolbaActionTextView = findViewById(R.id.toolbar_action_textView);

        // The toolbar action sends the selected product and the POI as JSON strings to the details
        // screen, and does nothing while no product is selected.
        toolbaActionTextView.setOnClickListener(view -> {
            WashProduct selItem = getSelectedItems();
            if (selItem != null) {
                Bundle args = new Bundle();
                args.putString(WashPurchaseDetailsActivity.WASH_PRODUCTS, gson.toJson(selItem));
                args.putString(WashPurchaseDetailsActivity.POI, gson.toJson(poi));
                NavigationHandler.startActivityAnimated(this, WashPurchaseDetailsActivity.class, args);
            }
        });


        recyclerView = findViewById(R.id.recyclerView);

        // The mode is fixed here once, from the extras; adapters are created around the
        // still-empty list and show data only after the request fills it.
        if(proximity){
            tolog("Selecciona un lavado en lista" + washProducts.size());
            tolog("Selecciona un lavado en lista" + washProducts.toString());
            setToolbarTitle(getString(R.string.wash_poi_select_servicios));
            recyclerViewAdapter = new WashProductsNestedListAdapter(this, washProducts, this);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(recyclerViewLayoutManager);

            // The divider drawable is tinted with the screen background colour using SRC_ATOP,
            // which keeps its shape and replaces its colour.
            DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider);
            drawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
            divider.setDrawable(drawable);
            recyclerView.addItemDecoration(divider);
        }else {
            tolog("Consulta los precios de lavado");
            msgproximity = findViewById(R.id.wash_msg_proximity);
            msgproximity.setVisibility(View.VISIBLE);
            setToolbarTitle(getString(R.string.wash_poi_query_servicios));
            toolbaActionTextView.setVisibility(View.GONE);
            recyclerViewQueryAdapter = new WashProductsQueryListAdapter(this, washProducts, this);
            recyclerView.setAdapter(recyclerViewQueryAdapter);
            recyclerViewLayoutManagerquery = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(recyclerViewLayoutManagerquery);
        }

        // The product request is not made here; it starts from onScreenAnimationFinish once the
        // entry animation completes.
        addScreenAnimationListener();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        tolog(" filter onRestart " );
        // When the activity comes back to the front and the product list is null, the screen is
        // closed.
        if (washProducts == null) {
            tolog( "onRestart washProducts null");
            finish();
        } else {
            tolog( "onRestart washProducts not null");
        }
    }

    @Override
    public void onScreenAnimationFinish() {
        doGetWashProductsCommunication(poi);
    }

    /**
     * The progress bar is created lazily and attached next to backImageView, so repeated calls
     * with true add no second bar. The list is set to INVISIBLE rather than GONE, so it keeps its
     * layout space. Passing false removes the bar and nulls the field, so the next loading phase
     * attaches a new one.
     */
    private void setLoadingViews(boolean loading) {
        if(loading) {
            if(loadingProgressBar == null) {
                loadingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
            }
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            Common_operations.removePlaceHolderProgressBar(loadingProgressBar);
            loadingProgressBar = null;
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView(List<WashProduct> items) {
        // Clearing and then adding keeps the same list instance that the nested adapter holds; a
        // null argument leaves the list empty.
        washProducts.clear();
        if (items != null) {
            washProducts.addAll(items);
        }
        // The nested adapter reads the shared list, so a data-set-changed notice is enough for it;
        // the query adapter is given the list through setItems. Each path then checks for a saving
        // showcase.
        if(proximity) {
            if(recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
                showSavingShowcaseIfApply();
            }
        }
        if(!proximity) {
            if(recyclerViewQueryAdapter != null) {
                recyclerViewQueryAdapter.setItems(washProducts);
                showSavingShowcaseIfApply();
            }
        }

    }

    private void showNoProductsPopup() {
        // The confirm button leaves the screen through back navigation and then dismisses the
        // dialog; the cancel button does nothing. The dialog shows the no-products title, a back
        // label and no second button.
        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                WashPurchaseProductsFilterActivity.this.onBackPressed();
                dismiss();
            }

            @Override
            public void onCancelClick() {
            }
        };
        dialog.setMessages(R.string.wash_purchase_no_products_available_title_text,
                R.string.back, null);
        dialog.show();
    }

    /**
     * Finds the first product whose saving is not null, selects it in the active adapter, and
     * after the next layout pass shows a showcase over that row's secondary value text. For
     * example, with products [A without a saving, B with a saving], index becomes 1, row 1 is
     * selected, and child 1 is looked up.
     */
    private void showSavingShowcaseIfApply() {
        for (WashProduct item : washProducts) {
            if (item.getSaving() != null) {
                int index = washProducts.indexOf(item);
                // An index of -1 would mean the item is not in the list, and in that case the
                // search stops without selecting anything.
                if (index == -1) {
                    break;
                }
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.setSelectedItem(index);
                    // Posting defers the lookup until the RecyclerView has laid out its rows, so
                    // getChildAt can find the row. The showcase appears only if the row exists and
                    // its secondary text is visible.
                    recyclerView.post(()->{
                        View view = recyclerViewLayoutManager.getChildAt(index);
                        if (view != null) {
                            View secondaryValueTextView = view.findViewById(R.id.secondary_value_textView);
                            ShowcaseItem showcaseItem = new ShowcaseItem(secondaryValueTextView, R.string.showcase_saving_value_title_text,
                            R.string.showcase_saving_value_description_text);

                            if (item.getSaving() != null && secondaryValueTextView.getVisibility() == View.VISIBLE) {
                                ShowcaseManager.showSavingShowcase(WashPurchaseProductsFilterActivity.this,true,showcaseItem);
                            }
                        }
                    });
                }
                if (recyclerViewQueryAdapter != null) {
                    recyclerViewQueryAdapter.setSelectedItem(index);
                    recyclerView.post(()->{
                        View view = recyclerViewLayoutManagerquery.getChildAt(index);
                        if (view != null) {
                            View secondaryValueTextView = view.findViewById(R.id.secondary_value_textView);
                            ShowcaseItem showcaseItem = new ShowcaseItem(secondaryValueTextView, R.string.showcase_saving_value_title_text,
                                    R.string.showcase_saving_value_description_text);

                            if (item.getSaving() != null && secondaryValueTextView.getVisibility() == View.VISIBLE) {
                                ShowcaseManager.showSavingShowcase(WashPurchaseProductsFilterActivity.this,true,showcaseItem);
                            }
                        }
                    });
                }

                // Only the first product with a saving is handled, even when several have one.
                break;
            }
        }
    }
}
