/*
 * RecyclerView adapter for the drawer's option rows. Each LinkableListItem is bound into an
 * inflated row showing its title, an unread badge when the count is positive, its subtitle, a
 * description for extended items, and an optional tinted image. A row tap runs the item's own
 * click listener when it has one; otherwise it opens the item's target through NavigationHandler.
 * setNotification writes a count into the first item and rebinds every row.
 */
package com.dalvonex.appmovil.plataformaServicios.perfil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableExtendedListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is stored exactly as passed, not copied, so changes the caller makes to it appear here
 * after a notify call.
 */
public class LinkableListAdapterDrawer extends RecyclerView.Adapter<LinkableListAdapterDrawer.ViewHolder> {

    public Context context;

    public List<LinkableListItem> items;

    public int viewId;

    /**
     * The constructors chain to the four-argument one. The default row layout is
     * simple_text_linkable_list_item, and the default list is a new empty ArrayList.
     */
    public LinkableListAdapterDrawer(Context context) {
        this(context, R.layout.simple_text_linkable_list_item);
    }

    public LinkableListAdapterDrawer(Context context, int aViewId) {
        this(context, aViewId, new ArrayList<>());


    }

    public LinkableListAdapterDrawer(Context context, List<LinkableListItem> items) {
        this(context, R.layout.simple_text_linkable_list_item, items);

    }

    public LinkableListAdapterDrawer(Context context, int aViewId, List<LinkableListItem> items) {
        this.context = context;
        this.viewId = aViewId;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.update(items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row's layout params resolve
        // while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(context).inflate(viewId, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Any of these views can be null if the row layout lacks that id. update checks the badge and
     * image views itself and passes the text views to ViewUtils.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView txnotificaciones;
        public TextView descriptionTextView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            /*
             * Holds references to the individual views
             * and adds the click listener.
             */
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            descriptionTextView = itemView.findViewById(R.id.description_textView);
            imageView = itemView.findViewById(R.id.imageView);
            txnotificaciones = itemView.findViewById(R.id.txnotificaciones);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While the adapter is changing, the position can be NO_POSITION (-1); returning
            // avoids items.get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            LinkableListItem item = items.get(getAdapterPosition());

            if (item.getTarget() != null) {

                Intent intent = new Intent(context, item.getTarget());
                Bundle extras = item.getTargetExtras();

                if (extras != null) {

                    intent.putExtras(extras);
                }
                if (context instanceof Activity) {
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context);
                }
            }

            // Navigation receives the item's target class and extras directly from the item.
            NavigationHandler.startActivityAnimatedFromMenu(
                    context,
                    item.getTarget(),
                    item.getTargetExtras(),
                    false,
                    false,
                    0
            );
        }


        /**
         * A null item leaves the row showing whatever it was last bound to.
         */
        public void update(LinkableListItem item) {
            if (item == null) {
                return;
            }

            ViewUtils.setTextViewText(titleTextView, item.getTitle());

            // The badge is shown only for a count above 0. Because holders are reused, the other
            // branch clears the text and hides the badge.
            if (this.txnotificaciones != null && item.getNumNotifications() > 0) {

                this.txnotificaciones.setText(Integer.toString(item.getNumNotifications()));

                int personalizacionColor = Color.parseColor("#e20100");

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(personalizacionColor);  // Establecer color de fondo
                shape.setShape(GradientDrawable.OVAL);  // Establecer forma ovalada
                shape.setStroke(1, personalizacionColor);  // Establecer el color y grosor del borde

                // Aplicar el drawable al indicador de notificaciones
                this.txnotificaciones.setBackground(shape);
                // Replaces the title's layout params with wrap-content ConstraintLayout params and
                // a 30 px right margin, to leave space beside the badge.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);


                marginLayoutParams.setMargins(0, 0, 30, 0);

                titleTextView.setLayoutParams(marginLayoutParams);

                this.txnotificaciones.setVisibility(View.VISIBLE);
            } else {
                if (this.txnotificaciones != null) {
                    this.txnotificaciones.setText("");
                    this.txnotificaciones.setVisibility(View.GONE);
                }
            }


            ViewUtils.setTextViewText(subtitleTextView, item.getSubtitle());
            if (item instanceof LinkableExtendedListItem) {
                ViewUtils.setTextViewText(descriptionTextView, ((LinkableExtendedListItem) item).getDescription());
            }

            // An image resource id takes precedence over a URL. A tint of 0 clears any colour
            // filter left from an earlier binding of this recycled view.
            if (item.getImageId() != 0 || item.getImageUrl() != null) {
                if (item.getImageId() != 0) {
                    ViewUtils.setImageView(imageView, item.getImageId());
                } else if (item.getImageUrl() != null) {
                    ViewUtils.setImageView(imageView, item.getImageUrl());
                }

                if (imageView != null && item.getImageTint() != 0) {
                    imageView.setColorFilter(item.getImageTint(), PorterDuff.Mode.SRC_ATOP);
                } else if (imageView != null) {
                    imageView.clearColorFilter();
                }
            } else if (imageView != null) {
                imageView.setImageDrawable(null);
                imageView.clearColorFilter();
            }

            // The listener is reset on every bind, so a recycled row does not keep a custom
            // listener from a previous item.
            if (item.getClickListener() != null) {
                itemView.setOnClickListener(item.getClickListener());
            } else {
                itemView.setOnClickListener(this);
            }
        }
    }

    /**
     * Requires a non-empty list. The drawer control always builds its notifications row first, so
     * item 0 gets the count, and notifyDataSetChanged rebinds every row.
     */
    public void setNotification(Integer numnotificaciones) {
        if (items != null) {
            items.get(0).setNumNotifications(numnotificaciones);
            notifyDataSetChanged();
        }
    }

}
