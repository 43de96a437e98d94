package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.SimpleButtonListAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista simple con tarjetas de botón
 */
public class SimpleButtonListFragment extends ContentAwareFragment implements SimpleButtonListAdapter.Listener {

    /**
     * The host activity must implement this. onAttach throws otherwise.
     */
    public interface Listener{
        void notifySelectedItem(String item);
    }

    private Listener listener;
    private SimpleButtonListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View view;

    private final List<String> items = new ArrayList<>();
    private String selectedItem;

    /**
     * Constructor predeterminado requerido
     */
    public SimpleButtonListFragment() {
    }

    /**
     * Crea una nueva instancia del fragment
     * @return la nueva instancia
     */
    public static SimpleButtonListFragment newInstance() {
        return new SimpleButtonListFragment();
    }

    /**
     * Before the view exists the adapter is null and nothing is cleared.
     */
    @Override
    public void clearContent() {
        if(adapter != null){
            items.clear();
            selectedItem = null;
            adapter.setSelectedItem(null);
        }
    }

    @Override
    public boolean hasContent() {
        // True only while the adapter holds a selection. Items without a selection do not count as
        // content.
        return adapter != null
                && adapter.getSelectedItem() != null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // A context that is not a Listener is reported as a ClassCastException naming that
        // context.
        try {
            final String message = "Vinculando listener al fragment + " + this;
            listener = (Listener) context;

        } catch (Exception ex) {
            throw new ClassCastException(String.format("La clase %s debe implementar la interfaz Listener", (context != null ? context.toString() : "")));
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // No recrear el view si ya existe
        if(view != null){
            return view;
        }

        view = inflater.inflate(R.layout.fragment_simple_button_list, container, false);


        // Crea el adapter y el layout manager si no están creados
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter receives this same items list, so updateContent changes reach it without a
        // new adapter.
        adapter = new SimpleButtonListAdapter(getContext(), this, items, selectedItem);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if(getContext() != null){
            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            final Drawable drawable = getResources().getDrawable(R.drawable.recyclerview_divider_small);
            drawable.setColorFilter(getResources().getColor(R.color.lightest_grey), PorterDuff.Mode.SRC_ATOP);
            dividerItemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * ************************** Callbacks *****************************
     */

    /**
     * Llamado al seleccionar un item o presionar un botón dentro del item
     * @param position posición del item en la lista
     * @param button el item seleccionado
     */
    @Override
    public void onItemSelected(int position, String button) {
        selectedItem = button;
        listener.notifySelectedItem(selectedItem);
    }

    /**
     * ************************** Public methods *****************************
     */

    /**
     * Modifica el contenido mostrado en la lista de botones (mantiene la selección actual)
     *
     * @param items la nueva lista de items
     */
    public void updateContent(final List<String> items) {
        // Keeps the current selection.
        updateContent(items, selectedItem);
    }

    /**
     * Modifica el contenido mostrado en la lista de botones (modifica la selección actual)
     *
     * @param items la nueva lista de items
     * @param selection el item seleccionado (null para deseleccionar)
     */
    public void updateContent(
            final List<String> items,
            final String selection) {

        // Clears and refills the same list object the adapter holds. items must not be null, or
        // addAll throws.
        this.items.clear();
        this.items.addAll(items);
        selectedItem = selection;

        // Before the view exists only the fields change. onCreateView passes them to the new
        // adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setSelectedItem(selectedItem);
        }
    }


}
