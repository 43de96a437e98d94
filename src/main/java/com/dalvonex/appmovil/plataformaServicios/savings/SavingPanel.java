/*
 * Controls the summary panel of the savings screen. It looks up the panel view once and keeps it
 * invisible until show is called. Each setter writes already formatted text into one TextView of
 * that screen.
 */
package com.dalvonex.appmovil.plataformaServicios.savings;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.appmovil.R;

public class SavingPanel {

    public View view;
    public SavingsActivity activity;

    public SavingPanel(SavingsActivity parent) {
        activity = parent;
        // The panel may be absent from the layout. In that case view stays null and show does
        // nothing, while the setters still look up their TextViews in the whole activity,
        // independently of this view.
        view = parent.findViewById(R.id.panel_include);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setTotalSavingAmount(String saving){
        ((TextView) (activity.findViewById(R.id.tx_amount_saving_panel))).setText(saving);
    }

    public void setTotalSavingSubtitle(String subtitle){
        ((TextView) (activity.findViewById(R.id.tx_subtitle_saving_panel))).setText(subtitle);
    }

    public  void SetTotalSavingsServices(String total){
        ((TextView) (activity.findViewById(R.id.textView__panel_b))).setText(total);
    }

    public  void SetTotalSavingsDirect(String total){
        ((TextView) (activity.findViewById(R.id.textView__panel_c))).setText(total);
    }

    public  void SetTotalDiscounts(String total){
        ((TextView) (activity.findViewById(R.id.textView__panel_a))).setText(total);
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }


}
