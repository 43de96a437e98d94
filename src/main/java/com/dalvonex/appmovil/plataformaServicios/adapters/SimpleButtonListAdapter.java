/*
 * Shows a list of strings as single-choice rows with a radio button, tracking the choice as one
 * index into items where -1 means nothing selected. A tap on a row or on its radio button goes
 * through ViewHolder.onClick to setSelectedItem. That method stores the index, rebinds every row
 * so only that row is checked and in the medium font, then reports the index and text to the
 * Listener. Selecting by text through the public setSelectedItem also calls the listener, and it
 * passes -1 and null when the text is absent.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleButtonListAdapter extends RecyclerView.Adapter<SimpleButtonListAdapter.ViewHolder> {

    public interface Listener {

        void onItemSelected(int position, String text);

    }

    private final List<String> items;

    private final Listener listener;

    private final Context context;

    /**
     * Index into items of the checked row, or -1 for none; getSelectedItem and the listener
     * callback both turn -1 into null instead of indexing items.
     */
    private int selectedItemPosition;

    private SimpleButtonListAdapter(Context context, Listener listener, List<String> items) {
        this(context, listener, items, null);
    }

    public SimpleButtonListAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<>());
    }

    public SimpleButtonListAdapter(Context context, Listener listener, List<String> items,
                                   String selectedItem) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Only the first equal string counts, so with items [Red, Blue, Blue] and "Blue" the
        // position is 1. A string not in the list gives -1 from indexOf, the same result as
        // passing null or empty.
        if(selectedItem != null && !selectedItem.isEmpty()) {
            selectedItemPosition = items.indexOf(selectedItem);
        } else {
            selectedItemPosition = -1;
        }
    }

    private void setSelectedItem(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;

        // The refresh comes before the callback, so a listener that reads the adapter already sees
        // the new selectedItemPosition.
        notifyDataSetChanged();

        if(listener != null) {
            listener.onItemSelected(this.selectedItemPosition,
                    this.selectedItemPosition != -1 ? items.get(this.selectedItemPosition) : null);
        }
    }

    public void setSelectedItem(String selectedItem) {
        setSelectedItem(items.indexOf(selectedItem));
    }

    public String getSelectedItem() {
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
        View view = LayoutInflater.from(context).inflate(R.layout.simple_button_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;

        public RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            radioButton = itemView.findViewById(R.id.radioButton);
            itemView.setOnClickListener(this);
            if(radioButton != null) {
                radioButton.setOnClickListener(this);
            }
        }

        public void update(String text) {
            if(titleTextView != null) {
                titleTextView.setText(text);
                // Bold-looking medium font and the checked radio button both come from comparing
                // selectedItemPosition with this holder's adapter position at bind time.
                titleTextView.setTypeface(
                        Typeface.create((selectedItemPosition == getAdapterPosition() ? "sans-serif-medium" : "sans-serif"),
                                Typeface.NORMAL)
                );
            }
            if(radioButton != null) {
                radioButton.setChecked(selectedItemPosition == getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the holder
            // has no position, and passing that on clears the selection.
            setSelectedItem(getAdapterPosition());
        }
    }

}
