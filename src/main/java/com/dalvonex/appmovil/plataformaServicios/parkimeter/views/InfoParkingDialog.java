/*
 * A full-screen dialog that lists parking instructions for a map POI. The POI constructor keeps
 * the POI as a ByDPoiParking, sets a transparent full-screen window and the poi_pk_info layout,
 * starts the request and shows itself unless the activity is finishing. getDataPoiPK asks the
 * MAPS_V3 Maps API for the instructions for the parking's external store and flag, sending the
 * session token and language. A successful, non-null reply is stored, and loadView fills the
 * RecyclerView and sets the close icon's listener; a failed call dismisses the dialog.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PkInfoPoiListAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.InstruccionesPK;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoParkingDialog extends Dialog {

    private View view;
    public BaseActivity activity;
    private int layoutid = R.layout.poi_pk_info;
    private RecyclerView recyclerView;
    private PkInfoPoiListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only when the given POI is a ByDPoiParking; getDataPoiPK reads it, so the POI
     * constructor expects that type.
     */
    private ByDPoiParking poipk;
    private SessionData session;
    /**
     * Reply to the instructions request; loadView hands it to the adapter.
     */
    private List<InstruccionesPK> instruccionesPKList;

    /**
     * These two constructors only build the Dialog; they start no request and leave the fields
     * unset.
     */
    public InfoParkingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InfoParkingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Uses the Theme_Popup style; the request is started before show(), and its reply arrives
     * later through the callback.
     */
    public InfoParkingDialog(@NonNull BaseActivity baseActivity, ByDPoi poi) {
        super(baseActivity,R.style.Theme_Popup);
        if (poi instanceof ByDPoiParking) {
            poipk = (ByDPoiParking) poi;

            TrackableActivity.tolog("POIPK INFO " + poipk.toString());
        }
        activity = baseActivity;
        session = SessionData.getInstance(activity);
        if (getWindow() != null) {
           getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layoutid);

        if (getWindow().getDecorView() != null) {
            // The decor view is kept so that loadView can find the close icon and the list once
            // the content is set.
            view = getWindow().getDecorView();
        }


        getDataPoiPK();


        // Showing a dialog for an activity that is finishing can throw a BadTokenException, so in
        // that case it is not shown.
        if(!baseActivity.isFinishing()){
            this.show();

        }
        // The window size is set to match_parent again after show(), so the dialog fills the
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void getDataPoiPK() {
        MapsAPI mapsAPI = RestClient.get(RestClient.RestClientType.MAPS_V3);

                // Retrofit runs the request in the background and delivers onResponse or onFailure
                // on the Android main thread, so loadView can work on views directly.
                mapsAPI.getParkingsPoiInfo(session.getToken(),session.getLanguage(),poipk.getIdExternalStore(),poipk.getIdFlag()).enqueue(new Callback<List<InstruccionesPK>>() {
                    @Override
                    public void onResponse(Call<List<InstruccionesPK>> call, Response<List<InstruccionesPK>> response) {
                        TrackableActivity.tolog("POIPK INFO call " + response.toString());
                        TrackableActivity.tolog("POIPK INFO call body" + response.body());
                        if (response.isSuccessful()) { // Requisición exitosa
                            // On an unsuccessful status or a null body nothing is loaded; the
                            // dialog stays open, and the list and the close listener stay unset.
                            if (response.body() != null) {
                                // body() contiene la respuesta ya convertida del servicio
                                instruccionesPKList = (response.body());
                                loadView();

                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<List<InstruccionesPK>> call, Throwable t) {
                        // Failures are logged and the empty dialog is closed.
                        TrackableActivity.tolog("POIPK INFO call t" + t.toString());
                        dismiss();
                    }

                });
    }

    private void loadView() {
        // The close icon gets its listener only here, so it dismisses the dialog only after a
        // successful reply.
        ImageView imgclose =  view.findViewById(R.id.imgini);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListIterator<InstruccionesPK> iterator = instruccionesPKList.listIterator();
        while (iterator.hasNext()){

            InstruccionesPK item = iterator.next();
        }


        // The list is shown vertically, with one pkinfopoi_list_item row for each InstruccionesPK
        // in the reply.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new PkInfoPoiListAdapter(activity,R.layout.pkinfopoi_list_item, instruccionesPKList);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

}
