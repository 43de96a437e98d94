/*
 * Shows how a point of interest can be paid. Parkings get a barrier icon with the access name and
 * instructions; fuel stations, gas stations and service areas get a barcode icon with a payment
 * method title and subtitle. setContent records the type, builds the texts from the POI's payment
 * descriptions or parking access data, and sets the button label and visibility; updateViews then
 * pushes them to the widgets. Button taps go to a Listener that onAttach finds on the host context
 * or the parent fragment. Known payment descriptions are replaced by localized resource texts, and
 * unknown ones are shown as the joined descriptions.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiPayment;

import java.util.List;

public class PoiPaymentSectionFragment extends Fragment {

    private static final boolean visibility = true;
    /**
     * Access type ids, compared against ByDPoiParking.getAccessTypeId in the parking text
     * builders.
     */
    public static final String PARKING_VIAT_EXIT = "viat_salida";
    public static final String PARKING_VIAT_ENTER = "viat_entrada";
    public static final String PARKING_REGISTRATION = "OCR";
    public static final String PARKING_PT = "viat_ent_sal_boton";
    public static final String PARKING_VIAT_ENTER_EXIT = "viat_entrada_salida";

    private int iconId = 0;
    private String title;
    private String subtitle;

    private View view;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private Button button;

    /**
     * Set in onAttach and cleared in onDetach, which is why the click handler checks for null.
     */
    private Listener listener;

    /**
     * Stored by setContent before the text builders run, because getPaymentsAsString reads it to
     * pick the fuel variant of the QR title.
     */
    private ByDPoi.PoiTypes type;


    public PoiPaymentSectionFragment() { }

    public static PoiPaymentSectionFragment newInstance() {
        return new PoiPaymentSectionFragment();
    }

    /**
     * Pushes the icon and texts into the widgets, leaving the drawable unchanged when iconId is 0.
     * It hides the whole section when both text views end up GONE. It needs the view built by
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

        // The host activity is preferred over the parent fragment. If neither implements Listener,
        // attaching fails with a ClassCastException.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
        else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        }
        else {
            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") + " debe implementar la interfaz Listener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeat calls return the cached hierarchy, so the widgets and the click listener are set
        // up once per instance.
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_poi_payment_section, container, false);
        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        button = view.findViewById(R.id.button);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPaymentButtonClick();
            }
        });

        setVisibility(visibility);

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }



    public void setButtonVisibility(boolean visible) {
        if (view != null && button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Must be called after onCreateView, since it uses button directly. For PARKING, the texts
     * come from the access helpers only when the POI is a ByDPoiParking; otherwise title and
     * subtitle keep their earlier values.
     */
    public void setContent(ByDPoi poi, ByDPoi.PoiTypes poiType) {

          this.type = poiType;
        switch (poiType) {

            case PARKING:
                iconId = R.drawable.barrier_icon;
                if(poi instanceof ByDPoiParking) {
                    ByDPoiParking pParking = (ByDPoiParking) poi;
                    title = getParkingPaymentAsText(pParking);
                    subtitle = getParkingPaymentSubtitleAsText(pParking);
                }
                button.setVisibility(View.GONE);
                break;

            case FUEL_STATION:
            case GAS_STATION:
            case SERVICE_AREA:
                iconId = R.drawable.barcode_icon;
                title = getPaymentsAsString(poi.getPayments());
                subtitle = getPaymentsSubtitleAsString(poi.getPayments());
                button.setVisibility(View.VISIBLE);
                break;

            default:
                iconId = 0;
                title = "";
                subtitle = "";

                button.setVisibility(View.GONE);
                break;
        }

        // For fuel stations, the button label depends on the resolved title. If the title contains
        // "QR", the payment descriptions are scanned again for the QR reader label; otherwise the
        // generic pay label is used. Other types keep whatever label the button already has.
        if(poiType.equals(ByDPoi.PoiTypes.FUEL_STATION)){
            if(title.contains("QR")){
                getBtString(poi.getPayments());
            }else{
                String buttonText = getActivity().getResources().getString(R.string.pagar);
                button.setText(buttonText);
            }


        }

        updateViews();

    }



    /**
     * Joins the payment descriptions with newlines. When the result contains "Lector de QR", it
     * sets the QR payment label on the button; otherwise the button text is left untouched. A null
     * or empty list does nothing.
     */
    private void  getBtString(List<ByDPoiPayment> pagos){
        StringBuilder payments = new StringBuilder();

        if (pagos != null && !pagos.isEmpty()) {
            for (int i = 0; i < pagos.size(); i++) {
                ByDPoiPayment pago = pagos.get(i);
                if (i > 0) {
                    payments.append("\n");
                }

                payments.append(pago.getDescription());
            }
            if(payments.indexOf("Lector de QR")>-1) {
                String buttonText = getActivity().getResources().getString(R.string.fuel_pay_qr_bt_poi);
                button.setText(buttonText);
            }
        }
    }




    /**
     * Returns the parking's access name for the five known access type ids, and null for any other
     * id. A null id is treated as empty, so it also yields null.
     */
    private String getParkingPaymentAsText(ByDPoiParking parking) {
        String title = null;
        String accessTyoe = parking.getAccessTypeId();
        title = parking.getNameParkingAccess();

        if (accessTyoe == null) {
            accessTyoe = "";
        }
        switch (accessTyoe) {
            case PARKING_REGISTRATION:
            case PARKING_PT:
            case PARKING_VIAT_ENTER:
                break;
             case PARKING_VIAT_EXIT:
            case PARKING_VIAT_ENTER_EXIT:
                break;

            default:
                 title = null;
                 break;
        }

        return title;
    }

    /**
     * Appends every instruction followed by ". ", so ["Pulse","Salga"] gives "Pulse. Salga. ". The
     * text is returned for the registration, entry, entry-exit and PT access types; exit-only,
     * unknown or null types give null.
     */
    private String getParkingPaymentSubtitleAsText(ByDPoiParking parking) {
        String accessType = parking.getAccessTypeId();
        List<String>instrucciones = parking.getInstructionParkingAccess();
        StringBuilder texto = new StringBuilder();
        if (instrucciones != null) {
            for (int i = 0; i < instrucciones.size(); i++) {
                texto.append(instrucciones.get(i) + ". ");
            }
        }
        if (accessType == null) {
            accessType = "";
        }
        switch (accessType) {
            case PARKING_REGISTRATION:
                return texto.toString();
            case PARKING_VIAT_ENTER_EXIT:
                return texto.toString();
            case PARKING_VIAT_ENTER:
                return texto.toString();
            case PARKING_PT:
                return texto.toString();
            default:

              return null;
        }

    }



    /**
     * Joins payment descriptions with newlines, then replaces the whole text with a resource title
     * when a known method appears, checking ViaT first, then QR, then manual PAN entry. For
     * example, ["Efectivo","Lector de QR"] gives "Efectivo\nLector de QR", which matches QR and
     * becomes the fuel QR title for FUEL_STATION. With no known method, the joined descriptions
     * are returned; a null or empty list gives an empty string.
     */
    private String getPaymentsAsString(List<ByDPoiPayment> pagos) {
        StringBuilder payments = new StringBuilder();

        if (pagos != null && !pagos.isEmpty()) {
            for (int i = 0; i < pagos.size(); i++) {
                ByDPoiPayment pago = pagos.get(i);
                if (i > 0) {
                    payments.append("\n");
                }

                payments.append(pago.getDescription());
            }
            if(payments.indexOf("Lector de ViaT")>-1) {
                payments =  new StringBuilder(getString(R.string.payment_section_viat_method_title));
            }
            else if(payments.indexOf("Lector de QR")>-1) {
                if(type.equals(ByDPoi.PoiTypes.FUEL_STATION)){
                    payments =  new StringBuilder(getString(R.string.payment_section_qr_method_title_fuel));
                }else {
                    payments =  new StringBuilder(getString(R.string.payment_section_qr_method_title));
                }
            }
            else if(payments.indexOf("Tecleo Manual del PAN")>-1) {
                payments =  new StringBuilder(getString(R.string.payment_section_manual_pan_method_title));
            }
        }
        return payments.toString();
    }

    /**
     * Uses the same scan and precedence as getPaymentsAsString but returns subtitle resources,
     * with a single QR subtitle for every type.
     */
    private String getPaymentsSubtitleAsString(List<ByDPoiPayment> pagos) {
        StringBuilder payments = new StringBuilder();

        if (pagos != null && !pagos.isEmpty()) {
            for (int i = 0; i < pagos.size(); i++) {
                ByDPoiPayment pago = pagos.get(i);
                if (i > 0) {
                    payments.append("\n");
                }

                payments.append(pago.getDescription());
            }
            if(payments.indexOf("Lector de ViaT")>-1) {
                payments =  new StringBuilder(getString(R.string.payment_section_viat_method_subtitle));
            }
            else if(payments.indexOf("Lector de QR")>-1) {
                payments =  new StringBuilder(getString(R.string.payment_section_qr_method_subtitle));
            }
            else if(payments.indexOf("Tecleo Manual del PAN")>-1) {
                payments =  new StringBuilder(getString(R.string.payment_section_manual_pan_method_subtitle));
            }
        }
        return payments.toString();
    }


    public void setVisibility(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }



    /**
     * Implemented by the host activity or parent fragment to handle taps on the payment button.
     */
    public interface Listener {
        void onPaymentButtonClick();
    }

}
