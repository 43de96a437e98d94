/*
 * Shows a parking-reservation section for a point of interest inside MapsAroundMeActivity, kept
 * hidden unless the poi allows reservations. setContent stores the poi, fills the icon, title and
 * button text, and decides visibility; updateViews and setVisibility push that state onto the
 * views. The button picks one of three paths. Clients in the restricted groups go to the upgrade
 * promotions screen. Otherwise, if the activity already holds both reservation dates, the
 * reservation is confirmed directly. If either date is missing, the date-selection screen opens
 * with the poi passed as JSON.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.data.PkReservationConfirmator;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;

import app.common.base.strings.DebugLog;

/**
 * The layout is inflated once and reused, so content set through setContent survives later
 * onCreateView calls.
 */
public class ParkingSectionFragment extends Fragment {
    private View view;

    private MapsAroundMeActivity activity;
    // UI components
    private Button button;
    private ImageView imageView;
    private TextView titleTextView;
    private ByDPoiParking poiparking;
    // Content
    private boolean visibility = false;
    private int iconId = 0;
    private String title;

    public static ParkingSectionFragment newInstance() {
        return new ParkingSectionFragment();
    }

    public ParkingSectionFragment() {
    }

    private void updateViews() {
        if (imageView != null && iconId != 0)
            imageView.setImageDrawable(getResources().getDrawable(iconId));
        ViewUtils.setTextViewText(titleTextView, title);

        // The whole section follows the title's visibility: a GONE title hides it, otherwise it is
        // shown. A non-null titleTextView implies the layout was inflated, so view is set in that
        // branch.
        if (titleTextView != null && titleTextView.getVisibility() == View.GONE)
            view.setVisibility(View.GONE);
        else if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be MapsAroundMeActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (MapsAroundMeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the existing view instead of inflating again, which keeps the listener and
        // content already applied.
        if (view != null) return view;
        view = inflater.inflate(R.layout.fragment_poi_parking_section, container, false);

        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        button = view.findViewById(R.id.button);

        button.setOnClickListener(v -> {
            Client client = CachedData.getInstance(this.activity).getClient();
            // Clients in either restricted group are always sent to the promotions screen,
            // whatever dates are set.
            if (Client.checkClientColective(Client.AGRUPACION_DORA,client) || Client.checkClientColective(Client.AGRUPACION_LITE,client) )  {
                //Aqui se tiene que navegar al activity de promociones
                NavigationHandler.startActivityAnimated(activity, UpgradePromotionsSelectionActivity.class, false);
                tolog(" USER Restringed ");
            }else if (activity.parkingmeterViews != null) {
                // Both dates must be present to confirm at once; a single missing date falls
                // through to the calendar screen.
                if (activity.parkingmeterViews.datein != null && activity.parkingmeterViews.dateout != null) {
                    PkReservationConfirmator reservationConfirmator = new PkReservationConfirmator(activity, activity.parkingmeterViews.datein, activity.parkingmeterViews.dateout, this.poiparking);
                    reservationConfirmator.doConfirmationReserve();
                } else {
                    //abrir activity calendario
                    startDateReeservationActivity();
                }
            }
        });

        // Applies the visibility chosen by an earlier setContent, which defaults to hidden.
        setVisibility(visibility);
        return view;
    }

    public void setContent(ByDPoiParking poiparking) {
        this.poiparking = poiparking;
        // A null poi or one that disallows reservation hides the section. String.valueOf is used
        // so a null poi logs as "null" instead of throwing.
        if(poiparking == null || !poiparking.getPermiteReserva()){
            tolog(DebugLog.newBuilder(" ByDPoiParking  ").append(String.valueOf(poiparking)).toString());
            this.visibility = false;
        }else {
            tolog(DebugLog.newBuilder(" ByDPoiParking  ").append(poiparking.toString()).toString());
            this.visibility = true;
            this.iconId = R.drawable.ic_icono_calendario_pk;
            this.title = getActivity().getResources().getString(R.string.parking_reservation_poi_title);
            // This branch writes to the button directly, so it relies on onCreateView having run
            // first.
            this.button.setText(getActivity().getResources().getString(R.string.parking_reservation_poi_button));
            this.button.setVisibility(View.VISIBLE);
        }
        // updateViews may show the section from the title, and setVisibility then overrides that
        // result with the reservation flag.
        updateViews();
        setVisibility(visibility);
    }

    public void setVisibility(boolean visibility) {
        if (this.view != null)
            this.view.setVisibility(visibility ? View.VISIBLE : View.GONE);


    }

    public void startDateReeservationActivity() {
        Gson gson = new Gson();
        Intent i;
        Bundle bundle = DebugLog.bundleOf("in", "");
        // The poi goes across as a Gson JSON string so the date screen can rebuild it; a null poi
        // serialises as "null".
        bundle.putString(ParkimeterDateSelectionActivity.FILTER_TYPE_PARKING, gson.toJson(poiparking));
        i = new Intent(getActivity(), ParkimeterDateSelectionActivity.class);
        i.putExtras(bundle);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavigationHandler.startActivityAnimated(activity, ParkimeterDateSelectionActivity.class, bundle, false, true, 5);

    }


    public void tolog(String msg) {
        DebugLog.log(" PARKING POI   ", msg);
    }

}
