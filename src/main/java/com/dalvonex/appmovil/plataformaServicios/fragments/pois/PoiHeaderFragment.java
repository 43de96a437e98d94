/*
 * Header of a POI detail screen: an icon loaded with Picasso, the title, either a rating row or a
 * type-dependent subtitle, and an embedded opening-hours child fragment. setContent first restores
 * the layout's original constraints, then adapts the views to the POI subclass. Charge points get
 * a charge-type subtitle and a 75/25 width split. Highway discounts show their address. Parkings
 * get re-anchored constraints and a parking info icon, and service areas show opening hours.
 * Expand events from the child section are relayed to this fragment's Listener. setContent uses
 * widgets bound in onCreateView, so it needs the view built first.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.views.InfoParkingDialog;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiChargePoint;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiHighwayDiscount;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiRating;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiServiceArea;
import com.dalvonex.appmovil.utils.Common_operations;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;



import java.text.DecimalFormat;

public class PoiHeaderFragment extends Fragment implements PoiOpeningHoursSectionFragment.Listener {

    private View view;
    private ImageView iconImageView, infoIconImageView,infoIconImageViewpk;
    private TextView titleTextView, subtitleTextView;
    private Group ratingGroup;
    private TextView ratingTextView, ratingCountTextView;
    private RatingBar ratingRatingBar;
    private Listener listener;
    private PoiOpeningHoursSectionFragment openingHoursSectionFragment;
    private ConstraintLayout constraintLayout;
    private Barrier barrier;
    /**
     * Static, so all instances share it, and each onCreateView replaces it with a clone of the
     * newest layout.
     */
    private static ConstraintSet constraintSetOriginal;
    /**
     * Working copy that only the parking branch edits. Its changes persist between setContent
     * calls, while the layout itself is reset from constraintSetOriginal.
     */
    private ConstraintSet constraintSet;
    public int total_view_width;
    private BaseActivity baseActivity;

    public interface Listener {
        void onExpandableSectionClick(boolean sectionSelected);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unlike the section fragment, the host context is checked before the parent fragment.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            if (getParentFragment() instanceof Listener) {
                listener = (Listener) getParentFragment();
            } else {
                throw new ClassCastException("La clase " + context.toString() + " debe implementar la interfaz Listener");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        TrackableActivity.tolog("POIFRG onCreateView ");
        // A cached view is returned as is, keeping the constraint snapshots taken when it was
        // first built.
        if (view != null) {
            return view;
        }




        view = inflater.inflate(R.layout.fragment_poi_header, container, false);
        constraintLayout = view.findViewById(R.id.layout);
        // Snapshot taken before any changes, so setContent can undo a previous parking layout.
        constraintSetOriginal=new ConstraintSet();
        constraintSetOriginal.clone(constraintLayout);
        constraintSet=new ConstraintSet();
        constraintSet.clone(constraintLayout);
        baseActivity =(BaseActivity) getActivity();

        iconImageView = view.findViewById(R.id.icon_imageView);
        infoIconImageView = view.findViewById(R.id.info_icon_imageView);
        infoIconImageViewpk = view.findViewById(R.id.info_icon_imageView_pk);
        titleTextView = view.findViewById(R.id.title_textView);
        subtitleTextView = view.findViewById(R.id.subtitle_textView);
        ratingGroup = view.findViewById(R.id.rating_group);
        ratingRatingBar = view.findViewById(R.id.rating_ratingBar);
        ratingTextView = view.findViewById(R.id.rating_textView);
        ratingCountTextView = view.findViewById(R.id.rating_count_textView);
        barrier = view.findViewById(R.id.rating_group_bottom_barrier);

        // Layers 0 and 1 of the RatingBar progress drawable (background and secondary progress)
        // get the empty-star colour, and layer 2 (progress) gets the filled-star colour.
        LayerDrawable stars = (LayerDrawable) ratingRatingBar.getProgressDrawable();
        if (stars != null) {
            stars.getDrawable(1).setColorFilter(baseActivity.personalizacion.getMapacomun_estrellanorellena(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(baseActivity.personalizacion.getMapacomun_estrellanorellena(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(baseActivity.personalizacion.getMapacomun_estrellarellena(), PorterDuff.Mode.SRC_ATOP);
        }

        // The opening-hours section is a child fragment declared in the layout, and this field may
        // be null.
        openingHoursSectionFragment = (PoiOpeningHoursSectionFragment) getChildFragmentManager().findFragmentById(R.id.opening_hours_fragment);

        infoIconImageView.setOnClickListener(new app.ui.poi.listeners.PoiHeaderClickListener(this));



        return view;
    }

    @Override
    public void onDetach() {

        listener = null;
        super.onDetach();
    }

    @Override
    public void onExpandableSectionClick(boolean sectionSelected) {

        if (listener != null) {
            listener.onExpandableSectionClick(sectionSelected);
        }
    }

    /**
     * Closes the opening-hours details without changing the section's visibility.
     */
    public void collapseOpeningHoursSection() {

        if (openingHoursSectionFragment != null) {
            openingHoursSectionFragment.showDetailsView(false);
        }
    }

    public void setContent(final ByDPoi poi, ByDPoiRating rating) {

        if (poi == null) return;

        // Clears the subtitle and restores the original constraints, so nothing from the previous
        // POI carries over.
        ViewUtils.setTextViewText(subtitleTextView, "");
        constraintSetOriginal.applyTo(constraintLayout);

        // A missing title leaves the previous title shown.
        if (poi.getTitle() != null && !poi.getTitle().isEmpty()) {
            titleTextView.setText(poi.getTitle());
        }

        if (rating != null) {

            subtitleTextView.setVisibility(View.GONE);
            ratingGroup.setVisibility(View.VISIBLE);
            // One decimal place is shown, for example a rating of 4.36 appears as "4.4", while the
            // bar gets the raw value.
            ratingTextView.setText(new DecimalFormat("0.0").format(rating.getRating()));
            ratingRatingBar.setRating((float) rating.getRating());
            ratingCountTextView.setText(getString(R.string.rating_opinions, rating.getOpinions()));

        } else {

            ratingGroup.setVisibility(View.GONE);
            // Without a rating, the subtitle depends on the POI type: the charge type for charge
            // points, the address for highway discounts, and hidden otherwise.
            if (poi instanceof ByDPoiChargePoint){
                ByDPoiChargePoint poicp = ((ByDPoiChargePoint)poi);
               TrackableActivity.tolog("POI RECARGA SELECCIONADO "+poicp.toString());
                String tipo_recarga = baseActivity.getString(R.string.recarga_type_subtit)+" "+poicp.getTypeChargePoint();
                ViewUtils.setTextViewText(subtitleTextView, tipo_recarga);

            }else if (poi instanceof ByDPoiHighwayDiscount){
                ByDPoiHighwayDiscount highway = ((ByDPoiHighwayDiscount)poi);
                ViewUtils.setTextViewText(subtitleTextView, highway.getAddress());
            }else{
                subtitleTextView.setVisibility(View.GONE);
            }
        }

        if (poi.getImage() != null && !poi.getImage().isEmpty()) {

            Picasso.get().load(poi.getImage()).into(iconImageView, new Callback() {

                @Override
                public void onError(Exception e) {

                    // If the POI image fails to load, a default image chosen for this POI is
                    // loaded instead, with no callback.
                    Picasso.get().load(Common_operations.defaultPoiImageUrl(poi)).into(iconImageView,null);
                }

                @Override
                public void onSuccess() {
                    TrackableActivity.tolog("FRG img ancho "+iconImageView.getWidth());

                }
            });

        } else {

            // Clears the icon so a previous POI's image is not left showing.
            iconImageView.setImageDrawable(null);
        }

        if (poi instanceof ByDPoiChargePoint){
            TrackableActivity.tolog("FRG view ancho "+ view.getWidth());
            TrackableActivity.tolog("FRG img ancho "+ iconImageView.getWidth());
            TrackableActivity.tolog("FRG tit ancho "+ titleTextView.getWidth());
            // Gives the title and subtitle 75% of the header width and caps the icon at the rest.
            // For example, width 400 px gives 300 and 100. Multiplying before dividing avoids
            // integer 75/100 becoming 0. If the view is not laid out yet, getWidth returns 0 and
            // every width becomes 0.
            int view_width = view.getWidth();
            int maxwith= 75*view_width/100;
            String widthLog = "FRG tit ancho /%" + maxwith;
            titleTextView.setWidth(maxwith);
            subtitleTextView.setWidth(maxwith);
            iconImageView.setMaxWidth(view_width-maxwith);

        }

        if (poi instanceof ByDPoiParking){
            ByDPoiParking parkicp = ((ByDPoiParking)poi);
            TrackableActivity.tolog("POIFRG SET CONTENT ByDPoiParking ");
            TrackableActivity.tolog("POIFRG SET CONTENT ByDPoiParking ht "+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 87,
                    getResources().getDisplayMetrics()));
            TrackableActivity.tolog("POIFRG SET CONTENT ByDPoiParking rating "+rating);

            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);

            // 3 = top anchor, 4 = bottom anchor
            constraintSet.clear(R.id.icon_imageView, 3);
            constraintSet.clear(R.id.icon_imageView, 4);
            // Pins the icon 20dp below the layout's top. This set is applied before the rating
            // widgets are moved.
            constraintSet.connect(R.id.icon_imageView, 3, constraintLayout.getId(), 3, getPxfromDP(20));
            constraintSet.applyTo(constraintLayout);

            // Places the rating bar, the rating text and the opinion count 12dp below the title.
            // The second applyTo then applies the icon change as well.
            constraintSet.clear(ratingRatingBar.getId(), 3);
            constraintSet.clear(ratingRatingBar.getId(), 4);
            constraintSet.connect(ratingRatingBar.getId(),3,titleTextView.getId(),4,getPxfromDP(12));

            constraintSet.clear(ratingTextView.getId(), 3);
            constraintSet.clear(ratingTextView.getId(), 4);
            constraintSet.connect(ratingTextView.getId(),3,titleTextView.getId(),4,getPxfromDP(12));

            constraintSet.clear(ratingCountTextView.getId(), 3);
            constraintSet.clear(ratingCountTextView.getId(), 4);
            constraintSet.connect(ratingCountTextView.getId(),3,titleTextView.getId(),4 ,getPxfromDP(12));
            constraintSet.applyTo(constraintLayout);



            infoIconImageViewpk.setVisibility(View.VISIBLE);
            // Tapping the parking info icon builds an InfoParkingDialog for this POI.
            infoIconImageViewpk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    InfoParkingDialog dialogParking = new InfoParkingDialog(baseActivity,poi);

                }
            });

           // Parkings that do not allow booking hide both the rating row and the parking info
           // icon.
           if (!parkicp.getPermiteReserva()){
               ratingGroup.setVisibility(View.GONE);
               infoIconImageViewpk.setVisibility(View.GONE);
           };


            int view_width = view.getWidth();
            int maxwith= 75*view_width/100;
            String widthLog = "FRG tit ancho /%" + maxwith;
            titleTextView.setWidth(maxwith);
            subtitleTextView.setWidth(maxwith);
            iconImageView.setMaxWidth(view_width-maxwith);


        }else{
            // Any POI that is not a parking hides the parking info icon left over from an earlier
            // parking.
            infoIconImageViewpk.setVisibility(View.GONE);
        }



        if (openingHoursSectionFragment != null) {

            // The section is collapsed for every POI and shown only for service areas, with their
            // opening hours.
            openingHoursSectionFragment.showDetailsView(false);

            if (poi instanceof ByDPoiServiceArea) {

                openingHoursSectionFragment.setContent(((ByDPoiServiceArea) poi).getOpeningHoursList());
                openingHoursSectionFragment.setVisibility(true);

            } else {

                openingHoursSectionFragment.setVisibility(false);
            }
        }
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 20dp
     * at density 2.625 gives 52.5, which becomes 52.
     */
    public int getPxfromDP(int dp){

        float getpixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        return (int) getpixel;
    }

    public void setInfoButtonVisibility(boolean visibility) {

        infoIconImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Every hint change detaches and re-attaches this fragment in a transaction committed
     * asynchronously. Because the view is cached, onCreateView hands back the same view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getFragmentManager() != null) {
            FragmentManager frg = null;
            frg = getFragmentManager();
            // Detach and re-attach this fragment so its view is rebuilt
            final FragmentTransaction ft = frg.beginTransaction();
            ft.detach(this);
            ft.attach(this);
            ft.commit();
        }
    }
}
