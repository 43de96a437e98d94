/*
 * Shows a charging point's connectors as a horizontal list separated by light grey dividers. The
 * fragment owns one connector list and hands it to the adapter once. setContent then replaces that
 * list's contents in place and notifies the adapter. The requested visibility is stored, so a
 * value set before inflation is applied when the view is created.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters.ChargePointConnectorsAdapter;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChargePointConnector;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PoiConnectorsSectionFragment extends Fragment {

    private View view;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public MapsAroundMeActivity activity;

    /**
     * Final and shared with the adapter, so it must be changed in place rather than reassigned, or
     * the adapter would keep showing the old list.
     */
    private final List<ChargePointConnector> connectors = new ArrayList<>();
    private ChargePointConnectorsAdapter adapter;

    // Content
    private boolean visible;

    public static PoiConnectorsSectionFragment newInstance() {
        return new PoiConnectorsSectionFragment();
    }

    public PoiConnectorsSectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view, which keeps the adapter bound to the same list.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_poi_electric_connectors_section, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Requires the host to be MapsAroundMeActivity; the adapter receives it as its context.
        activity = (MapsAroundMeActivity) getActivity();
        adapter = new ChargePointConnectorsAdapter(activity, connectors);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (getContext() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), RecyclerView.HORIZONTAL);
            Drawable dividerDrawable;
            dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
            dividerDrawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
            dividerItemDecoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        setVisibility(visible);

        return view;
    }


    public static void tolog(String msg) {
    }

    public void setContent(List<ChargePointConnector> connectors) {
        // A null list is ignored and the previous connectors stay; an empty list clears them. This
        // relies on onCreateView having created the adapter.
        if (connectors != null) {
            this.connectors.clear();
            this.connectors.addAll(connectors);
            adapter.notifyDataSetChanged();
        }

    }

    public void setVisibility(boolean visibility) {
        // Stored even before inflation so onCreateView can apply it.
        this.visible = visibility;
        if (this.view != null)
            this.view.setVisibility(visibility ? View.VISIBLE : View.GONE);

    }

}
