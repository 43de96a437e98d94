/*
 * Shows an in-app fuel payment section for a point of interest inside a MapsAroundMeActivity, and
 * opens the fuel dispenser screen when the user taps its button. The host passes content through
 * setContent, which stores the gas station, picks the icon, texts and button label, and then
 * refreshes the widgets through updateViews. The button handler reads the cached client and sends
 * the two restricted collectives to the upgrade promotions screen. For other clients it checks the
 * static current location against the station, then passes the station as JSON to
 * FuelDispenserActivity. setContent and the click handler rely on the views built in onCreateView
 * and on the activity captured in onAttach.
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
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.DialogRecarga;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelDispenserActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

public class PoiPaymentInappSectionFragment extends Fragment {

    private static final boolean visibility = true;

    /**
     * Set only when setContent receives a ByDPoiGasolinera, and otherwise kept as it was. While it
     * is null, the button does nothing for unrestricted clients.
     */
    private ByDPoiGasolinera poiGasolinera;



    private int iconId = 0;
    private String title;
    private String subtitle;

    private View view;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private Button button;

    private PoiPaymentSectionFragment.Listener listener;
    private MapsAroundMeActivity activity;

    public PoiPaymentInappSectionFragment() { }

    public static PoiPaymentInappSectionFragment newInstance() {
        return new PoiPaymentInappSectionFragment();
    }

    /**
     * Pushes the stored icon and texts into the widgets; an iconId of 0 leaves the current
     * drawable in place. If both text views end up GONE after ViewUtils.setTextViewText, the whole
     * section is hidden, otherwise it is shown. It dereferences view, so it only works after
     * onCreateView.
     */
    private void updateViews() {
        if (imageView != null && iconId != 0) {
            imageView.setImageDrawable(getResources().getDrawable(iconId));
        }

        ViewUtils.setTextViewText(titleTextView, title);
        ViewUtils.setTextViewText(subtitleTextView, subtitle);

        if (titleTextView != null && titleTextView.getVisibility() == View.GONE && subtitleTextView != null &&
                subtitleTextView.getVisibility() == View.GONE) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MapsAroundMeActivity: the cast throws otherwise, and the click
        // handler needs this type for getDistancia.
        activity = (MapsAroundMeActivity) getActivity();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated hierarchy is kept in a field and returned again on later calls, so the
        // widgets and the click listener are built once per fragment instance.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_poi_payment_section, container, false);
        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            Client client = CachedData.getInstance(activity).getClient();

            // Clients in either collective are redirected to the upgrade promotions screen instead
            // of paying in app.
            if(Client.checkClientColective(Client.AGRUPACION_DORA,client) || Client.checkClientColective(Client.AGRUPACION_LITE,client) ){
                    NavigationHandler.startActivityAnimated(activity, UpgradePromotionsSelectionActivity.class,false);
                    TrackableActivity.tolog("FUEL IN APP  USER Restringed ");
            }
            else {
                //In App
                if (poiGasolinera != null) {
                    // When there is no current location, the tap does nothing.
                    LatLng  position = BaseActivity.currentLocation; // currentLocation es static en BaseActivity
                    if (position != null) {
                        // Beyond 2000 as measured by the activity's getDistancia, an error dialog
                        // is shown (unless the activity is finishing) and the payment screen is
                        // not opened.
                        if (activity.getDistancia(position, poiGasolinera.getPosition()) > 2000) {
                            TrackableActivity.tolog("FUEL IN APP  USER NOT PROXIMO AL POI ");
                            if (!activity.isFinishing()) {
                                String errorMessage = activity.getString(R.string.fuel_out_proximity);
                                new DialogRecarga(activity, 0, errorMessage, false, false);
                            }
                            return;
                        }
                        Bundle extras = new Bundle();
                        // The station is passed as a Gson JSON string under
                        // FILTER_TYPE_GASOLINERA, for the dispenser screen to read.
                        extras.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA, new Gson().toJson(poiGasolinera));
                        Intent fuel = new Intent(getActivity(), FuelDispenserActivity.class);
                        fuel.putExtras(extras);
                        fuel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(fuel);
                    }
                }

            }
        });

        setVisibility(visibility);

        return view;
    }



    public void setButtonVisibility(boolean visible) {
        if (view != null && button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }



    /**
     * Must run after onCreateView, because it writes to button directly. Only FUEL_STATION fills
     * in the icon, texts and button label; any other type clears them and hides the button before
     * updateViews refreshes the section.
     */
    public void setContent(ByDPoi poi, ByDPoi.PoiTypes poiType) {

        if(poi instanceof ByDPoiGasolinera){
            this.poiGasolinera = ((ByDPoiGasolinera) poi);
        }
        switch (poiType) {

            case FUEL_STATION:
                iconId = R.drawable.fuel_station_icon_1_5;
                title = getActivity().getResources().getString(R.string.fuel_payment_inapp_title);
                subtitle = getActivity().getResources().getString(R.string.fuel_payment_inapp_subtitle);
                button.setText(getActivity().getResources().getString(R.string.fuel_payment_inapp_actionbutton));
                button.setVisibility(View.VISIBLE);
                break;
            default:
                iconId = 0;
                title = "";
                subtitle = "";

                button.setVisibility(View.GONE);
                break;
        }


        updateViews();

    }


    /**
     * Shows or hides the whole section. A call before onCreateView has no effect, and onCreateView
     * applies the constant visibility when it creates the view.
     */
    public void setVisibility(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


}
