/*
 * Shows SelectableListItem rows with an optional image, title, subtitle and description plus a
 * radio button, keeping a single selected index where -1 means none. A selection can be set by
 * position, by item equality, by matching the wrapped model or, at construction, by title. Taps
 * route through ViewHolder.onClick to setSelectedItem(position, true), which notifies the
 * Listener, while the programmatic overloads without a flag stay silent. Every selection change
 * calls notifyDataSetChanged so each row re-evaluates its checked state and font against
 * selectedItemPosition. The row layout defaults to simple_selection_list_item, but any layout id
 * can be passed in.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.uiModels.SelectableListItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleSelectionListAdapter extends RecyclerView.Adapter<SimpleSelectionListAdapter.ViewHolder> {

    public interface Listener {

        void onItemSelected(int position, SelectableListItem item);

    }

    private final List<SelectableListItem> items;

    private final Listener listener;

    private final Context context;

    private final int viewId;

    /**
     * Index into items of the checked row, or -1 for none; getSelectedItem and the listener map -1
     * to null instead of indexing.
     */
    private int selectedItemPosition;

    public SimpleSelectionListAdapter(Context context, Listener listener, List<SelectableListItem> items) {
        this(context, listener, items, null);
    }

    public SimpleSelectionListAdapter(Context context, Listener listener, List<SelectableListItem> items,
                                      String selectedItem) {
        this(context, listener, items, selectedItem, R.layout.simple_selection_list_item);
    }

    public SimpleSelectionListAdapter(Context context, Listener listener, List<SelectableListItem> items,
                                      String selectedItem, int viewId) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // A null or empty selectedItem means no selection. Otherwise the first item whose title
        // equals the string wins: with titles [Cash, Card, Card] and "Card" the position is 1, and
        // an unmatched title leaves -1.
        if(selectedItem instanceof String && !selectedItem.isEmpty()) {
            selectedItemPosition = -1;
            for(int i = 0; i < items.size(); i++) {
                if(selectedItem.equals(items.get(i).getTitle())) {
                    selectedItemPosition = i;
                    break;
                }
            }
        } else {
            selectedItemPosition = -1;
        }
        this.viewId = viewId;
    }

    public SimpleSelectionListAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<>());
    }

    public void setSelectedItem(int position) {
        setSelectedItem(position, false);
    }

    /**
     * position must be -1 or a valid index of items, since the listener path and getSelectedItem
     * both index items directly with it.
     */
    public void setSelectedItem(int position, boolean notifyListener) {
        selectedItemPosition = position;

        notifyDataSetChanged();

        if(notifyListener && listener != null) {
            listener.onItemSelected(selectedItemPosition,
                    selectedItemPosition != -1 ? items.get(selectedItemPosition) : null);
        }
    }

    public void setSelectedItem(SelectableListItem selectedItem) {
        setSelectedItem(selectedItem, false);
    }

    public void setSelectedItem(SelectableListItem selectedItem, boolean notifyListener) {
        // Uses List.indexOf, so the match goes by SelectableListItem.equals, and an item not in
        // the list sets the selection to -1.
        setSelectedItem(items.indexOf(selectedItem), notifyListener);
    }

    /**
     * Picks the first item whose getModel() is equal to model, using model's equals, and selects
     * it without notifying the listener. When the list is empty, model is null or nothing matches,
     * the current selection is left as it was rather than cleared.
     */
    public void setSelectedItemFromModel(Object model) {
        if(items != null && !items.isEmpty() && model != null) {
            for(SelectableListItem item : items) {
                if(model.equals(item.getModel())) {
                    setSelectedItem(item);
                    return;
                }
            }
        }
    }

    public SelectableListItem getSelectedItem() {
        return selectedItemPosition != -1 ? items.get(selectedItemPosition) : null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewId, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;

        public TextView titleTextView;

        public TextView subtitleTextView;

        public TextView descriptionTextView;

        public RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            descriptionTextView = itemView.findViewById(R.id.description_textView);
            radioButton = itemView.findViewById(R.id.radioButton);
            itemView.setOnClickListener(this);
            radioButton.setOnClickListener(this);
        }

        public void update(SelectableListItem item) {
            if(imageView != null) {
                // The resource is only loaded for a non-zero id. Visibility needs both a non-zero
                // id and isShowImage, so an item with an image but showImage false keeps the view
                // gone.
                if(item.getImageId() != 0) {
                    imageView.setImageResource(item.getImageId());
                }

                imageView.setVisibility(item.getImageId() != 0 && item.isShowImage() ? View.VISIBLE : View.GONE);
            }

            if(titleTextView != null) {
                titleTextView.setText(item.getTitle());
                // The selected row's title, subtitle and description all switch to
                // sans-serif-medium and other rows use sans-serif, judged against this holder's
                // adapter position at bind time.
                titleTextView.setTypeface(
                        Typeface.create((selectedItemPosition == getAdapterPosition() ? "sans-serif-medium" : "sans-serif"),
                                Typeface.NORMAL)
                );
                // Null or empty texts collapse their view, so rows without a subtitle or
                // description take no space for them.
                titleTextView.setVisibility(item.getTitle() != null && !item.getTitle().isEmpty() ? View.VISIBLE : View.GONE);
            }

            if(subtitleTextView != null) {
                subtitleTextView.setText(item.getSubtitle());
                subtitleTextView.setTypeface(
                        Typeface.create((selectedItemPosition == getAdapterPosition() ? "sans-serif-medium" : "sans-serif"),
                                Typeface.NORMAL)
                );
                subtitleTextView.setVisibility(item.getSubtitle() != null && !item.getSubtitle().isEmpty() ? View.VISIBLE : View.GONE);
            }

            if(descriptionTextView != null) {
                descriptionTextView.setText(item.getDescription());
                descriptionTextView.setTypeface(
                        Typeface.create((selectedItemPosition == getAdapterPosition() ? "sans-serif-medium" : "sans-serif"),
                                Typeface.NORMAL)
                );
                descriptionTextView.setVisibility(item.getDescription() != null && !item.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
            }

            if(radioButton != null) {
                radioButton.setChecked(selectedItemPosition == getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            setSelectedItem(getAdapterPosition(), true);
        }
    }

}
