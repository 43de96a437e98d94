/*
 * Shows reservations in a vertical RecyclerView and switches to an empty-state layout when there
 * are none. The fragment owns one list, which its adapter receives at creation. setContent
 * replaces that list's contents and updateItem swaps single entries in place, and each follows up
 * with an adapter notify so the rows redraw. The host activity must be a ReservationsActivity,
 * because onCreateView casts it and hands it to the adapter.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ReservationsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;

import java.util.ArrayList;
import java.util.List;

public class ReservationsFragment extends Fragment {
    private View view;
    private ReservationsAdapter adapter;
    private final List<Reservation> reservations = new ArrayList<>();
    private RecyclerView recyclerView;
    private ViewGroup emptyListLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Host activity, cast in onCreateView and passed to the adapter.
     */
    private ReservationsActivity baseActivity;


    public static ReservationsFragment newInstance(){
        return new ReservationsFragment();
    }

    /**
     * Does nothing before the views exist; onCreateView calls it again once they do.
     */
    private void updateVisibleLayout(){
        if(recyclerView!=null && emptyListLayout!=null){
            boolean emptyListFlag = reservations==null || reservations.isEmpty();
            recyclerView.setVisibility(emptyListFlag?View.GONE:View.VISIBLE);
            emptyListLayout.setVisibility(emptyListFlag?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so the adapter is set only the first time.
        if(view!=null){
            return view;
        }

        // Throws a ClassCastException if the host is not a ReservationsActivity.
        baseActivity = (ReservationsActivity) getActivity();

        view = inflater.inflate(R.layout.fragment_reservations,container,false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyListLayout = (ViewGroup) view.findViewById(R.id.empty_reservation_layout);

        adapter = new ReservationsAdapter(baseActivity,reservations);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        updateVisibleLayout();

        return view;
    }


    /**
     * Copies the given list into the owned list that the adapter holds, and null clears it. Before
     * onCreateView only the data changes, and it appears when the view is built.
     */
    public void setContent(List<Reservation> reservations){

        this.reservations.clear();

        if(reservations!=null) {
            this.reservations.addAll(reservations);
        }

        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }

        updateVisibleLayout();

    }

    /**
     * Replaces every entry whose reservation id equals the old one, ignoring case, and notifies
     * each changed position; with no match nothing changes. Each stored id must be non-null
     * because equalsIgnoreCase is called on it. The empty-state layout is not updated here.
     */
    public void updateItem(Reservation oldReservation, Reservation newReservation){

        for(int i=0;i<reservations.size();i++){

            if(reservations.get(i).getReservationId().equalsIgnoreCase(oldReservation.getReservationId())) {
                reservations.set(i, newReservation);

                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }

        }

    }

}
