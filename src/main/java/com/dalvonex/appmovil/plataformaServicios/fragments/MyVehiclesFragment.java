/*
 * Shows a vehicle list in a RecyclerView and passes a tapped vehicle to a Listener, which must be
 * the host activity or the parent fragment. The fragment owns one vehicles list that it shares
 * with VehiclesAdapter. updateContent, addOrUpdateVehicle and removeVehicle change that list in
 * place and notify the adapter. updateEmptyViewVisibility chooses between the list and the empty
 * layout from the list size and the isLoading flag.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.VehiclesAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MyVehiclesFragment extends Fragment implements VehiclesAdapter.Listener {

	public static MyVehiclesFragment newInstance(){
		MyVehiclesFragment f = new MyVehiclesFragment();

		return f;
	}

	//Variables de la vista
	private VehiclesAdapter adapter;
	/**
	 * Created once in onCreate and handed to the adapter, so changes are made to this same object
	 * rather than by assigning a new list.
	 */
	private List<Vehicle> vehicles;
	private boolean isLoading;
	private LinearLayoutManager layoutManager;
	private RecyclerView vehicleListRecyclerView;
	private ViewGroup noVehiclesLayout;
	private View view;

	private Listener listener;
	private SessionData session;

	/**
	 * While loading, both views are hidden. For example, an empty list that is not loading shows
	 * the empty layout and hides the list.
	 */
	private void updateEmptyViewVisibility(){
		boolean showEmptyView = vehicles == null || vehicles.isEmpty();

		if(vehicleListRecyclerView != null) {
			vehicleListRecyclerView.setVisibility(showEmptyView || isLoading ? View.INVISIBLE : View.VISIBLE);
		}
		if(noVehiclesLayout != null) {
			noVehiclesLayout.setVisibility(showEmptyView && !isLoading ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * A match is found through indexOf, which uses equals. A match is replaced and only its row is
	 * refreshed; anything else is appended. Needs the adapter, so onCreateView must have run.
	 */
	public void addOrUpdateVehicle(Vehicle vehicle){
		if(vehicle == null){
			return;
		}

		int index = vehicles.indexOf(vehicle);
		if(index != -1){
			vehicles.set(index, vehicle);
			adapter.notifyItemChanged(index);
		}else{
			vehicles.add(vehicle);
			updateEmptyViewVisibility();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		// The activity is tried first, then the parent fragment; if neither implements Listener,
		// attaching fails with ClassCastException.
		if(context instanceof Listener){
			this.listener = (Listener)context;
		}else if(getParentFragment() instanceof Listener){
			this.listener = (Listener)getParentFragment();
		}else{
			throw new ClassCastException("La clase "+(context != null ? context.toString() : "")+" debe implementar la interfaz Listener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.session = SessionData.getInstance(getContext());
		vehicles = new ArrayList<>();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState){
		// The cached view is returned, so the adapter and decorations are set up only once.
		if(view != null){
			return view;
		}

		view = inflater.inflate(R.layout.fragment_my_vehicles, container, false);

		//Recycler view (listado de vehiculos)
		vehicleListRecyclerView = view.findViewById(R.id.recyclerView);
		vehicleListRecyclerView.setHasFixedSize(true);
		adapter = new VehiclesAdapter(getContext(), this, vehicles);
		vehicleListRecyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		vehicleListRecyclerView.setLayoutManager(layoutManager);

		//Vista sin vehiculos
		noVehiclesLayout = view.findViewById(R.id.no_vehicles_layout);

		//Decoracion
		if(getContext() != null) {
			DividerItemDecoration verticalDivider = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
			Drawable verticalDraw = getResources().getDrawable(R.drawable.recyclerview_divider_small);
			verticalDraw.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
			verticalDivider.setDrawable(verticalDraw);
			vehicleListRecyclerView.addItemDecoration(verticalDivider);
		}

		updateContent(vehicles);
		return view;
	}

	@Override
	public void onDetach(){
		// Cleared so a tap that arrives after detaching is ignored by onItemSelected.
		this.listener = null;
		super.onDetach();
	}

	@Override
	public void onItemSelected(int position, Vehicle item){
		if(listener != null){
			listener.onVehicleSelected(item);
		}
	}

	public void removeVehicle(Vehicle vehicle){
		if(vehicle == null){
			return;
		}

		// notifyItemRemoved gets the index the vehicle had before removal.
		int index = vehicles.indexOf(vehicle);
		if(index != -1){
			vehicles.remove(index);
			updateEmptyViewVisibility();
			adapter.notifyItemRemoved(index);
		}
	}

	public void setLoadingViews(boolean loading){
		this.isLoading = loading;
		updateEmptyViewVisibility();
	}

	/**
	 * The given items are copied into the fragment's own list, and a null argument leaves it
	 * empty. setLoadingViews reapplies visibility for the new size. Needs the adapter created in
	 * onCreateView.
	 */
	public void updateContent(List<Vehicle> vehicles){
		this.vehicles.clear();
		if(vehicles != null){
			this.vehicles.addAll(vehicles);
		}
		setLoadingViews(isLoading);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Implemented by the host activity or parent fragment, as checked in onAttach.
	 */
	public interface Listener{
		void onVehicleSelected(Vehicle vehicle);
	}
}
