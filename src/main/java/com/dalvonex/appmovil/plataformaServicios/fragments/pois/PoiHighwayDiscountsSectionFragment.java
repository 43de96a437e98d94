/*
 * Shows a POI's highway discounts as a vertical RecyclerView list with small light-grey dividers.
 * The fragment owns one list that it shares with the adapter, and setContent replaces that list's
 * contents and notifies the adapter. Visibility is stored and reapplied when the view is built,
 * and starts hidden. setContent uses the adapter and view directly, so it must be called after
 * onCreateView.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Discount;
import com.dalvonex.appmovil.plataformaServicios.adapters.HighwayDiscountsAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PoiHighwayDiscountsSectionFragment extends Fragment {

    private View view;
    /**
     * The same list instance is given to the adapter, so clearing and refilling it here is what
     * the adapter displays.
     */
    private final List<Discount> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HighwayDiscountsAdapter adapter;
    private boolean visible;

    public static PoiHighwayDiscountsSectionFragment newInstance() {
        return new PoiHighwayDiscountsSectionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_poi_highway_discounts_section, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new HighwayDiscountsAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (getContext() != null) {

            // Orientation 1 is vertical, which draws a divider between stacked rows.
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), 1);
            Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
            dividerDrawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
            divider.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(divider);
        }

        // visible defaults to false, so the section stays GONE until setVisibility(true) is
        // called.
        setVisibility(visible);

        return view;
    }

    public void setContent(List<Discount> discounts) {

        // A null list keeps the current items, but the height is still reset.
        if (discounts != null) {
            items.clear();
            items.addAll(discounts);
            adapter.notifyDataSetChanged();
        }
        // The section's height is switched to WRAP_CONTENT so it sizes to the discount rows.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setVisibility(boolean visibility) {

        visible = visibility;
        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
