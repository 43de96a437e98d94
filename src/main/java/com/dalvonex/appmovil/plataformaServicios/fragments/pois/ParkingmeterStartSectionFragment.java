/*
 * A start-button variant of the generic poi section. It lets the parent build the layout, hides
 * the parent's button, and shows a separate pill-shaped aquamarine buttonStart instead. Clicks on
 * that button are reported to the inherited listener along with this section's tag.
 * setButtonEnabled toggles whichever button exists, and setLoadingViews overlays or removes a
 * placeholder progress bar on the start button.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ButtonByD;
import com.dalvonex.appmovil.utils.Common_operations;

public class ParkingmeterStartSectionFragment extends PoiGenericSectionFragment{

    private Button bt=null;
    private static boolean isOnAction = false;
    private ProgressBar progressBar;
    public static final String SECTION_TAG = "ParkingmeterStartSectionTag";

    public static ParkingmeterStartSectionFragment newInstance() {
        return new ParkingmeterStartSectionFragment();
    }

    public ParkingmeterStartSectionFragment() {
        super();
        // The tag is fixed in the constructor, so it is the value passed to the listener on click.
        this.sectionTag = SECTION_TAG;
        isOnAction = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tolog("on create START SECTION");
        // Set in onCreate, so the text is in place before onCreateView runs.
        this.buttonText = getString(R.string.start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        tolog("on create view section pk");

        // When the parent produced no view, this returns null and no start button is configured.
        if (view != null) {
            button = (ButtonByD) view.findViewById(R.id.button);
            button.setVisibility(View.GONE);
            // Clearing the reference leaves setButtonEnabled acting only on bt.
            button =null;

            bt= view.findViewById(R.id.buttonStart);
            bt.setText(R.string.start);
            bt.setTextColor(Color.WHITE);

            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setColor(getResources().getColor(R.color.agua_marina));
            myGrad.setShape(GradientDrawable.RECTANGLE);
            // A radius far larger than half the button height gives fully rounded ends.
            myGrad.setCornerRadius(500);
            myGrad.setStroke(1, getResources().getColor(R.color.agua_marina));

            bt.setBackground(myGrad);
            bt.setEnabled(true);
            bt.setVisibility(View.VISIBLE);
            bt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The listener may be unset, so clicks are ignored until it exists.
                    if (listener != null)
                        listener.onSectionButtonClick(sectionTag);
                }
            });
            return view;
        }
        return null;
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        if(button!=null){
            button.setEnabled(enabled);
        }
        if(bt!=null){
            bt.setEnabled(enabled);
        }

    }

    public void setLoadingViews(boolean isNotified) {
        // Only the most recently attached bar is kept. Two true calls in a row lose the reference
        // to the first, and a false call removes only the last one.
        if (isNotified)
            progressBar = Common_operations.attachPlaceHolderProgressBar(bt, R.color.agua_marina, 52, 10);
       else
            Common_operations.removePlaceHolderProgressBar(progressBar);
    }
}
