/*
 * Shows a row of tag buttons, one per string in items, and enables only those that also appear in
 * availableItems. Enabled rows forward taps to the Listener with the tag's text; disabled rows get
 * no click listener. The two- and four-argument constructors use itv_hours_list_item. The
 * five-argument one accepts any layout that has an R.id.button view.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTagsAdapter extends RecyclerView.Adapter<HorizontalTagsAdapter.ViewHolder> {

    public interface Listener {
        void onItemClick(String item);
    }

    private final Context context;
    private final List<String> items;
    /**
     * Tested with contains, so a tag missing here is disabled. For example, items ["A","B"] with
     * availableItems ["B"] disables the first button.
     */
    private final List<String> availableItems;
    private final int viewId;
    private final Listener listener;

    public HorizontalTagsAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<>(), new ArrayList<>());
    }

    public HorizontalTagsAdapter(Context context, Listener listener, List<String> items, List<String> availableItems) {
        this(context, listener, R.layout.itv_hours_list_item, items,availableItems);
    }

    public HorizontalTagsAdapter(Context context, Listener listener, int viewId, List<String> items, List<String> availableItems) {
        this.context = context;
        this.listener = listener;
        this.viewId = viewId;
        this.items = items;
        this.availableItems = availableItems;
    }

    @Override
    public int getItemCount() {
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

        public Button button;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            button = (Button) itemView.findViewById(R.id.button);
        }

        @Override
        public void onClick(View v) {
            // Needs both a listener and a valid adapter position; the tag is read from items at
            // the current position.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(items.get(getAdapterPosition()));
            }
        }

        public void update(String text) {
            button.setText(text);
            boolean enabled = availableItems.contains(text);
            button.setEnabled(enabled);
            // Set on every bind, so a recycled holder that was enabled loses its listener when
            // rebound to an unavailable tag.
            itemView.setOnClickListener(enabled ? this : null);
        }

    }

}
