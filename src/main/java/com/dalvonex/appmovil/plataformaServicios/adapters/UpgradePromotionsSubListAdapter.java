/*
 * Lists StatedService entries as icon-and-title rows and styles each row by its state, looking up
 * the icon and title by the service key through HomeMenuHandler. Every row inflates the same
 * layout, the list is held by reference, and a null list shows no rows.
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
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;

import java.util.ArrayList;
import java.util.List;

public class UpgradePromotionsSubListAdapter extends RecyclerView.Adapter<UpgradePromotionsSubListAdapter.ViewHolder> {

    private final Context context;
    private final List<AppConfiguration.StatedService> items;

    public UpgradePromotionsSubListAdapter(Context context) {
        this(context, new ArrayList<AppConfiguration.StatedService>());
    }

    /**
     * The list is not copied; the one-argument constructor starts with an empty list.
     */
    public UpgradePromotionsSubListAdapter(Context context, List<AppConfiguration.StatedService> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.upgrade_promotion_sub_product_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        AppConfiguration.StatedService item = items.get(position);
        viewHolder.update(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleTextView;
        public ImageView tickImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_textView);
            tickImageView = (ImageView) itemView.findViewById(R.id.tick_imageView);
        }

        /**
         * State 0 gets the aqua tint, a dark title and a visible tick; any other state gets a
         * light grey icon and title with the tick hidden. Both branches set all three views, so a
         * recycled row never keeps the previous item's styling.
         */
        public void update(AppConfiguration.StatedService item) {
            if(item == null) {
                return;
            }

            ViewUtils.setImageView(imageView, HomeMenuHandler.getItemIcon(item.getKey()));
            ViewUtils.setTextViewText(titleTextView, HomeMenuHandler.getItemTitle(context, item.getKey()));

            AppConfiguration.ConfigStates states = AppConfiguration.ConfigStates.ACTIVE;
            // 0: estado activo
            if(item.getState() == 0) {
                imageView.setColorFilter(context.getResources().getColor(R.color.agua_marina));
                titleTextView.setTextColor(context.getResources().getColor(R.color.darkest_grey));
                tickImageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setColorFilter(context.getResources().getColor(R.color.light_grey));
                titleTextView.setTextColor(context.getResources().getColor(R.color.light_grey));
                tickImageView.setVisibility(View.GONE);
            }
        }
    }
}
