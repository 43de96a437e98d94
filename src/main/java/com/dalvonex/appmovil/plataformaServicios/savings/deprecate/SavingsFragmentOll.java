/*
 * Shows two savings rows, each with fixed icon, title and subtitle resources and an amount
 * formatted for the session language. Values may arrive through setContent before or after the
 * view exists. They are stored in fields, and updateViews writes them to the views only once
 * onCreateView has looked those views up. The inflated view is kept and returned again on later
 * onCreateView calls.
 */
package com.dalvonex.appmovil.plataformaServicios.savings.deprecate;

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

public class SavingsFragmentOll extends Fragment {
    /**
     * Amounts for the first and second row. They stay 0 until setContent runs.
     */
    private double item1Value;
    private double item2Value;
    private View view;

    private ViewGroup item1Layout;
    private ImageView item1IconImageView;
    private TextView item1TitleTextView;
    private TextView item1SubtitleTextView;
    private TextView item1MainValueTextView;

    private ViewGroup item2Layout;
    private ImageView item2IconImageView;
    private TextView item2TitleTextView;
    private TextView item2SubtitleTextView;
    private TextView item2MainValueTextView;

    private SessionData session;

    public static SavingsFragmentOll newInstance() {
        return new SavingsFragmentOll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the cached-view check, so updateViews has a session whenever the views exist.
        session = SessionData.getInstance(getContext());

        if(view != null){
            return view;
        }

        view = inflater.inflate(R.layout.fragment_savings, container, false);

        item1Layout = view.findViewById(R.id.item1_layout);
        // Both rows reuse the same child ids, so each child is looked up inside its own row
        // container rather than in the whole view.
        item1IconImageView = item1Layout.findViewById(R.id.icon_imageView);
        item1TitleTextView = item1Layout.findViewById(R.id.title_textView);
        item1SubtitleTextView = item1Layout.findViewById(R.id.subtitle_textView);
        item1MainValueTextView = item1Layout.findViewById(R.id.main_value_textView);

        item2Layout = view.findViewById(R.id.item2_layout);
        item2IconImageView = item2Layout.findViewById(R.id.icon_imageView);
        item2TitleTextView = item2Layout.findViewById(R.id.title_textView);
        item2SubtitleTextView = item2Layout.findViewById(R.id.subtitle_textView);
        item2MainValueTextView = item2Layout.findViewById(R.id.main_value_textView);

        //Set content. Maybe content was set before onCreateView is called so it can not be assigned when setContent is called
        item1IconImageView.setImageResource(R.drawable.money_bag_icon);
        item1TitleTextView.setText(R.string.savings_activity_item1_title);
        item1SubtitleTextView.setText(R.string.savings_activity_item1_subtitle);

        item2IconImageView.setImageResource(R.drawable.parking_and_tolls_icon);
        item2TitleTextView.setText(R.string.savings_activity_item2_title);
        item2SubtitleTextView.setText(R.string.savings_activity_item2_subtitle);

        // Applies any values stored by a setContent call made before the view existed.
        updateViews();

        return view;
    }

    /**
     * Can be called before onCreateView; the values are kept and shown once the views are found.
     */
    public void setContent(double item1Value, double item2Value) {
        this.item1Value = item1Value;
        this.item2Value = item2Value;

        updateViews();
    }

    private void updateViews() {
        //Skip when the views have not been created yet
        if (item1SubtitleTextView != null) {
            item1MainValueTextView.setText(Common_operations.formatAmount(item1Value, session.getLanguage()));
        }

        //Skip when the views have not been created yet
        if (item2SubtitleTextView != null) {
            item2MainValueTextView.setText(Common_operations.formatAmount(item2Value, session.getLanguage()));
        }
    }
}
