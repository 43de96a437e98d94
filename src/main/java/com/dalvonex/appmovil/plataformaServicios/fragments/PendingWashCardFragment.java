/*
 * Renders a card for a pending wash purchase: the location, the vehicle, and the first wash
 * product with its total price and saving. The purchase passed to setContent is stored and drawn
 * at once if the view exists, otherwise when onCreateView builds it. The listener is resolved in
 * onAttach from the host activity or the parent fragment, and both buttons pass it the purchase
 * held at click time. setLoadingViews also stores its flag, so a loading state set before the view
 * exists is applied once it is created.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ItemDescriptionAndIconByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.PurchaseWash;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashProduct;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

public class PendingWashCardFragment extends Fragment {

    /**
     * Both callbacks receive the purchase stored when the click happens, which is null if
     * setContent was never called.
     */
    public interface Listener {

        void onBottomSideItem2ActionButtonClick(PurchaseWash purchase);

        void onBottomSideActionButtonClick(PurchaseWash purchase);

    }// interface Listener


    public static final String FRAGMENT_TAG = "PendingWashCardFragment";

    /**
     * The inflated view is kept and returned by later onCreateView calls, so the widgets and click
     * listeners are created once per fragment instance.
     */
    private View view;

    private TextView topSideTitleTextView;
    private TextView topSideSubtitleTextView;
    private ItemDescriptionAndIconByD bottomSideItem1;
    private ItemDescriptionAndIconByD bottomSideItem2;
    private Button bottomSideItem2ActionButton;
    private ItemDescriptionAndIconByD bottomSideItem3;
    private TextView bottomSideItem3amountTextView;
    private TextView bottomSideItem3discountTextView;
    private Button bottomSideActionButton;


    private SessionData session;
    /**
     * Kept so that a loading state requested before the view exists can be applied at the end of
     * onCreateView.
     */
    private boolean isLoading;
    /**
     * Non-null only while the placeholder is attached; this lets repeated loading calls reuse it
     * and lets the end of loading remove it.
     */
    private ProgressBar progressBar;

    private PurchaseWash purchaseWash;

    private Listener listener;
    //////////////////////////////////////////////////////


    public static PendingWashCardFragment newInstance() {
        return new PendingWashCardFragment();
    }// newInstance


    /**
     * Muestra el contenido del objeto {@link PendingWashCardFragment#purchaseWash} en la
     * interfaz visual.
     */
    private void updateViews() {

        // getString needs an attached fragment, so the title is only written when a purchase is
        // set and a context exists.
        if(purchaseWash != null && getContext() != null) {

            ViewUtils.setTextViewText(topSideTitleTextView, getString(R.string.pending_wash_card_top_side_title_text));

        }// if(purchaseWash != null) {


        ViewUtils.setTextViewText(topSideSubtitleTextView, getString(R.string.pending_wash_card_top_side_subtitle_text));

        // session is assigned in onCreateView before view is set, and setContent only calls
        // updateViews once view exists, so session is available for the price formatting below.
        if(bottomSideItem1 != null && purchaseWash.getPoi() != null) {

            bottomSideItem1.setSubtitle(purchaseWash.getPoi().getTitle());
            bottomSideItem1.setDescription(purchaseWash.getPoi().getAddress());

        }// if(bottomSideItem1 != null && purchaseWash.getPoi() != null) {


        if(bottomSideItem2 != null) {

            // A vehicle only counts as present when it has a registration; a vehicle without one
            // shows the no-vehicle text and the button reads add instead of edit.
            if(purchaseWash.getVehicle() != null && purchaseWash.getVehicle().getRegistration() != null) {

                bottomSideItem2.setSubtitle(purchaseWash.getVehicle().getBrandAndModel(getContext()));
                bottomSideItem2.setDescription(purchaseWash.getVehicle().getRegistration());

                bottomSideItem2ActionButton.setText(R.string.edit);

            } else {

                bottomSideItem2.setSubtitle(R.string.no_vehicle_text);

                bottomSideItem2ActionButton.setText(R.string.add);

            }

        }// if(bottomSideItem2 != null) {


        // Only the first wash product is shown; a null or empty product list leaves the third item
        // and its amounts as they were.
        if(bottomSideItem3 != null && purchaseWash.getWashProducts() != null && !purchaseWash.getWashProducts().isEmpty()) {

            WashProduct washProduct = purchaseWash.getWashProducts().get(0);

            bottomSideItem3.setSubtitle(washProduct.getName());
            bottomSideItem3.setDescription(washProduct.getServicesAsString());

            // Amount and discount stay null when the purchase has no price or no saving, and that
            // null is passed on to ViewUtils.
            String amountText = null;

            if(purchaseWash.getPrice() != null) {
                amountText = Common_operations.formatAmount(purchaseWash.getPrice().getTotalAmount(), session.getLanguage());
            }// if

            String discountText = null;

            if(purchaseWash.getSaving() != null) {
                discountText = Common_operations.formatAmount(purchaseWash.getSaving().getTotalAmount(), session.getLanguage());
            }// if

            ViewUtils.setTextViewText(bottomSideItem3amountTextView, amountText);

            ViewUtils.setTextViewText(bottomSideItem3discountTextView, discountText);

        }// if(bottomSideItem3 != null && purchaseWash.getWashProducts() != null && !purchaseWash.getWashProducts().isEmpty()) {

    }// updateViews


    public PurchaseWash getContent() {

        return purchaseWash;

    }// getContent

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host activity is checked before the parent fragment, so if both implement Listener
        // the activity receives the clicks; if neither does, attaching fails with
        // ClassCastException.
        if (context instanceof Listener) {

            listener = (Listener) context;

            return;

        } else if( getParentFragment() instanceof Listener ) {

            listener = (Listener) getParentFragment();

            return;

        } else {

            throw new ClassCastException("La clase " + (context != null ? context.toString() : "") +
                    " debe implementar la interfaz Listener");

        }

    }//onAttach


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        session = SessionData.getInstance(getContext());

        // A kept view already holds its listeners and content, so inflation and lookups are
        // skipped.
        if(view != null) {

            return view;

        }// if(view != null) {

        view = inflater.inflate(R.layout.fragment_pending_wash_card, container, false);

        topSideTitleTextView = view.findViewById(R.id.top_side_title_textView);

        topSideSubtitleTextView = view.findViewById(R.id.top_side_subtitle_textView);

        bottomSideItem1 = view.findViewById(R.id.bottom_side_item_1_item);

        bottomSideItem2 = view.findViewById(R.id.bottom_side_item_2_item);

        // The action button is looked up inside the second item's own layout rather than from the
        // root view.
        bottomSideItem2ActionButton = bottomSideItem2.findViewById(R.id.action_button);

        bottomSideItem2ActionButton.setOnClickListener(new SlowClickListener() {

            @Override
            public void onSlowClick(View v) {

                // The listener is null after onDetach, so clicks arriving then are dropped.
                if( listener != null ) {

                    listener.onBottomSideItem2ActionButtonClick(purchaseWash);

                }// if( listener != null ) {


            }// onSlowClick

        });// OnClickListener

        bottomSideItem3 = view.findViewById(R.id.bottom_side_item_3_item);

        bottomSideItem3amountTextView = bottomSideItem3.findViewById(R.id.amount_textView);

        bottomSideItem3discountTextView = bottomSideItem3.findViewById(R.id.discount_textView);

        bottomSideActionButton = view.findViewById(R.id.bottom_side_action_button);

        bottomSideActionButton.setOnClickListener(new SlowClickListener() {

            @Override
            public void onSlowClick(View v) {

                if( listener != null ) {

                    listener.onBottomSideActionButtonClick(purchaseWash);

                }// if( listener != null ) {

            }// onSlowClick


        });// OnClickListener

        // Applies content and loading state that may have been set before the view existed;
        // setContent and setLoadingViews only touch widgets once they are built.
        updateViews();

        setLoadingViews(isLoading);

        return view;

    }// onCreateView


    @Override
    public void onDetach() {

        // Cleared before the superclass call so the click handlers' null checks stop forwarding to
        // a detached host.
        listener = null;

        super.onDetach();

    }// onDetach

    public void setContent(PurchaseWash purchaseWash) {

        this.purchaseWash = purchaseWash;

        if(view != null) {

            updateViews();

        }// if( view != null ) {

    }// setContent

    /**
     * Repeated true calls keep the single placeholder already attached to the vehicle action
     * button; a false call removes it and clears the reference so the next loading call attaches a
     * new one.
     */
    public void setLoadingViews(boolean isLoading) {

        this.isLoading = isLoading;

        if( isLoading ) {

            if(progressBar == null) {

                progressBar = Common_operations.attachPlaceHolderProgressBar(bottomSideItem2ActionButton,
                        R.color.agua_marina, 52, 10);

            }// if(progressBar == null) {

        } else {

            Common_operations.removePlaceHolderProgressBar(progressBar);

            progressBar = null;

        }// if( isLoading ) {

        // The main action button is disabled while loading so the purchase cannot be acted on
        // mid-load.
        if(bottomSideActionButton != null) {

            bottomSideActionButton.setEnabled(!isLoading);

        }// if(bottomSideActionButton != null) {

    }// setLoadingViews


}// PendingWashCardFragment
