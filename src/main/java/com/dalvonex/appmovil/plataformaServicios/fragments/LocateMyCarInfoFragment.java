/*
 * Shows where the user's car is parked: a header that depends on whether a location is saved, an
 * editable or read-only description, a save or remove button, and a child
 * PoiGenericSectionFragment with the address, route summary and route button. The current
 * CarLocation and route text live in fields, and every update method ends in updateViews, which
 * writes them into the widgets once the view exists. Button taps go out through Listener to the
 * host activity or, failing that, to the parent fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.EditTextByD;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapRoute;
import com.dalvonex.appmovil.plataformaServicios.uiModels.CarLocation;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class LocateMyCarInfoFragment extends Fragment implements PoiGenericSectionFragment.Listener
{
    private Listener listener;
    private BaseActivity baseActivity;
    /**
     * Starts as an unsaved location, so updateViews has a value to render even before
     * updateContent is called.
     */
    private CarLocation carLocation = new CarLocation(CarLocation.TYPE_NOT_SAVED);

    private String routeDescription;

    private Group headerSectionGroup;
    private TextView headerSectionTextView;
    private EditTextByD carInfoDescriptionEditText;
    private Button actionButton;
    private PoiGenericSectionFragment routeSectionFragment;

    /**
     * Returns the description the user typed, or null while the view does not exist yet.
     */
    public String getCarInfoDetailsText()
    {
        return carInfoDescriptionEditText != null && carInfoDescriptionEditText.getText() != null ? carInfoDescriptionEditText.getText().toString() : null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The listener may be the host activity or the parent fragment; if neither implements
        // Listener, attaching throws.
        if(context instanceof Listener)
        {
            listener = (Listener) context;
        }
        else
        {
            if(getParentFragment() instanceof Listener)
            {
                listener = (Listener) getParentFragment();
            }
            else
            {
                throw new ClassCastException(String.format("La clase %s debe implementar la interfaz Listener", context.toString()));
            }
        }
    }

    @Override
    public void onDetach()
    {
        listener = null;

        super.onDetach();
    }

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated once and reused when the fragment's view is recreated, so the
        // widget fields keep pointing at the same views.
        if(view != null)
        {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_locate_my_car_info, container, false);

        // The host activity must be a BaseActivity, because the button colours are read from its
        // personalizacion settings.
        baseActivity = (BaseActivity) getActivity();

        headerSectionGroup = view.findViewById(R.id.header_section_group);
        headerSectionTextView = view.findViewById(R.id.header_car_saved_section_textView);
        carInfoDescriptionEditText = view.findViewById(R.id.car_info_description_editText);

        // Botón de acción
        actionButton = view.findViewById(R.id.action_button);
        // Fondo
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(baseActivity.personalizacion.getLocalizaMiCoche_rellenoBotonGuardar());
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(500);
        drawable.setStroke(1,baseActivity .personalizacion.getLocalizaMiCoche_bordeBotonGuardar());
        actionButton.setBackground(drawable);
        actionButton.setOnClickListener(new SlowClickListener()
        {
            @Override
            public void onSlowClick(View v)
            {
                if(listener != null)
                {
                    // Passes the current location; the host acts on it, saving or removing as the
                    // label set by updateViews shows.
                    listener.onActionButtonClick(carLocation);
                }
            }
        });

        // The route section is a child fragment declared in the layout, so it is found by id
        // rather than created here.
        routeSectionFragment = (PoiGenericSectionFragment) getChildFragmentManager().findFragmentById(R.id.route_section_fragment);

        // Actualizamos la información
        updateContent(carLocation);

        return view;
    }

    @Override
    public void onSectionButtonClick(String sectionName)
    {
        // The section name is ignored; any section button asks the host for a route to the stored
        // coordinates.
        if(listener != null)
        {
            listener.calculateRoute(carLocation.getCoordinates());
        }
    }

    /**
     * Needs the view to exist. While a route loads the section button is disabled and its subtitle
     * shows the updating text; false only re-enables the button, and the subtitle changes on the
     * next updateViews.
     */
    public void setLoadingViewInRoute(boolean active)
    {
        routeSectionFragment.setButtonEnabled(!active);
        if(active)
        {
            routeSectionFragment.setSubtitle(getString(R.string.poi_update_route));
        }
    }

    public void updateContent(CarLocation carLocation)
    {
        // carLocation must not be null, since it is logged through toString before being stored.
        TrackableActivity.tolog("  UPDATE CARLOCATION  " + carLocation.toString());
        this.carLocation = carLocation;

        updateViews();
    }

    /**
     * Keeps the current type and description and only sets coordinates and address, creating an
     * unsaved location if none is held.
     */
    public void updateAddress(LatLng coords, String address)
    {
        if(carLocation == null)
        {
            carLocation = new CarLocation(CarLocation.TYPE_NOT_SAVED);
        }

        carLocation.setCoordinates(coords);
        carLocation.setAddressName(address);

        updateViews();
    }

    /**
     * A distance of -1 means no distance, and a null distance cannot be unboxed. time must have
     * three colon-separated parts, hours, minutes and seconds, and parts equal to "00" are left
     * out. For example 3.456 and "01:05:00" give "3.46km - 01h 05m "; -1 with "00:00:00" gives an
     * empty string, and -1 with null time clears the text.
     */
    public void updateRouteDescription(Double distance, String time)
    {
            String description = null;

            // Generamos la descripción de la distancia
            if(distance != -1)
            {
                description = new DecimalFormat("#0.00").format(distance) + "km";
            }

            if(time != null)
            {
                if(description == null || description.isEmpty())
                {
                    description = "";
                }
                else
                {
                    description += " - ";
                }

                String[] arrayTime = time.split(":");
                if(!"00".equalsIgnoreCase(arrayTime[0]))
                {
                    description += arrayTime[0] + "h ";
                }

                if(!"00".equalsIgnoreCase(arrayTime[1]))
                {
                    description += arrayTime[1] + "m ";
                }

                if(!"00".equalsIgnoreCase(arrayTime[2]))
                {
                    description += arrayTime[2] + "s ";
                }
            }

            routeDescription = description;
        updateViews();
    }

    public void updateRouteDescription(MapRoute mapRoute) {
        if(mapRoute != null) {
            this.updateRouteDescription(mapRoute.getDistance(),mapRoute.getTime());
        } else {
            // A null route clears the route description.
            this.updateRouteDescription(-1.0,null);
        }
    }


    public void updateViews()
    {
        // Does nothing before the view exists; the update methods can still be called then, since
        // onCreateView renders the stored state.
        if(view != null && carLocation != null)
        {
            headerSectionTextView.setVisibility(carLocation.isNotSaved() ? View.GONE : View.VISIBLE);
            // An unsaved location shows the header group, a saved one shows the header text
            // instead.
            headerSectionGroup.setVisibility(carLocation.isNotSaved() ? View.VISIBLE : View.GONE);

            // Descripción
            carInfoDescriptionEditText.setEnabled(carLocation.isNotSaved());
            // A saved location shows its stored description read-only; an unsaved one keeps what
            // the user typed and drops any route text, so no route shows until the car is saved.
            if(!carLocation.isNotSaved())
            {
                carInfoDescriptionEditText.setText(
                        carLocation.getDescription());
            }
            else
            {
                routeDescription = null;
            }

            // Botón de acción
            actionButton.setText(carLocation.isNotSaved() ? R.string.save : R.string.remove);
            // Saving or removing needs coordinates; the button stays disabled until updateAddress
            // or updateContent provides them.
            actionButton.setEnabled(carLocation.getCoordinates() != null);

            // Sección de la ruta
            if(routeSectionFragment != null)
            {
                routeSectionFragment.setContent(carLocation.getAddressName(), this.routeDescription);
                TrackableActivity.tolog(" frg LOCATE CAR " + carLocation.getType());
                // The route button appears only for a saved location and is disabled for TYPE_ORA
                // locations.
                routeSectionFragment.setButtonVisibility(!carLocation.isNotSaved());
                routeSectionFragment.setButtonEnabled(carLocation.getType() != CarLocation.TYPE_ORA);
            }
        }
    }

    
    
    // region [ Listener ]
    
    public interface Listener
    {
        void onActionButtonClick(CarLocation carLocation);
        /**
         * Called from the section button with the stored coordinates.
         */
        void calculateRoute(LatLng coordinates);
    }
    
    // endregion [ Listener ]
}
