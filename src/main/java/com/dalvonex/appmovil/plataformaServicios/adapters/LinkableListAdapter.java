/*
 * Shows a list of LinkableListItem rows in a RecyclerView, inflating one layout per row and
 * filling the title, subtitle, optional description, image and notification badge from each item.
 * Rows are filled through ViewHolder.update. A tap runs the item's own click listener if it has
 * one; otherwise it opens the item's target activity with its extras through NavigationHandler.
 * The items list and context are public fields shared by the adapter and its holders, so a change
 * to the list must be followed by a notify call before the rows redraw.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import java.util.ArrayList;
import java.util.List;

public class LinkableListAdapter extends RecyclerView.Adapter<LinkableListAdapter.ViewHolder>{

    public Context context;

    /**
     * May be null, in which case getItemCount reports zero and no row is bound.
     */
    public List<LinkableListItem> items;


    /**
     * Layout resource inflated for every row; the constructors that take no viewId use
     * simple_text_linkable_list_item.
     */
    public int viewId;

    public LinkableListAdapter(Context context) {
        this(context, R.layout.simple_text_linkable_list_item);
    }

    public LinkableListAdapter(Context context, int viewId) {
        // Starts with an empty ArrayList so that rows can be added to items later.
        this(context, viewId, new ArrayList<LinkableListItem>());
    }

    public LinkableListAdapter(Context context, List<LinkableListItem> items) {
        this(context, R.layout.simple_text_linkable_list_item, items);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller's later changes
     * appear after a notify call.
     */
    public LinkableListAdapter(Context context, int viewId, List<LinkableListItem> items) {
        this.context = context;
        this.viewId = viewId;
        this.items = items;
    }

    @Override
    public LinkableListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching the row to RecyclerView.
        View convertView = LayoutInflater.from(context).inflate(viewId, parent, false);
        LinkableListAdapter.ViewHolder viewHolder = new LinkableListAdapter.ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LinkableListAdapter.ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Sets the count on the first item only, then redraws every row. Does nothing when items is
     * null or empty.
     */
    public void setNotification(Integer notification) {
        if(items != null && !items.isEmpty()) {
            items.get(0).setNumNotifications(notification);
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView descriptionTextView;
        public ImageView imageView;
        public TextView txnotificaciones;

        public ViewHolder(View convertView) {
            super(convertView);

            titleTextView = (TextView) convertView.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textView);
            descriptionTextView = (TextView) convertView.findViewById(R.id.description_textView);
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            txnotificaciones = (TextView) convertView.findViewById(R.id.txnotificaciones);

            // Sets the default tap handling; update may replace it with the item's own listener.
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or before
            // layout, so such a tap is ignored.
            int clickedPosition = getAdapterPosition();
            if (clickedPosition == RecyclerView.NO_POSITION) {
                return;
            }
            LinkableListItem clickedItem = items.get(clickedPosition);
            // Tapping an item that has no target does nothing.
            if (clickedItem.getTarget() != null) {
                NavigationHandler.startActivityAnimated(context, clickedItem.getTarget(), clickedItem.getTargetExtras());
            }
        }

        public void update(LinkableListItem item) {
            if(item == null) {
                return;
            }
            ViewUtils.setTextViewText(titleTextView, item.getTitle());
            // The badge appears only for a positive count, and zero or a negative count hides it.
            // For example, a count of 3 shows the text "3" on a red oval.
            if (item.getNumNotifications() > 0) {
                txnotificaciones.setText(Integer.toString(item.getNumNotifications()));

                ///// Configura circulo rojo de notificaciones
                int color = Color.parseColor("#e20100");
                GradientDrawable shape=new GradientDrawable();
                shape.setColor(color);
                shape.setShape(GradientDrawable.OVAL);
                // The stroke uses the fill color, so the 1 px border does not show as a separate
                // ring.
                shape.setStroke(1, color);
                txnotificaciones.setBackground(shape);

                ConstraintLayout.LayoutParams lp;
                // Gives the title new wrap-content layout params that carry no constraints from
                // the layout file, with a 30 px right margin so the title keeps clear of the
                // badge.
                lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,0,30,0);
                titleTextView.setLayoutParams(lp);
                txnotificaciones.setVisibility(View.VISIBLE);

            } else {
                // The inflated layout may not contain a badge view, so the view is checked before
                // it is hidden.
                if (txnotificaciones != null) {
                    txnotificaciones.setText("");
                    txnotificaciones.setVisibility(View.GONE);
                }
            }
            ViewUtils.setTextViewText(subtitleTextView, item.getSubtitle());
            // Only LinkableExtendedListItem has a description.
            if (item instanceof LinkableExtendedListItem) {
                ViewUtils.setTextViewText(descriptionTextView, ((LinkableExtendedListItem)item).getDescription());
            }

            // When an item has both a resource id and a URL, the resource id is used. When it has
            // neither, the image view is not touched.
            if ((item.getImageId() != 0) || (item.getImageUrl() != null)) {
                if (item.getImageId() != 0) {
                    ViewUtils.setImageView(imageView, item.getImageId());
                } else if (item.getImageUrl() != null) {
                    ViewUtils.setImageView(imageView, item.getImageUrl());
                }
                // A tint of 0 means no tint. Any other tint is drawn with SRC_ATOP, so only the
                // image's opaque pixels take the color.
                if ((imageView != null) && (item.getImageTint() != 0)) {
                    imageView.setColorFilter(item.getImageTint(), PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The listener is reset on every bind because holders are recycled. Without the else
            // branch, a row reused for an item with no listener would keep the previous item's
            // listener.
            if (item.getClickListener() != null) {
                itemView.setOnClickListener(item.getClickListener());
            } else {
                itemView.setOnClickListener(this);
            }
        }
    }
}
