/*
 * Displays on-screen keyboard keys from a list of KeyboardItem and leaves the reaction to a key
 * press to a subclass through onKeyboardItemClick. Each key shows its value at its own font size.
 * A key that is not visible is hidden with INVISIBLE, keeping its grid slot. Callers either swap
 * the whole list with updateList, or refresh single keys by key code with updateItem after
 * changing an item in place.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.uiModels.KeyboardItem;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.ViewHolder> {

    private final Context context;
    private final int viewID;
    /**
     * Not final, because updateList replaces it.
     */
    private List<KeyboardItem> items;

    public KeyboardAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public KeyboardAdapter(Context context, List<KeyboardItem> items) {
        this(context, R.layout.keyboard_recyclerview_item, items);
    }

    private KeyboardAdapter(Context context, int viewID, List<KeyboardItem> items) {
        this.context = context;
        this.viewID = viewID;
        this.items = items;
    }

    /**
     * Called only for taps on keys that are both enabled and visible.
     */
    public abstract void onKeyboardItemClick(KeyboardItem item);

    @Override
    public int getItemCount() {
        return items != null ? items.size() : -1;
    }

    @Override
    public void onBindViewHolder(@NonNull KeyboardAdapter.ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @NonNull
    @Override
    public KeyboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewID, parent, false);
        return new KeyboardAdapter.ViewHolder(view);
    }

    public KeyboardItem getItem(int position){
        // Returns null for an empty list; otherwise the position must be in range, as List.get
        // throws for anything else.
        if(!items.isEmpty()){
            return items.get(position);
        }
        return null;}

    /**
     * Matches the key code ignoring case; the first match wins, and null means no key matches.
     */
    public KeyboardItem getItem(String keyCode) {
        for (KeyboardItem item : items) {
            if (item.getKeyCode().equalsIgnoreCase(keyCode)) {
               return item;
            }
        }
        return null;
    }

    public void updateItem(String keyCode) {
        // Notifies every position whose key code matches, so all keys sharing a code are redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKeyCode().equalsIgnoreCase(keyCode)) {
               this.notifyItemChanged(i);
            }
        }
    }

    public void updateList(List<KeyboardItem> items) {
        this.items = items;
        // A full refresh is used because the new list may differ in size and order.
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView keyText;
        public View view;

        public ViewHolder(@NonNull View view) {
            super(view);

            this.view = view;
            keyText = (TextView) view.findViewById(R.id.key_text);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            KeyboardItem item = items.get(position);
            // Disabled keys are drawn like enabled ones; they are only filtered out here, at click
            // time.
            if(item.isEnabled()&&item.isVisible()) {
                onKeyboardItemClick(item);
            }

        }

        public void update(KeyboardItem item) {
            keyText.setText(item.getKeyValue());
            // setTextSize(float) reads the value as scaled pixels.
            keyText.setTextSize(item.getFontSize());
            // INVISIBLE keeps the key's place in the layout, so a hidden key leaves a gap instead
            // of shifting the others.
            keyText.setVisibility(item.isVisible()? View.VISIBLE : View.INVISIBLE);
        }

    }

}
