/*
 * Renders linkable items as device rows whose icon tint and status badge follow a status id
 * carried in each item's description. The public constructors fix the row layout to obes_list_item
 * and pass everything to LinkableListAdapter, which holds the context, layout id and items. The
 * nested ViewHolder runs the parent's binding and then applies the status styling.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Obe;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.List;

public class ProductsAdapter extends LinkableListAdapter {

    public ProductsAdapter(Context context){
        this(context, R.layout.obes_list_item);
    }

    /**
     * Private, so callers cannot choose another layout; the public constructors always pass
     * obes_list_item.
     */
    private ProductsAdapter(Context context, @LayoutRes int viewId){
        super(context, viewId);
    }

    public ProductsAdapter(Context context, List<LinkableListItem> itemList){
        this(context, R.layout.obes_list_item, itemList);
    }

    private ProductsAdapter(Context context, @LayoutRes int viewId, List<LinkableListItem> itemList) {
        super(context, viewId, itemList);
    }

    /**
     * There is only one row type, so viewType is ignored; attachToRoot is false because
     * RecyclerView adds the row to the parent itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("UnusedParameters") int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(viewId, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends LinkableListAdapter.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }

        @Override
        public void update(LinkableListItem item) {
            // Lets LinkableListAdapter.ViewHolder fill the shared fields first, so the tint and
            // badge set below are applied last.
            super.update(item);
            // Assumes every item given to this adapter is a LinkableExtendedListItem; any other
            // LinkableListItem throws ClassCastException here.
            LinkableExtendedListItem extendedItem = (LinkableExtendedListItem) item;
            imageView.setVisibility(View.VISIBLE);
            // The badge shows Obe.getIdValue's result for the raw description, while the raw value
            // itself drives the switch below.
            descriptionTextView.setText(Obe.getIdValue(context, extendedItem.getDescription()));
            String text;
            // A switch on a null String throws NullPointerException, so a missing description
            // becomes the empty string and falls to the default branch.
            if(extendedItem.getDescription()!=null){
                text = extendedItem.getDescription();
            }else{
                text = "";
            }

            // the description holds the device status id, which selects the tint
            switch (text){
                case Obe.STATUS_INACTIVE:
                    imageView.setColorFilter(context.getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
                    break;

                case Obe.STATUS_ACTIVE:
                    imageView.setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina), PorterDuff.Mode.SRC_ATOP);
                    break;

                // Provisional and renewal use the same dark aqua tint, so the two states look
                // alike in the list.
                case Obe.STATUS_PROVISIONAL:
                    imageView.setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
                    break;

                case Obe.STATUS_RENEWAL:
                    imageView.setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.getBackground().setColorFilter(context.getResources().getColor(R.color.agua_marina_dark), PorterDuff.Mode.SRC_ATOP);
                    break;

                // For unknown or empty ids the icon filter is cleared, since a recycled holder may
                // still carry another row's tint, and the badge is hidden instead of being shown
                // untinted.
                default:
                    imageView.clearColorFilter();
                    descriptionTextView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
