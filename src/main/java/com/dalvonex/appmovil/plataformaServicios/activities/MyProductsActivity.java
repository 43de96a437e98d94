/*
 * Shows the user's OBE list, fetched from the CRM v2 API, as a RecyclerView of clickable items
 * ordered by status. onCreate builds the adapter over linkableListObes and starts the first
 * request. A non-empty response replaces obes, stores it in the shared cache and rebuilds the
 * items in the same order. A result from the details screen either reloads the whole list or
 * replaces one item. A return from the new-product flow always reloads.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.adapters.ProductsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.listeners.MyProductsNewProductListener;
import app.listeners.MyProductsObeDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyProductsActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to reload after the new-product flow; the details
     * screen is matched by the literal 1.
     */
    private static final int NEW_PRODUCT = 2;

    /**
     * Holds the last non-empty response; generateLinkableObesList sorts it in place, so its order
     * matches linkableListObes after a load.
     */
    private List<Obe> obes;
    /**
     * The adapter is built over this list and it is never reassigned, only cleared and refilled,
     * so the notify calls pick up changes.
     */
    private List<LinkableListItem> linkableListObes;

    private TextView toolbarEditTextView;
    private RecyclerView obeListRecyclerView;
    private ProductsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyProductsActivity_trackingName);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only details results that carry extras are handled; a result without extras does
        // nothing.
        if (requestCode == 1 && data != null && data.getExtras() != null) {
            final Bundle extras = data.getExtras();

            // Si el usuario ha cambiado algún vehiculo, se tienen que actualizar
            if (extras.containsKey(ObeDetailsActivity.VEHICLES_CHANGED_FLAG)) {
                // The spinner is shown and updateViews(null) empties the visible list before the
                // reload.
                progressBar.setVisibility(View.VISIBLE);
                updateViews(null);

                doGetObesCommunication();
            }
            else if (extras.containsKey(ObeDetailsActivity.OBE_KEY)) {
                // The edited OBE comes back as a JSON string and is swapped into its existing row
                // without a new request.
                final Gson gson = new Gson();
                final Obe obe = gson.fromJson(extras.getString(ObeDetailsActivity.OBE_KEY), Obe.class);

                if (obe != null) {
                    updateListItem(obe);
                }
            }
        }
        else if (requestCode == NEW_PRODUCT) {
            progressBar.setVisibility(View.VISIBLE);
            updateViews(null);

            doGetObesCommunication();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_products);
        selectedMenuOption = MenuOptions.PROFILE;
        setToolbarTitle(getString(R.string.MyProductsActivity));

        obes = new ArrayList<>();
        linkableListObes = new ArrayList<>();

        toolbarEditTextView = (TextView)findViewById(R.id.toolbar_edit_textView);
        toolbarEditTextView.setOnClickListener(new MyProductsNewProductListener(this));
        // The add-product button shows only when a cached client exists and may contract.
        toolbarEditTextView.setVisibility(cache.getClient() != null && cache.getClient().getPuedeContratar() ? View.VISIBLE : View.GONE);

        obeListRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        adapter = new ProductsAdapter(this, linkableListObes);
        obeListRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        obeListRecyclerView.setLayoutManager(layoutManager);

        // 1 is the vertical orientation, matching the layout manager.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1);
        final Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider);
        // SRC_ATOP tints the divider's drawn pixels with the screen background colour.
        drawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        dividerItemDecoration.setDrawable(drawable);
        obeListRecyclerView.addItemDecoration(dividerItemDecoration);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // On a fresh start the list stays hidden until the enter transition or animation ends.
        if (savedInstanceState == null) {
            obeListRecyclerView.setVisibility(View.GONE);
        }
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(final List<String> sharedElementNames, final List<View> sharedElements, final List<View> sharedElementSnapshots) {
                obeListRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        doGetObesCommunication();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        obeListRecyclerView.setVisibility(View.VISIBLE);
    }

    private void doGetObesCommunication() {
        final CrmAPIv2 crmAPI = RestClient.get(RestClient.RestClientType.CRM_V2);
        final Call<List<Obe>> getObesCall = crmAPI.getObes(session.getToken(), session.getLanguage(), true);

        getObesCall.enqueue(new BaseCallback<List<Obe>>(this) {
            @Override
            public void success(final Call<List<Obe>> call, final Response<List<Obe>> response) {
                progressBar.setVisibility(View.GONE);

                // An error body, a non-2xx code or a null body all open a dialog that closes the
                // screen.
                if (response.errorBody() != null || !response.isSuccessful() || response.body() == null) {
                    Common_operations.showCloseActivityDialog(MyProductsActivity.this, "No se ha podido recuperar el listado de obes");
                    return;
                }

                final List<Obe> responseObesBody = response.body();

                // An empty list leaves the cache, obes and the rows untouched; after a reload that
                // cleared the rows, the screen stays empty.
                if (!responseObesBody.isEmpty()) {
                    cache.setObes(responseObesBody);
                    obes = responseObesBody;

                    updateViews(obes);
                }
            }

            @Override
            public void fail(final Call<List<Obe>> call, final Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private LinkableExtendedListItem generateLinkableListItem(final Obe obe) {
        final LinkableExtendedListItem linkableListItem = new LinkableExtendedListItem();
        // A null alias falls back to the fixed title "Via T". Tapping the row opens that OBE's
        // details through the listener.
        linkableListItem.setTitle(obe.getAlias() != null ? obe.getAlias() : "Via T");
        linkableListItem.setSubtitle(obe.getPromotionName());
        linkableListItem.setDescription(obe.getStatus());
        linkableListItem.setTarget(null);
        linkableListItem.setOnClickListener(new MyProductsObeDetailsListener(this, obe));
        return linkableListItem;
    }

    private void generateLinkableObesList(final List<Obe> obes) {
        linkableListObes.clear();

        // Null or empty input leaves the item list empty, which is how updateViews(null) clears
        // the screen.
        if (obes == null || obes.isEmpty()) {
            return;
        }

        // Sorts in descending weight. ACTIVE (4) comes first, then PROVISIONAL (3), RENEWAL (2),
        // INACTIVE (1), and any other or null status (0) last. For example, [inactive, unknown,
        // active] becomes [active, inactive, unknown]. Weights are at most 4, so the subtraction
        // cannot overflow, and Collections.sort is stable, so equal weights keep the response
        // order.
        Collections.sort(obes, new Comparator<Obe>() {
            private int getIdWeight(final Obe obe) {
                switch ((obe.getStatus() != null ? obe.getStatus() : "")) {
                    case Obe.STATUS_INACTIVE:
                        return 1;
                    case Obe.STATUS_RENEWAL:
                        return 2;
                    case Obe.STATUS_PROVISIONAL:
                        return 3;
                    case Obe.STATUS_ACTIVE:
                        return 4;
                    default:
                        return 0;
                }
            }

            @Override
            public int compare(final Obe lhs, final Obe rhs) {
                return getIdWeight(rhs) - getIdWeight(lhs);
            }
        });

        for (final Obe obe : obes) {
            linkableListObes.add(generateLinkableListItem(obe));
        }
    }

    private void updateListItem(final Obe obe) {
        if (obe == null) {
            return;
        }

        // indexOf relies on Obe.equals to match the deserialized copy; with no match the position
        // is -1 and nothing is updated.
        final int position = obes.indexOf(obe);
        if (position != -1) {
            obes.set(position, obe);
            // The same index is valid here only because both lists were built in the same order by
            // generateLinkableObesList.
            linkableListObes.set(position, generateLinkableListItem(obe));
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * The parameter shadows the field. Passing null clears the rows without touching the obes
     * field.
     */
    private void updateViews(final List<Obe> obes) {
        generateLinkableObesList(obes);

        adapter.notifyDataSetChanged();
    }
}
