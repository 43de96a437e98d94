/*
 * Shows a POI's products as a horizontal row of tags in a RecyclerView. onCreateView builds the
 * row with a HorizontalTagsAdapter, which is given two lists owned by the fragment. setContent
 * refills those same lists in place with product ids and notifies the adapter, so it must run
 * after onCreateView.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.HorizontalTagsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiProduct;

import java.util.ArrayList;
import java.util.List;

public class PoiProductsListSectionFragment extends Fragment {

    private RecyclerView productsRecyclerView;
    private HorizontalTagsAdapter productsAdapter;
    private LinearLayoutManager productsLayoutManager;

    private View view;

    /**
     * Both lists are final and handed to the adapter once, so updates clear and refill them
     * instead of assigning new lists.
     */
    private final List<String> products = new ArrayList<>();


    private final List<String> availableProducts = new ArrayList<>();



    public PoiProductsListSectionFragment() { }

    public static PoiProductsListSectionFragment newInstance() {
        return new PoiProductsListSectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeat calls return the cached hierarchy, so the adapter and lists are wired only once.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_poi_products_section, container, false);

        productsRecyclerView = view.findViewById(R.id.recyclerView);
        productsAdapter = new HorizontalTagsAdapter(getContext(), null, R.layout.poi_product_list_item, products,availableProducts);
        productsRecyclerView.setAdapter(productsAdapter);
        productsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        productsRecyclerView.setLayoutManager(productsLayoutManager);

        return view;
    }


    /**
     * A null or empty list hides the RecyclerView but leaves the previous entries in both lists.
     */
    public void setContent(List<ByDPoiProduct> productos) {

        if (productos != null && !productos.isEmpty()) {
            List<String> products = getProductNames(productos);

            productsRecyclerView.setVisibility(View.VISIBLE);

            availableProducts.clear();
            availableProducts.addAll(products);
            this.products.clear();
            this.products.addAll(products);
            productsAdapter.notifyDataSetChanged();
        }
        else {
            productsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds each product id and suffixes every one but the last with " / ", so the tags read as a
     * slash-separated sequence: ids A, B, C give "A / ", "B / ", "C". A null or empty input yields
     * an empty list.
     */
    private List<String> getProductNames(List<ByDPoiProduct> productos) {
        List<String> response = new ArrayList<>();

        if (productos != null && !productos.isEmpty()) {
            for (int i = 0; i < productos.size(); i++) {
                ByDPoiProduct producto = productos.get(i);
                if (i < productos.size() - 1) {
                    response.add(producto.getId() + " / ");
                }
                else {
                    response.add(producto.getId());
                }
            }
        }

        return response;
    }

    /**
     * Hides or shows the whole section; a call before onCreateView has no effect.
     */
    public void setVisibility(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
