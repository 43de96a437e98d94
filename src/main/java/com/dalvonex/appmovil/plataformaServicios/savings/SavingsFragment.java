/*
 * Shows two summary cards, each with an icon, a title, a subtitle and an amount formatted for the
 * session language. The view is inflated once and cached in a field, so later calls to
 * onCreateView return the same hierarchy. setContent can arrive before or after the view exists:
 * it always stores the two values, and updateViews writes them only once the card views have been
 * looked up.
 */
package com.dalvonex.appmovil.plataformaServicios.savings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

public class SavingsFragment extends Fragment {


    private SessionData session;
    private View view;

    private ViewGroup item1Layout;
    private ImageView item1IconImageView;
    private TextView item1TitleTextView;
    private TextView item1SubtitleTextView;
    private TextView item1MainValueTextView;
    private double item1Value;

    private ViewGroup item2Layout;
    private ImageView item2IconImageView;
    private TextView item2TitleTextView;
    private TextView item2SubtitleTextView;
    private TextView item2MainValueTextView;
    private double item2Value;

    public static SavingsFragment newInstance() {

        return new SavingsFragment();
    }

    /**
     * The subtitle views serve as the check that onCreateView has already run; before then the
     * values are only stored, and session, which is set there, is never read.
     */
    private void updateViews(){

        if (item1SubtitleTextView != null) {
            item1MainValueTextView.setText(Common_operations.formatAmount(item1Value,session.getLanguage()));

        }

        if (item2SubtitleTextView != null) {
            item2MainValueTextView.setText(Common_operations.formatAmount(item2Value, session.getLanguage()));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The session is fetched on every call, even when the cached view is returned below.
        session = SessionData.getInstance(getContext());

        // Returning the cached view skips the inflation and all the lookups, keeping the card
        // fields bound to the same view objects.
        if (view != null){
            return view;
        }

        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_savings, container, false);
        // The root starts hidden (GONE) after inflation, so the cards stay invisible until
        // something makes the root visible.
        view.setVisibility(View.GONE);

        // Both cards use the same child ids, so each lookup goes through its own card layout
        // rather than the root.
        item1Layout = view.findViewById(R.id.item1_layout);
        item1IconImageView = item1Layout.findViewById(R.id.icon_imageView);
        item1TitleTextView = item1Layout.findViewById(R.id.title_textView);
        item1SubtitleTextView = item1Layout.findViewById(R.id.subtitle_textView);
        item1MainValueTextView = item1Layout.findViewById(R.id.main_value_textView);

        item2Layout = view.findViewById(R.id.item2_layout);
        item2IconImageView = item2Layout.findViewById(R.id.icon_imageView);
        item2TitleTextView = item2Layout.findViewById(R.id.title_textView);
        item2SubtitleTextView = item2Layout.findViewById(R.id.subtitle_textView);
        item2MainValueTextView = item2Layout.findViewById(R.id.main_value_textView);

        item1IconImageView.setImageResource(R.drawable.money_bag_icon);
        item1TitleTextView.setText(R.string.savings_activity_item1_title);
        item1SubtitleTextView.setText(R.string.savings_activity_item1_subtitle);

        item2IconImageView.setImageResource(R.drawable.parking_and_tolls_icon);
        item2TitleTextView.setText(R.string.savings_activity_item2_title);
        item2SubtitleTextView.setText(R.string.savings_activity_item2_subtitle);

        // Applies any values that setContent stored before the view existed, which otherwise would
        // stay blank until the next setContent call.
        updateViews();


        return view;
    }

    /**
     * Safe to call at any time; if the view has not been created yet, the values are kept and
     * shown when onCreateView runs.
     */
    public void setContent(double item1Value, double item2Value){
        this.item1Value = item1Value;
        this.item2Value = item2Value;

        updateViews();
    }



}
