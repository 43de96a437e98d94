/*
 * Lists highway discounts, each with a remote image loaded by Picasso and text fields taken from a
 * Discount. Tapping a row opens the discount's link through an ACTION_VIEW intent started from the
 * adapter's context. The item list is given at construction and is never replaced. Both public
 * constructors use the freeway_discount_list_item layout.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Discount;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HighwayDiscountsAdapter extends RecyclerView.Adapter<HighwayDiscountsAdapter.ViewHolder> {

    private final Context context;
    private final List<Discount> items;
    /**
     * The layout inflated for every row, fixed to freeway_discount_list_item by the public
     * constructors.
     */
    private final int viewId;

    public HighwayDiscountsAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public HighwayDiscountsAdapter(Context context, List<Discount> items) {
        this(context, R.layout.freeway_discount_list_item, items);
    }

    private HighwayDiscountsAdapter(Context context, int viewId, List<Discount> items) {
        this.context = context;
        this.viewId = viewId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewId, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public TextView labelTextView;
        public TextView percentageTextView;
        public TextView descriptionTextView;
        public TextView registerTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            labelTextView = (TextView) itemView.findViewById(R.id.label_textView);
            percentageTextView = (TextView) itemView.findViewById(R.id.percentage_textView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description_textView);
            registerTextView = (TextView) itemView.findViewById(R.id.register_textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on a row that has no adapter position, such as one being removed, since
            // there is nothing to index items with.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Reads the item at the current position when tapped, so the opened link matches the
            // list even after items move.
            Discount discount = items.get(getAdapterPosition());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(discount.getLink()));
            context.startActivity(intent);
        }

        public void update(Discount discount) {
            // Picasso loads the image asynchronously into this ImageView; no callback is passed,
            // so load results are not observed here.
            Picasso.get().load(discount.getImage()).into(imageView, null);
            labelTextView.setText(discount.getType());
            percentageTextView.setText(discount.getFeaturedDiscount());
            descriptionTextView.setText(discount.getDescription());
            registerTextView.setText(discount.getRegister());
        }

    }

}
