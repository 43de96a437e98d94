/*
 * Shows a poi's savings tier (bronze, silver, gold or platinum), tinted with a colour supplied in
 * the data. The section hides when there is no tier. setContent maps the lowercase tier key to a
 * localised label and parses the colour, falling back to grey. updateViews then writes the label
 * and tints the icon, title and subtitle. The info icon opens BonificationInfoActivity with the
 * stored service type.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BonificationInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiSavings;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public class PoiBonificationSectionFragment extends Fragment {
    private View view;
    private ImageView infoImageView;
    private BaseActivity baseActivity;

    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;

    // Content
    private String serviceType;
    private String bonification;
    private int bonificationColor;

    /**
     * Tier keys are compared against the lowercased input, so they are written in lowercase.
     */
    public static final String BONIFICATION_SERVICE_TYPE_KEY = "bonificationServiceTypeKey",
            BRONZE_BONIFICATION_KEY = "bronce",
            SILVER_BONIFICATION_KEY = "plata",
            GOLD_BONIFICATION_KEY = "oro",
            PLATINO_BONIFICATION_KEY = "platino",
            NO_BONIFICATION_KEY = "sin ahorro";

    public static PoiBonificationSectionFragment newInstance() {
        return new PoiBonificationSectionFragment();
    }

    public PoiBonificationSectionFragment() {
    }

    private void updateViews() {
        // A null subtitle view means the layout isn't inflated yet; setVisibility then does
        // nothing, because the view is also null.
        if (subtitleTextView == null || bonification == null || bonification.isEmpty()) {
            setVisibility(false);
        } else {
            subtitleTextView.setText(bonification);
            imageView.setColorFilter(bonificationColor, PorterDuff.Mode.SRC_ATOP);
            titleTextView.setTextColor(bonificationColor);
            subtitleTextView.setTextColor(bonificationColor);
        }
    }

    /**
     * Always true, so a freshly inflated section starts visible.
     */
    private final boolean visibility = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) return view;
        view = inflater.inflate(R.layout.fragment_poi_bonification_section, container, false);
        baseActivity = (BaseActivity) getActivity();
        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);

        infoImageView = view.findViewById(R.id.info_imageView);
        // Requires the host to be a BaseActivity; the icon tint comes from its personalizacion
        // colour.
        infoImageView.setImageTintList(baseActivity.personalizacion.getStatelist(baseActivity.personalizacion.getMapacomun_Coloriconoinfo()));
        infoImageView.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putString(BonificationInfoActivity.SERVICE_TYPE_KEY, serviceType);
            NavigationHandler.startActivityAnimated(getContext(), BonificationInfoActivity.class, data);
        });

        setVisibility(visibility);
        return view;
    }

    public static void tolog(String msg) {
    }

    public void setContent(String serviceType, ByDPoiSavings byDPoiSavings) {
        // Delegates using the savings description as the tier key and its hex colour.
        setContent(serviceType, byDPoiSavings.getDescription(), byDPoiSavings.getHexColor());
        tolog(" POI " + byDPoiSavings.toString());
    }

    public void setVisibility(boolean visibility) {
        if (this.view != null)
            this.view.setVisibility(visibility ? View.VISIBLE : View.GONE);

    }

    public void setContent(String serviceType, String bonification, String color) {
        this.serviceType = serviceType;

        // Matching is case-insensitive: "Oro" becomes "oro" and maps to the gold label. An
        // unrecognised key leaves the previous label in place.
        switch (bonification.toLowerCase()) {
            case BRONZE_BONIFICATION_KEY:
                this.bonification = getString(R.string.bronze);
                break;

            case SILVER_BONIFICATION_KEY:
                this.bonification = getString(R.string.silver);
                break;
            case GOLD_BONIFICATION_KEY:
                this.bonification = getString(R.string.gold);
                break;
            case PLATINO_BONIFICATION_KEY:
                this.bonification = getString(R.string.platino);
                break;
            case NO_BONIFICATION_KEY:
                // A null label makes updateViews hide the section.
                this.bonification = null;
                break;
        }

        try {
            // A colour without '#' gets one prepended: "FF8800" becomes "#FF8800" before parsing.
            if (!color.contains("#")) {
                color = "#" + color;
            }
            bonificationColor = Color.parseColor(color);
        } catch (Exception e) {
            bonificationColor = getResources().getColor(R.color.medium_grey);
        }
        updateViews();
    }

}
