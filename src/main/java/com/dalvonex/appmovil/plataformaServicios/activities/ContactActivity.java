/*
 * Lists contact categories, each opening ContactFormActivity with the category's title passed as
 * its query type. Four items are always present. The device item depends on the cached app
 * configuration, and the service items appear only when the matching entry exists in the services
 * menu built from the active configuration. onCreate collects all items in order before setting up
 * the list view and adapter, so call order is display order.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

    /**
     * Items in display order; all are added in onCreate before the adapter is built.
     */
    private List<LinkableListItem> items;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private LinkableListAdapter recyclerViewAdapter;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ContactActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.ContactActivity));

        items = new ArrayList<>();

        // Menu of active services, used only to decide which service-specific items are offered.
        List<MenuItem> servicesMenu = HomeMenuHandler.buildServicesMenu(this, AppConfiguration.ConfigStates.ACTIVE);

        // Add item for 'General' contact form
        addListItem(getString(R.string.information), R.drawable.info, ContactFormActivity.class);

        // Add items for every product configured that supports it. Billing is included always.
        addListItem(getString(R.string.invoicing), R.drawable.credit_card_icon, ContactFormActivity.class);

        // The device item needs a cached configuration with isVerifyObe true; with no
        // configuration it is left out.
        if (cache.getAppConfiguration() != null && cache.getAppConfiguration().isVerifyObe()) {
            addListItem(getString(R.string.device), R.drawable.dispositivo, ContactFormActivity.class);
        }

        addListItem(getString(R.string.bip_pay), R.drawable.connection_signal_icon, ContactFormActivity.class);

        // Each service item is added only if findItem returns the matching menu entry, so an
        // inactive service hides its contact option.
        if (HomeMenuHandler.findItem(servicesMenu, HomeMenuHandler.GASOLINERAS) != null)
            addListItem(getString(R.string.contact_activity_fuel_station_petitions_text), R.drawable.fuel_station_icon_1_5, ContactFormActivity.class);

        if (HomeMenuHandler.findItem(servicesMenu, HomeMenuHandler.ITV) != null)
            addListItem(getString(R.string.contact_activity_itv_petitions_text), R.drawable.itv_icon, ContactFormActivity.class);

        if (HomeMenuHandler.findItem(servicesMenu, HomeMenuHandler.PARQUIMETROS) != null)
            addListItem(getString(R.string.contact_activity_parkingmeter_petitions_text), R.drawable.parking_meter_icon_1_5, ContactFormActivity.class);

        if (HomeMenuHandler.findItem(servicesMenu, HomeMenuHandler.LAVADOS) != null)
            addListItem(getString(R.string.contact_activity_washes_petitions_text), R.drawable.washing_icon_1_5, ContactFormActivity.class);

        // Additional questions form
        addListItem(getString(R.string.contact_activity_additional_petitions_text), R.drawable.home_icon_selected, ContactFormActivity.class);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Built after every item is added, so no change notification is needed.
        recyclerViewAdapter = new LinkableListAdapter(this, R.layout.simple_text_with_icon_linkable_list_item, items);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Same divider styling as the other list screens: the small divider drawable tinted light
        // grey with SRC_ATOP.
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
        drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);

        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Every item opens the given activity. The extras carry the item's localized title as
     * QUERY_TYPE, so the form receives display text that changes with the app language rather than
     * a fixed code.
     */
    private void addListItem(String title, int iconId, Class targetActivity) {
        LinkableListItem item = new LinkableListItem(title, null, iconId, targetActivity);

        // Pass the type of contact to the target activity as an extra
        Bundle extras = new Bundle();
        extras.putString(ContactFormActivity.QUERY_TYPE, item.getTitle());
        item.setTargetExtras(extras);

        items.add(item);
    }
}
