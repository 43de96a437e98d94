/*
 * Lists the connector types that charging points can be filtered by, fetched from the ElectroMaps
 * service in the host activity's language. onCreateView inflates the layout once, wires the list
 * and an all-connectors row, shows the activity's progress indicator and enqueues the request. The
 * callback fills ListConectorsAdapter through loadData. Tapping the all row flips its checkbox and
 * selects or clears every adapter item, while a tap on a single row goes to the adapter's
 * setSelection.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Filter_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters.ListConectorsAdapter;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ConectorType;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.ContentAwareFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.ElectroMapsApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFilterConector extends ContentAwareFragment implements AdapterView.OnItemClickListener {

    private View view;

    /**
     * Static, so it holds the last attached host for every instance of this class.
     */
    public static Recarga_Filter_Activity activity;
    private View viewallconectors;
    private ListView listconectors;
    private ListConectorsAdapter listConectorsAdapter;
    private List<ConectorType> dataListconectors;
    private CheckBox checkconector;


    public static FragmentFilterConector newInstance() {
        return new FragmentFilterConector();
    }

    public FragmentFilterConector() {
    }

    /**
     * The all row toggles both its own checkbox and every adapter item, keeping the two in step.
     */
    private void setupAllConectorsView() {
        TextView txtAll = viewallconectors.findViewById(R.id.tx_conectorlist_tit);
        txtAll.setText(activity.getString(R.string.recarga_all_conectors_item_text));
        checkconector = viewallconectors.findViewById(R.id.checkconectorlist);

        viewallconectors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change state
                if(checkconector.isChecked()){
                    checkconector.setChecked(false);
                    listConectorsAdapter.deselectAll();
                }else{
                    checkconector.setChecked(true);
                    listConectorsAdapter.selectAll();
                }
            }
        });

    }

    /**
     * Always reports no content; clearContent below does nothing.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void clearContent() {

    }

    /**
     * Sets only the all checkbox; unlike ClearAll, it leaves the adapter items unchanged. Does
     * nothing before setupAllConectorsView has run.
     */
    public void selectAll() {
        if ((checkconector != null)&&(!checkconector.isChecked())){
            checkconector.setChecked(true);
        }
    }

    public void unselectAll() {
        if ((checkconector != null)&&(checkconector.isChecked())){
            checkconector.setChecked(false);
        }
    }

    /**
     * Unchecks the all row and deselects every adapter item; each part is skipped if its view or
     * adapter has not been built yet.
     */
    public void ClearAll() {
        if ((checkconector != null)&&(checkconector.isChecked())){
            checkconector.setChecked(false);
        }

        if (listConectorsAdapter != null){
            listConectorsAdapter.deselectAll();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Recarga_Filter_Activity, or this cast throws ClassCastException.
        activity = (Recarga_Filter_Activity) getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the first inflated view, so the list is fetched only once per instance.
        if (view != null) {
            return view;
        }

        TrackableActivity.tolog("FILTRO CONECTOR ");
        // Progress is hidden by loadData after a response with no error body and a non-null list,
        // or directly by the callback otherwise.
        activity.showProgress(true);
        view = inflater.inflate(R.layout.fragment_recarga_filter_conector, container, false);
        listconectors = view.findViewById(R.id.list_conectors);

        viewallconectors = view.findViewById(R.id.item_all_conectors);

        listconectors.setOnItemClickListener(this);
        setupAllConectorsView();

        // Starts empty and is replaced by the response body.
        dataListconectors = new ArrayList<>();
        listConectorsAdapter = new ListConectorsAdapter(activity, listconectors);
        listconectors.setAdapter(listConectorsAdapter);

        ElectroMapsApi restClient = RestClient.get(RestClient.RestClientType.ELECTROMAPS);
        // Connector types are requested in the language returned by getlengua.
        restClient.getFilterConector(activity.getlengua()).enqueue(new Callback<List<ConectorType>>() {

            @Override
            public void onResponse(Call<List<ConectorType>> call, Response<List<ConectorType>> response) {
                // A response with an error body or a null body falls through to hide the progress
                // indicator without touching the list.
                if ((response != null) && (response.errorBody() == null)) {
                    dataListconectors = response.body();
                    if (dataListconectors != null) {
                        loadData();
                        return;
                    }
                }
                activity.showProgress(false);
            }

            @Override
            public void onFailure(Call<List<ConectorType>> call, Throwable throwable) {
                activity.showProgress(false);
            }
        });
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View viewa, int position, long id) {
        // Marks the tapped row as checked in the ListView and mirrors the choice in the adapter.
        listconectors.setItemChecked(position, true);
        listConectorsAdapter.setSelection(position);

    }

    /**
     * Hands the fetched list to the adapter, then hides the progress indicator.
     */
    private void loadData() {
        if (listConectorsAdapter != null) {
            listConectorsAdapter.setData(dataListconectors);
        }

        activity.showProgress(false);
    }
}
