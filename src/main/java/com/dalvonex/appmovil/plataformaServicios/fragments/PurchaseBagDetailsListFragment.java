/*
 * Shows a purchase bag's items in a RecyclerView with a running total and an optional add-item
 * row, using either an editable layout or a read-only resume layout chosen by the listMode
 * argument. The host pushes data through updateContent, addItem, deleteItem and
 * updateLoadingFinishedItem, and all of them work on the one list object that the adapter receives
 * in onCreateView. The show and enable states of the add row are kept in fields, so they can be
 * set before the view exists and are applied once onCreateView runs. Clicks from the adapter rows
 * and from the add row go up to a Listener that onAttach finds in the context or the parent
 * fragment.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.PurchaseBagItemsAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PurchaseBagItem;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.recyclerview.widget.DividerItemDecoration;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class PurchaseBagDetailsListFragment extends Fragment implements PurchaseBagItemsAdapter.Listener{
    private TextView totalAmountTextView;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private PurchaseBagItemsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View view;
    private Listener listener;
    private ViewGroup totalAmountLayout;
    private ViewGroup addPurchaseBagItemViewGroup;
    /**
     * Owned list that the adapter receives as this same object in onCreateView, which is why
     * callers' lists are copied into it rather than assigned.
     */
    private final List<PurchaseBagItem> purchaseBagItems = new ArrayList<>();
    public static final String LIST_MODE = "listMode";
    public static final String LIST_MODE_EDITABLE  = "editableListMode";
    public static final String LIST_MODE_RESUME = "resumeListMode";
    private String listMode;
    /**
     * Starts hidden, and is kept so that a call to allowAddPurchaseBagItems before the view exists
     * still takes effect when onCreateView runs.
     */
    private boolean allowAddPurchaseBagItemsFlag = false;
    /**
     * Enabled state of the add row, reapplied every time allowAddPurchaseBagItems runs.
     */
    private boolean enableBagItemsFlag = true;


    /**
     * Replaces all items with a copy of the given list, and null leaves the bag empty. Views
     * refresh only after onCreateView has run; before that the data just waits in the list.
     */
    public void updateContent(List<PurchaseBagItem> purchaseBagItems){
        this.purchaseBagItems.clear();

        if(purchaseBagItems!=null){
            this.purchaseBagItems.addAll(purchaseBagItems);
        }

        updateViews();
    }

    /**
     * Appends one item and reports a single insertion at the last index, so a bag of 3 items gets
     * the new one at position 3. The total text is not recomputed here.
     */
    public void addItem(PurchaseBagItem purchaseBagItem){

        purchaseBagItems.add(purchaseBagItem);

        if(adapter!=null){
            adapter.notifyItemInserted(purchaseBagItems.size()-1);
        }

    }

    /**
     * Forwarded to the adapter only, so before onCreateView there is no adapter and the call has
     * no effect.
     */
    public void updateLoadingFinishedItem(PurchaseBagItem purchase_bag){
        if(adapter != null){
            adapter.updateLoadingFinishedItem(purchase_bag);
        }
    }



    /**
     * The adapter removes the row, then a 400 ms AutoTransition is begun on the root view before
     * the total is recomputed, so the total change falls inside it. The root view must already be
     * inflated and must be a ViewGroup for the cast to hold.
     */
    public void deleteItem(PurchaseBagItem purchaseBagItem){
        if(adapter!=null){
            adapter.deleteItem(purchaseBagItem);
        }
        Transition transition = new AutoTransition();
        transition.setDuration(400);
        TransitionManager.beginDelayedTransition((ViewGroup) view,transition);
        updateTotalAmountView();
    }


    /**
     * Only the mode travels as an argument, and onCreate reads it back.
     */
    public static PurchaseBagDetailsListFragment newInstance(final String mode ){
        final PurchaseBagDetailsListFragment bag_details_frag = new PurchaseBagDetailsListFragment();
        final Bundle args = new Bundle();

        args.putString(PurchaseBagDetailsListFragment.LIST_MODE,mode);
        bag_details_frag.setArguments(args);

        return bag_details_frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the arguments or the key are missing, the mode falls back to the editable layout.
        if(getArguments()!=null && getArguments().containsKey(LIST_MODE)){
            listMode = getArguments().getString(LIST_MODE);
        }else{
            listMode = LIST_MODE_EDITABLE;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and everything set up below are built once and reused, so the adapter and
        // the divider decoration are never attached twice.
        if(view!=null){
            return view;
        }

        // The comparison ignores case, and any value other than editable, including
        // LIST_MODE_RESUME or an unknown string, gets the resume layout.
        if(LIST_MODE_EDITABLE.equalsIgnoreCase(listMode)){
            view = inflater.inflate(R.layout.fragment_purchase_bag_details_list,container,false);
        }else{
            view = inflater.inflate(R.layout.fragment_purchase_bag_details_list_resume,container,false);
        }

        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.purchase_bag_recyclerView);

        adapter = new PurchaseBagItemsAdapter(getContext(),this,purchaseBagItems);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        final DividerItemDecoration divider = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        // The divider drawable is tinted with the screen background color in SRC_ATOP mode, which
        // keeps its shape but paints its pixels in that color.
        final Drawable dividerDrawable = getResources().getDrawable(R.drawable.recyclerview_divider);
        dividerDrawable.setColorFilter(getResources().getColor(R.color.screen_background), PorterDuff.Mode.SRC_ATOP);
        divider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(divider);

        totalAmountLayout = (ViewGroup) view.findViewById(R.id.total_amount_layout);
        totalAmountTextView = (TextView) view.findViewById(R.id.total_amount_textView);

        addPurchaseBagItemViewGroup = (ViewGroup) view.findViewById(R.id.add_purchase_bag_item_layout);
        addPurchaseBagItemViewGroup.setOnClickListener(v -> {
            if(listener!=null){
                listener.onAddPurchaseBagItemClick();
            }
        });

        // The order matters: the add row's texts are set first, then the stored flags are applied,
        // then updateViews refreshes the list, the total and the mode-specific controls.
        configureAddPurchaseBagItemLayout();
        allowAddPurchaseBagItems(allowAddPurchaseBagItemsFlag);
        updateViews();

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is looked up first in the context and then in the parent fragment. If neither
        // implements Listener, attaching fails with a ClassCastException.
        if (context instanceof Listener) {
            listener = (Listener)context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener)getParentFragment();
        } else {
            throw new ClassCastException("La clase "+(context!=null?context.toString():"")+" debe implementar la interfaz Listener");
        }

    }

    /**
     * Does nothing until both the view and the adapter exist. In editable mode it scrolls to the
     * bottom, reapplies the add flag and shows the row buttons. In any other mode it hides the add
     * row and the row buttons whatever the flag holds.
     */
    private void updateViews(){
        if(view!=null && adapter!=null){
            adapter.notifyDataSetChanged();
            updateTotalAmountView();

            if(LIST_MODE_EDITABLE.equalsIgnoreCase(listMode)){
                scrollView.fullScroll(View.FOCUS_DOWN);
                allowAddPurchaseBagItems(allowAddPurchaseBagItemsFlag);
                adapter.hideButtons(false);
            }else{
                addPurchaseBagItemViewGroup.setVisibility(View.GONE);
                adapter.hideButtons(true);
            }
        }

    }

    /**
     * Sums the promotion cost of each item, where an item without a promotion adds nothing and an
     * empty bag gives 0. For example, promotions costing 10.5 and 4.5 plus one item with no
     * promotion give 15.0.
     */
    private double calculateTotalAmount(){
        double totalAmount = 0;

        if(purchaseBagItems!=null && !purchaseBagItems.isEmpty()) {
            for (PurchaseBagItem purchaseBagItem: purchaseBagItems) {
                if(purchaseBagItem.getPromotion()!=null){
                    totalAmount += purchaseBagItem.getPromotion().calculateTotalCost();
                }
            }
        }

        return totalAmount;
    }


    @Override
    public void onItemDeleteClick( int position, PurchaseBagItem purchaseBagItem) {
        if(listener!=null){
            listener.onPurchaseBagItemDeleteClick(purchaseBagItem);
        }
    }

    /**
     * Reapplying the add flag first also reapplies the old enabled state. The next line then
     * overrides it, so the add row is disabled while deleting and enabled again afterwards. The
     * host is told of the change last.
     */
    @Override
    public void isDeletingItems(boolean isDeletingItems) {
        allowAddPurchaseBagItems(allowAddPurchaseBagItemsFlag);
        enablePurchaseBagItems(!isDeletingItems);

        if(listener!=null){
            listener.isDeletingItems(isDeletingItems);
        }

    }

    /**
     * Skipped before the views exist. The amount is formatted for the session's language.
     */
    private void updateTotalAmountView(){
        if(totalAmountLayout!=null && totalAmountTextView!=null){

            totalAmountTextView.setText(
                    Common_operations.formatAmount(
                        calculateTotalAmount(),
                        SessionData.getInstance(getContext()).getLanguage()
                    )
            );

        }

    }


    private void configureAddPurchaseBagItemLayout(){
        final TextView title_tv = (TextView) addPurchaseBagItemViewGroup.findViewById(R.id.title_textView);
        title_tv.setText(R.string.add_product_title_text);

        // The add row's subtitle always shows zero, formatted for the session language.
        final String zero_amount = Common_operations.formatAmount(0.0,SessionData.getInstance(getContext()).getLanguage());
        final TextView subtitle_tv = (TextView) addPurchaseBagItemViewGroup.findViewById(R.id.subtitle_textView);
        subtitle_tv.setText(zero_amount);
    }


    /**
     * Stores the flag so it lasts until the view exists, then shows or hides the add row and
     * reapplies the stored enabled state to it.
     */
    public void allowAddPurchaseBagItems(boolean allow){
        allowAddPurchaseBagItemsFlag = allow;

        if(addPurchaseBagItemViewGroup!=null){
            addPurchaseBagItemViewGroup.setVisibility(allowAddPurchaseBagItemsFlag ? View.VISIBLE : View.GONE );
        }

        enablePurchaseBagItems(enableBagItemsFlag);
    }


    /**
     * Only the add row is affected: when disabled it gets 0.55 alpha and setEnabled(false), so its
     * click listener does not fire on taps, while the list rows are left as they are.
     */
    public void enablePurchaseBagItems(boolean enable){
        enableBagItemsFlag = enable;

        if(addPurchaseBagItemViewGroup!=null){
            float disabledAlpha = (float) 0.55;
            addPurchaseBagItemViewGroup.setAlpha(enableBagItemsFlag ? 1 : disabledAlpha);
            addPurchaseBagItemViewGroup.setEnabled(enableBagItemsFlag);
        }

    }

    /**
     * Implemented by whichever host onAttach found, either the activity or the parent fragment. It
     * receives the add-row click, the delete requests from rows and the changes in deleting mode.
     */
    public interface Listener{
        void onAddPurchaseBagItemClick();


        void onPurchaseBagItemDeleteClick(PurchaseBagItem purchaseBagItem);


        void isDeletingItems(boolean isDeletingItems);
    }
}
