/*
 * Shows AppNotification rows with a bell icon, a date and a description, using a filled bell and
 * agua_marina colors for unread items. A second list, loadingAppNotifications, holds items passed
 * to updateNotification with readingNow true. While an item is in that list, its row shows a
 * progress bar in place of the icon. Taps report the position and item to the Listener. Dates
 * arrive as ddMMyyyy strings and are shown as dd/MM/yyyy.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.utils.AppNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    /**
     * Output and input patterns used by getFormattedDate.
     */
    private static final String OUT_DATE_FORMAT = "dd/MM/yyyy";
    private static final String DATE_FORMAT = "ddMMyyyy";

    private final Context context;
    private final Listener listener;
    /**
     * Held by reference; this adapter only reads it, and a null list yields zero rows.
     */
    private final List<AppNotification> appNotifications;
    private final List<AppNotification> loadingAppNotifications;

    public NotificationsAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<AppNotification>());
    }

    public NotificationsAdapter(Context context, Listener listener, List<AppNotification> appNotifications) {
        this.context = context;
        this.listener = listener;
        this.appNotifications = appNotifications;

        loadingAppNotifications = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return appNotifications != null ? appNotifications.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notifications_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(appNotifications.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subtitleTextView;

        public ViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            imageView = view.findViewById(R.id.imageView);
            titleTextView = view.findViewById(R.id.title_textView);
            subtitleTextView = view.findViewById(R.id.subtitle_textView);
            view.setOnClickListener(this);
        }

        public void update(AppNotification item) {
            if (item == null) {
                return;
            }

            // The icon and its tint both follow the read flag; the tint is applied to the drawable
            // itself.
            if (imageView != null) {
                imageView.setImageResource(!item.isRead() ? R.drawable.filled_bell_active_icon : R.drawable.empty_bell_icon);

                if (context != null) {
                    imageView.getDrawable().setColorFilter(context.getResources().getColor(!item.isRead() ? R.color.agua_marina : R.color.medium_grey), PorterDuff.Mode.SRC_ATOP);
                }
            }

            // The title carries the formatted date and is hidden when the raw date is null or
            // empty.
            if (titleTextView != null) {
                titleTextView.setText(getFormattedDate(item.getDate()));
                titleTextView.setTextColor(context.getResources().getColor(item.isRead() ? R.color.darkest_grey : R.color.agua_marina));
                titleTextView.setVisibility(item.getDate() != null && !item.getDate().isEmpty() ? View.VISIBLE : View.GONE);
            }

            if (subtitleTextView != null) {
                subtitleTextView.setText(item.getDescription());
                subtitleTextView.setVisibility(item.getDescription() != null && !item.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
            }

            // INVISIBLE keeps the icon's space while the progress bar shows, so the row layout
            // does not shift.
            if (loadingAppNotifications.contains(item)) {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, appNotifications.get(position));
            }
        }

        /**
         * Builds both formatters per call with the device configuration locale. A null context or
         * date, or a string that fails to parse, is returned unchanged.
         */
        private String getFormattedDate(String date) {
            if (context != null && date != null) {
                SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT, context.getResources().getConfiguration().locale);
                SimpleDateFormat outputFormat = new SimpleDateFormat(OUT_DATE_FORMAT, context.getResources().getConfiguration().locale);

                try {
                    date = outputFormat.format(inputFormat.parse(date));
                } catch (ParseException e) {
                    return date;
                }
            }

            return date;
        }
    }

    /**
     * With readingNow true, an item not yet in the list is added; every other call removes it. The
     * row is then refreshed only if the item is found in appNotifications.
     */
    public void updateNotification(AppNotification item, boolean readingNow) {
        if (readingNow && !loadingAppNotifications.contains(item)) {
            loadingAppNotifications.add(item);
        } else {
            loadingAppNotifications.remove(item);
        }

        int position = appNotifications.indexOf(item);

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    public interface Listener {
        void onItemClick(int position, AppNotification item);
    }
}
