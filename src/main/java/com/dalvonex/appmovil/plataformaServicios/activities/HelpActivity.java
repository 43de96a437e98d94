/*
 * Shows a vertical list of three help entries. Each entry opens ScreenSlideListActivity with its
 * own title and sourceKey extras, and the list is rendered through LinkableListAdapter.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.LinkableListAdapter;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;
    private LinkableListAdapter recyclerViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_card_list_layout);

        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.HelpActivity));

        ArrayList<LinkableListItem> itemList = new ArrayList<>();
        LinkableListItem item;
        // Each item pairs a title, a subtitle and an icon with ScreenSlideListActivity as its
        // target. Its extras carry the same title and a sourceKey, ayuda_1 to ayuda_3 in order.
        item = new LinkableListItem(getString(R.string.help_activity_about_dalvonex_title), getString(R.string.help_activity_about_dalvonex_subtitle), R.drawable.car_icon_1_5, ScreenSlideListActivity.class);
        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.help_activity_about_dalvonex_title));
        extras.putString("sourceKey", "ayuda_1");
        item.setTargetExtras(extras);
        itemList.add(item);
        item = new LinkableListItem(getString(R.string.help_activity_about_services_title), getString(R.string.help_activity_about_services_subtitle), R.drawable.network_icon, ScreenSlideListActivity.class);
        // A fresh Bundle is made for each item so no item shares or overwrites another's extras.
        extras = new Bundle();
        extras.putString("title", getString(R.string.help_activity_about_services_title));
        extras.putString("sourceKey", "ayuda_2");
        item.setTargetExtras(extras);
        itemList.add(item);
        item = new LinkableListItem(getString(R.string.help_activity_about_invoices_title), getString(R.string.help_activity_about_invoices_subtitle), R.drawable.invoice_icon, ScreenSlideListActivity.class);
        extras = new Bundle();
        extras.putString("title", getString(R.string.help_activity_about_invoices_title));
        extras.putString("sourceKey", "ayuda_3");
        item.setTargetExtras(extras);
        itemList.add(item);

        recyclerView = findViewById(R.id.recyclerView);
        // Each row is inflated from contact_card_item, and the layout manager lays the rows out
        // vertically in list order, not reversed.
        recyclerViewAdapter = new LinkableListAdapter(this, R.layout.contact_card_item, itemList);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.HelpActivity_trackingName);
    }
}
