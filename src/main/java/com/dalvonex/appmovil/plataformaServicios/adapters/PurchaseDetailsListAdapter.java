/*
 * Renders purchase summary rows. Each row has a main and a secondary value, an optional edit
 * button, and connector decorations linking consecutive rows; promotional rows get annual-value
 * text and smaller type. Storage and base binding come from LinkableListAdapter, and the
 * ViewHolder's update adds the purchase fields on top of the parent's binding. Edit taps go to the
 * Listener, which is set by the constructor taking one or assigned later.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;

import java.util.List;

public class PurchaseDetailsListAdapter extends LinkableListAdapter {

    /**
     * Public and nullable: the other constructors leave it null, and it can be assigned after
     * construction because the edit click reads it at tap time.
     */
    public Listener listener;

    public interface Listener {
        void onItemEditButtonClick(LinkableListItem item);
    }

    public PurchaseDetailsListAdapter(Context context){
        super(context);
        listener = null;
    }

    public PurchaseDetailsListAdapter(Context context, @LayoutRes int viewId) {
        super(context, viewId);
        listener = null;
    }

    public PurchaseDetailsListAdapter(Context context, List<LinkableListItem> itemList){
        super(context, itemList);
        listener = null;
    }

    public PurchaseDetailsListAdapter(Context context, @LayoutRes int viewId, List<LinkableListItem> itemList) {
        super(context, viewId, itemList);
        listener = null;
    }

    public PurchaseDetailsListAdapter(Context context, Listener listener, @LayoutRes int viewId, List<LinkableListItem> itemList) {
        super(context, viewId, itemList);
        this.listener = listener;
    }

    @SuppressWarnings({"SameParameterValue", "UnusedParameters"})
    public class ViewHolder extends LinkableListAdapter.ViewHolder {
        public TextView mainValueTextView;
        public TextView secondaryValueTextView;
        public Button editButton;
        public View iconBottomDecoration;
        public View iconTopDecoration;
        public View bottomDividerView;

        public ViewHolder(View v) {
            super(v);
            // The decoration views and the edit button may be absent from the layout and are
            // null-checked later. bottom_divider_view is used without a check, so the layout must
            // provide it.
            iconTopDecoration       = v.findViewById(R.id.icon_top_decoration);
            iconBottomDecoration    = v.findViewById(R.id.icon_bottom_decoration);
            bottomDividerView       = v.findViewById(R.id.bottom_divider_view);
            mainValueTextView       = v.findViewById(R.id.main_value_textView);
            secondaryValueTextView  = v.findViewById(R.id.secondary_value_textView);
            editButton              = v.findViewById(R.id.edit_button);

            if(editButton != null) {
                editButton.setOnClickListener(clicked -> {
                    // A negative position means the holder is no longer bound, so the tap is
                    // dropped; otherwise the item is taken from the adapter's current list at tap
                    // time.
                    if (PurchaseDetailsListAdapter.this.listener != null && getAdapterPosition() >= 0) {
                        PurchaseDetailsListAdapter.this.listener.onItemEditButtonClick(PurchaseDetailsListAdapter.this.items.get(getAdapterPosition()));
                    }
                });
            }
        }

        @Override
        public void update(LinkableListItem item) {
            super.update(item);
            // Other LinkableListItem types get only the parent's binding plus the decorations
            // below.
            if(item instanceof PurchaseDetailsListItem) {
                PurchaseDetailsListItem purchaseDetailsItem = (PurchaseDetailsListItem) item;
                String text = purchaseDetailsItem.getMainValue();
                ViewUtils.setTextViewText(mainValueTextView, text);
                text = purchaseDetailsItem.getSecondaryValue();
                ViewUtils.setTextViewText(secondaryValueTextView, text);
                if(editButton != null){
                    editButton.setVisibility(purchaseDetailsItem.isEditable()?View.VISIBLE:View.GONE);
                }
                // Promotional rows replace the secondary value with the promotion's annual value
                // and shrink the texts to 12sp and 7sp.
                if(purchaseDetailsItem.isPromo){
                    String textPromo = purchaseDetailsItem.parserPromo.getValueAnual();
                    secondaryValueTextView.setText(textPromo + "");
                    mainValueTextView.setTextSize(12f);
                    secondaryValueTextView.setTextSize(7f);
                }
            }

            // The top connector is hidden on the first row, and the bottom connector and divider
            // on the last. With three rows, rows 1 and 2 show a top link and rows 0 and 1 show a
            // bottom link and divider.
            if(iconTopDecoration != null){
                iconTopDecoration.setVisibility(getAdapterPosition()==0?View.GONE:View.VISIBLE);
            }
            if(iconBottomDecoration != null){
                iconBottomDecoration.setVisibility(getAdapterPosition()==items.size()-1?View.GONE:View.VISIBLE);
            }
            bottomDividerView.setVisibility(getAdapterPosition()==items.size()-1?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("UnusedParameters") int viewType) {
        // create a new view
        View v = LayoutInflater.from(context)
                .inflate(viewId, parent, false);
        return new PurchaseDetailsListAdapter.ViewHolder(v);
    }

    public static void tolog(String message){

    }

}
