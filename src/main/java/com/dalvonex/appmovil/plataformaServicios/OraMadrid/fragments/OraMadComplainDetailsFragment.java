/*
 * Shows the details of one complaint in three title/subtitle rows and a total-price block.
 * setContent stores the complaint and calls updateViews, which does nothing until both the
 * complaint and the inflated view exist. onCreateView inflates the layout once, caches it, and
 * then reapplies the stored complaint and visibility, so setContent and setVisibility can be
 * called before or after the view is created. The complaint's cancelable flag decides what the
 * second row shows and whether the price block is filled or cleared.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ComplainMad;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fragment para mostrar un caso de una queja para Ora Madrid.
 */

public class OraMadComplainDetailsFragment extends Fragment {

    /**
     * The argument bundle is left empty, so the complaint has to be supplied afterwards through
     * setContent.
     */
    public static OraMadComplainDetailsFragment newInstance() {
        OraMadComplainDetailsFragment fragment = new OraMadComplainDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached root view. Returning it on later onCreateView calls keeps the looked-up child views
     * valid and avoids inflating again.
     */
    private View view;

    // Views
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

    // Data
    private ComplainMad complain;
    /**
     * Starts visible. A value set before the view exists is kept here and applied in onCreateView.
     */
    private boolean visibility = true;

    public OraMadComplainDetailsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view already exists, so the child views were looked up on an earlier call.
        if (view != null) return view;

        view = inflater.inflate(R.layout.fragment_complain_details, container, false);

        // Each item layout contains the same title_textView and subtitle_textView ids, so the
        // lookups are scoped to the row layout instead of the whole view.
        item1Layout = view.findViewById(R.id.item1_layout);
        item1TitleTextView = item1Layout.findViewById(R.id.title_textView);
        item1SubtitleTextView = item1Layout.findViewById(R.id.subtitle_textView);

        item2Layout = view.findViewById(R.id.item2_layout);
        item2TitleTextView = item2Layout.findViewById(R.id.title_textView);
        item2SubtitleTextView = item2Layout.findViewById(R.id.subtitle_textView);

        item3Layout = view.findViewById(R.id.item3_layout);
        item3TitleTextView = item3Layout.findViewById(R.id.title_textView);
        item3SubtitleTextView = item3Layout.findViewById(R.id.subtitle_textView);

        totalAmountTitleTextView = view.findViewById(R.id.total_amount_title_textView);
        totalAmountLabelTextView = view.findViewById(R.id.total_amount_label_textView);
        totalAmountValueTextView = view.findViewById(R.id.total_amount_value_textView);

        // Applies state that was stored before the view existed. With a null complaint this only
        // reassigns the field.
        setContent(complain);
        setVisibility(visibility);

        return view;
    }

    // region Public Methods

    public void setContent(ComplainMad complain) {
        // The complaint is stored even when the view does not exist yet, so onCreateView can
        // display it later.
        this.complain = complain;
        updateViews();
    }

    public void setSectionContent(TextView titleTextView, TextView subtitleTextView,
                                  String title, String subtitle) {

        // The title is kept only when the subtitle has text. For example, a null or "" subtitle
        // sends null to both text views, and subtitle "ABC" sends the title and "ABC".
        String titleText = subtitle == null || subtitle.isEmpty() ? null : title;
        String subtitleText = subtitle == null || subtitle.isEmpty() ? null : subtitle;

        ViewUtils.setTextViewText(titleTextView, titleText);
        ViewUtils.setTextViewText(subtitleTextView, subtitleText);
    }

    public void setVisibility(boolean visible) {
        // The flag maps to VISIBLE or GONE, so a hidden fragment takes no space in the layout.
        visibility = visible;

        if (view != null) {
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    // endregion
    // region Private Methods

    private void updateViews() {
        // Nothing is shown or cleared until a complaint has been set and the view exists.
        if (complain == null || view == null) return;

        // Caso evitable
        setSectionContent(item1TitleTextView, item1SubtitleTextView,
                getString(R.string.complain_details_avoidable_section_label),
                getString(complain.getCancelable() ? R.string.yes : R.string.no));

        // Fecha máxima para anulación o motivo por el que no puede evitarse
        if (complain.getCancelable()) {
            // Stays null when parsing fails. Row 2 then receives null for both its title and its
            // subtitle.
            String limitDateText = null;
            try {
                // The trailing 'Z' is matched as a literal character, not a time zone, so the
                // parser is set to UTC explicitly.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // This formatter uses the device's default time zone. For example, a value ending
                // in 14:30:00.000Z is shown as 15:30:00 on a device at UTC+1.
                SimpleDateFormat sdf2r = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
                Date date = sdf.parse(complain.getFechaMaximaCancelacion());
                limitDateText = sdf2r.format(date);

            } catch (ParseException ex) {
                String err = ex.getMessage();
            }
            setSectionContent(item2TitleTextView, item2SubtitleTextView,
                    getString(R.string.complain_details_limit_date_section_label),
                    limitDateText);

        } else {
            // When the complaint is not cancelable, row 2 shows the reason for non-cancellation
            // instead of a deadline.
            setSectionContent(item2TitleTextView, item2SubtitleTextView,
                    getString(R.string.complain_details_not_avoidable_section_label),
                    complain.getRazonNoCancelacion());
        }

        // Matrícula
        setSectionContent(item3TitleTextView, item3SubtitleTextView,
                getString(R.string.vehicle),
                complain.getMatricula());

        // Precio total

        if (complain.getCancelable()){
            // The price block is filled only for cancelable complaints. The amount is formatted
            // with the language stored in the session.
            ViewUtils.setTextViewText(totalAmountTitleTextView, getString(R.string.price));
            ViewUtils.setTextViewText(totalAmountLabelTextView, "Total");
            ViewUtils.setTextViewText(totalAmountValueTextView, Common_operations.formatAmount( complain.getPrecioCancelacion(), SessionData.getInstance(getContext()).getLanguage()) );
        }else {
            // For non-cancelable complaints all three price texts receive null.
            ViewUtils.setTextViewText(totalAmountTitleTextView, null);
            ViewUtils.setTextViewText(totalAmountLabelTextView, null);
            ViewUtils.setTextViewText(totalAmountValueTextView, null);
        }
    }

    // endregion
}
