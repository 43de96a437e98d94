/*
 * Shows a list of TagItem chips, mixing ordinary tags with section-break rows that are told apart
 * only by their text. getItemViewType returns one of two layout ids, onCreateViewHolder inflates
 * that id as it is, and the single ViewHolder class binds both kinds. Each row's text and
 * background tint come from colour resources held by its item.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.TagItem;

import java.util.ArrayList;
import java.util.List;

public class TagsListAdapter extends RecyclerView.Adapter<TagsListAdapter.ViewHolder> {

    public interface Listener {

        void onItemSelected(int position, String text);

    }

    /**
     * Text that marks a section-break row; getItemViewType compares it case-insensitively.
     */
    public static final String TAG_SECTION_BREAK_KEY = "tag_section_break_key";

    private final List<TagItem> items;

    private final Context context;

    public TagsListAdapter(Context context, List<TagItem> items) {
        this.context = context;
        this.items = items;
    }

    public TagsListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    /**
     * Returns a new TagItem built from TAG_SECTION_BREAK_KEY; getItemViewType gives a row the
     * break layout when its getText() equals that key.
     */
    public static TagItem getBreakSectionItem() {
        return new TagItem(TAG_SECTION_BREAK_KEY);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // The layout id doubles as the view type and is inflated directly in onCreateViewHolder.
    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position falls back to the ordinary tag layout instead of
        // throwing.
        return items != null && position >= 0 && position < items.size() &&
                TAG_SECTION_BREAK_KEY.equalsIgnoreCase(items.get(position).getText()) ?
                R.layout.tags_list_section_break_item : R.layout.tags_list_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ImageView backgroundImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            // Either view may be null when the inflated layout has no view with that id, which is
            // why update checks each one before use.
            backgroundImageView = itemView.findViewById(R.id.background_imageView);
        }

        public void update(TagItem item) {
            if(item == null) {
                return;
            }
            ViewUtils.setTextViewText(textView, item.getText());
            if(textView != null) {
                // getTextColor and getBackgroundColor are used as colour resource ids and resolved
                // through the context's resources on every bind.
                textView.setTextColor(context.getResources().getColor(item.getTextColor()));
            }
            if(backgroundImageView != null) {
                backgroundImageView.setColorFilter(context.getResources().getColor(item.getBackgroundColor()));
            }
        }

    }

}
