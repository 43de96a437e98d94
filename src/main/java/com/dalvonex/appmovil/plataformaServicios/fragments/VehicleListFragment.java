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
import com.dalvonex.appmovil.plataformaServicios.adapters.VehiclesSelectableAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de vehículos seleccionable
 */
public class VehicleListFragment extends ContentAwareFragment implements VehiclesSelectableAdapter.Listener{

    /**
     * The host activity must implement this. A null vehicle in notifySelectedVehicle means the
     * add-vehicle row was tapped.
     */
    public interface Listener{
        void notifySelectedVehicle(Vehicle vehicle);
        void notifyIncompleteVehicleClick(Vehicle vehicle);

    }

    private Listener listener;
    private VehiclesSelectableAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View view;
    private ViewGroup addVehicleLayout;

    private final List<Vehicle> vehicles = new ArrayList<>();
    private Vehicle selectedVehicle;
    /**
     * These flags hold values set before the view exists. onCreateView applies them.
     */
    private boolean checkValidVehicles = true;
    private boolean addVehicleLayoutVisibility = false;

    /**
     * Constructor predeterminado requerido
     */
    public VehicleListFragment() {
    }

    /**
     * Crea una nueva instancia del fragment
     * @return la nueva instancia
     */
    public static VehicleListFragment newInstance() {
        return new VehicleListFragment();
    }

    @Override
    public void clearContent() {
        // Only the selection is cleared. The vehicle list stays.
        if(adapter != null){
            adapter.setSelectedItem(null);
        }
    }

    @Override
    public boolean hasContent() {
        // True only while the adapter holds a selected vehicle.
        return adapter != null
                && adapter.getSelectedItem() != null;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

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

        view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        // Crea el adapter y el layout manager si no están creados
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter receives this same vehicles list and the current selection.
        adapter = new VehiclesSelectableAdapter(getContext(), this, vehicles, selectedVehicle);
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

        // Obtiene el viewGroup como variable miembro
        addVehicleLayout = view.findViewById(R.id.add_vehicle_layout);
        // Reports null so the listener can tell this row apart from a real vehicle.
        addVehicleLayout.setOnClickListener(v -> {
            if(listener != null)
                listener.notifySelectedVehicle(null);
        });

        // Applies the visibility and validation settings stored before the view was created.
        updateAddVehicleVisibility(addVehicleLayoutVisibility);
        setCheckValidVehicles(checkValidVehicles);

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

    @Override
    public void onIncompleteItemSelected(int position, Vehicle vehicle) {
        // The listener is null after onDetach, so the event is dropped then.
        if(listener != null)
            listener.notifyIncompleteVehicleClick(vehicle);
    }

    /**
     * Callback presentado por el adaptador que permite integrar el evento click en el fragmento.
     * @param position posición del vehículo en la lista
     * @param vehicle el vehículo seleccionado
     */
    @Override
    public void onItemSelected(int position, Vehicle vehicle) {
        selectedVehicle = vehicle;

        if(listener != null)
            listener.notifySelectedVehicle(selectedVehicle);

    }

    /**
     * ************************** Public methods *****************************
     */

    public void setCheckValidVehicles(final boolean enabled){
        checkValidVehicles = enabled;

        // Before the view exists, the flag is only stored and is applied in onCreateView.
        if(adapter != null)
            adapter.setCheckValidVehicles(enabled);
    }

    public void updateAddVehicleVisibility(boolean visible){
        addVehicleLayoutVisibility = visible;

        if(addVehicleLayout != null)
            addVehicleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Modifica el contenido mostrado en la lista de vehículos (mantiene la selección actual)
     *
     * @param items la nueva lista de vehículos
     */
    public void updateContent(final List<Vehicle> items) {
        // Keeps the current selection.
        updateContent(items, selectedVehicle);
    }

    /**
     * Modifica el contenido mostrado en la lista de vehículos (modifica la selección actual)
     *
     * @param items la nueva lista de vehículos
     * @param selection el vehículo seleccionado
     */
    public void updateContent(
            final List<Vehicle> items,
            final Vehicle selection) {

        // A null list leaves the fragment with no vehicles.
        vehicles.clear();

        if(items != null)
            vehicles.addAll(items);

        selectedVehicle = selection;

        // Before the view exists, onCreateView builds the adapter with vehicles and
        // selectedVehicle.
        if (adapter != null) {
            adapter.setSelectedItem(selectedVehicle);
        }
    }

}
