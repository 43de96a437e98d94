package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm.ComplainBSM;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ComplainDetailsFragment extends Fragment {
    // Interfaz Gráfica.
    private View view;

    private ViewGroup item1Layout;
    private TextView item1TitleTextView;
    private TextView item1SubtitleTextView;

    private ViewGroup item2Layout;
    private TextView item2TitleTextView;
    private TextView item2SubtitleTextView;

    private ViewGroup item3Layout;
    private TextView item3TitleTextView;
    private TextView item3SubtitleTextView;

    private TextView totalAmountTitleTextView;
    private TextView totalAmountLabelTextView;
    private TextView totalAmountValueTextView;

    // Datos del multado a mostrar.
    private ComplainBSM complain;
    // Mostrar / ocultar la interfaz.
    private boolean visibility;


    /*
    ============================================================================================
    CICLO DE VIDA
    ============================================================================================
    */


    public ComplainDetailsFragment(){
        // Inicializar las variables.
        visibility = true;
    }


    /*
        Constructor a ser invocado por la activity contenedora.
    */
    public static ComplainDetailsFragment newInstance(){
        ComplainDetailsFragment fragment = new ComplainDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments( args );
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtener la vista, si aun no se ha definido.
        if( view == null ) {
            // setContent may be called before the view exists. The complain stored then is
            // rendered once the references below are set.
            view = inflater.inflate(R.layout.fragment_complain_details, container, false);
            view.setVisibility( visibility ? View.VISIBLE : View.GONE );

            // Obtener referencias hacia los componentes gráficos.
            item1Layout = view.findViewById( R.id.item1_layout );
            item1TitleTextView = item1Layout.findViewById( R.id.title_textView );
            item1SubtitleTextView = item1Layout.findViewById( R.id.subtitle_textView );

            item2Layout = view.findViewById( R.id.item2_layout );
            item2TitleTextView = item2Layout.findViewById( R.id.title_textView );
            item2SubtitleTextView = item2Layout.findViewById( R.id.subtitle_textView );

            item3Layout = view.findViewById( R.id.item3_layout );
            item3TitleTextView = item3Layout.findViewById( R.id.title_textView );
            item3SubtitleTextView = item3Layout.findViewById( R.id.subtitle_textView );

            totalAmountTitleTextView = view.findViewById(R.id.total_amount_title_textView);
            totalAmountLabelTextView = view.findViewById(R.id.total_amount_label_textView);
            totalAmountValueTextView = view.findViewById(R.id.total_amount_value_textView);

            // Actualizar los datos de acuerdo al multado seleccionado.
            setContent(complain);
        }

        return view;
    }



    /*
    ============================================================================================
    CONFIGURACIÓN DE LOS DATOS MOSTRADOS
    ============================================================================================
    */

    /*
        Configura la interfaz para mostrar los datos del multado seleccionado.
        No se actualiza la interfaz si se reciben datos nulos.
    */
    public void setContent(ComplainBSM complain) {
        // Stored even when null. updateViews then returns early, so the labels keep their previous
        // text.
        this.complain = complain;
        updateViews();
    }



    /*
        Asigna el título y el subtítulo a sus etiquetas; si no hay subtítulo, ambas reciben null.
    */
    public void setSectionContent( TextView titleTextView, TextView subtitleTextView, String title, String subtitle ){
        // The title is hidden along with an empty subtitle, so a section with no value shows
        // nothing at all.
        ViewUtils.setTextViewText(titleTextView,
                (subtitle == null || subtitle.isEmpty()) ?  null : title);
        ViewUtils.setTextViewText(subtitleTextView,
                (subtitle == null || subtitle.isEmpty()) ?  null : subtitle);
    }


    /*
        Actualiza las etiquetas del layout principal.
    */
    public void updateViews(){
        // Validar que se haya recibido los datos.
        if(complain == null || view == null)
            return;

        // Configurar la sección de contenido.
        setSectionContent(item1TitleTextView,          // Texto sobre si la multa se puede pagar o no.
                item1SubtitleTextView,
                getString(R.string.complain_details_avoidable_section_label),
                getString(complain.getCancellable() ? R.string.yes : R.string.no));

        if (complain.getCancellable()) {
            // Stays null if parsing fails, and setSectionContent then clears both labels of the
            // limit-date section.
            String date = null;
            try{
                // The 'Z' is matched as a literal character, so the time is read as UTC and shown
                // in the device's time zone.
                SimpleDateFormat originalFormat = new SimpleDateFormat(ComplainBSM.DATE_FORMAT_IN);
                originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateTemp = originalFormat.parse(complain.getLimitDate());
                SimpleDateFormat spanishFormat = new SimpleDateFormat(ComplainBSM.DATE_FORMAT_OUT);
                date = spanishFormat.format(dateTemp);
            }catch(ParseException pe){
                pe.getMessage();
            }

            setSectionContent(item2TitleTextView,      // Texto sobre la fecha límite de pago.
                    item2SubtitleTextView,
                    getString(R.string.complain_details_limit_date_section_label),
                    date);
        } else {
            setSectionContent(item2TitleTextView,  // Texto sobre el motivo si no se puede pagar la multa.
                    item2SubtitleTextView,
                    getString(R.string.complain_details_not_avoidable_section_label),
                    complain.getNoCancellationReason());
        }

        setSectionContent( item3TitleTextView,         // Matricula del vehículo asociado.
                item3SubtitleTextView,
                getString(R.string.vehicle),
                complain.getRegistration());

        // Mostrar el costo de la multa si puede ser pagada.
        if(complain.getCancellable()) {
            ViewUtils.setTextViewText(totalAmountTitleTextView, getString(R.string.price));
            // This label is a fixed literal, not a string resource, so it is not translated.
            ViewUtils.setTextViewText(totalAmountLabelTextView, "Total");
            // The amount is formatted according to the session language.
            ViewUtils.setTextViewText(totalAmountValueTextView,
                    Common_operations.formatAmount(complain.getPrice(),
                            SessionData.getInstance( getContext() ).getLanguage()));
        } else {
            // When the fine cannot be cancelled, all three amount labels are cleared.
            ViewUtils.setTextViewText(totalAmountTitleTextView, null);
            ViewUtils.setTextViewText(totalAmountLabelTextView, null);
            ViewUtils.setTextViewText(totalAmountValueTextView, null);
        }
    }



    /*
        Configura la visibilidad del fragmento, para que pueda ocultarse la interfaz
        en caso de que no exista información para una multa.
    */
    public void setVisibility( boolean show ){
        this.visibility = show;

        // Before onCreateView there is no view, so the value is only stored.
        if( this.view != null ){
            this.view.setVisibility( this.visibility ? View.VISIBLE : View.GONE );
        }
    }
}
