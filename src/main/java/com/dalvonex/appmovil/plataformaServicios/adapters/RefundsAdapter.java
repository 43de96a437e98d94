/*
 * Shows refunds in a RecyclerView, one inflated row per Refund. The public constructor chains
 * through two private ones that fix the row layout and start with an empty list. setContent swaps
 * in a new list and redraws every row. Each ViewHolder builds its own date and hour formatters
 * from the session language, and update turns the compact stored date and hour strings into
 * display text. A tap on a row sends its current adapter position and the refund at that position
 * to the optional Listener.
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
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Refund;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RefundsAdapter extends RecyclerView.Adapter<RefundsAdapter.ViewHolder> {
    private final int viewID;

    private final Context context;

    private final Listener listener;

    private final SessionData session;

    /**
     * Kept by reference and never copied, so changes the caller makes to this list reach the rows
     * only after the adapter is notified; it must not be null because getItemCount calls size on
     * it.
     */
    private List<Refund> items;

    public RefundsAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<Refund>());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row; no per-item diff is computed.
     */
    public void setContent(List<Refund> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    private  RefundsAdapter(Context context, Listener listener, List<Refund> items){
        this(context, listener, R.layout.refunds_recyclerview_item, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(viewID, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    private RefundsAdapter(Context context, Listener listener, int viewID, List<Refund> items) {
        this.context = context;
        this.listener = listener;
        this.viewID = viewID;
        this.items = items;

        // The session supplies the language code used both for amount formatting and for the
        // locale of every ViewHolder's formatters, so it has to be set before any holder is
        // created.
        this.session = SessionData.getInstance(this.context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;

        private final TextView amountTextView;
        private final TextView establishmentTextView;
        private final TextView dateTextView;
        private final TextView hourTextView;
        private final ImageView qrCodeImageView;

        /**
         * Origin patterns parse the stored values and destiny patterns produce the shown text: a
         * date read as yyyyMMdd is written as full weekday name, two-digit day, short month and
         * year.
         */
        private final SimpleDateFormat originDateFormat;
        private final SimpleDateFormat destinyDateFormat;
        private final SimpleDateFormat originHourFormat;
        private final SimpleDateFormat destinyHourFormat;

        public ViewHolder(View v) {
            super(v);

            view = v;

            amountTextView = (TextView) view.findViewById(R.id.amount_textView);
            establishmentTextView = (TextView) view.findViewById(R.id.establishment_textView);
            dateTextView = (TextView) view.findViewById(R.id.date_textView);
            hourTextView = (TextView) view.findViewById(R.id.hour_textView);
            qrCodeImageView = (ImageView) view.findViewById(R.id.qr_code_imageView);

            view.setOnClickListener(this);

            // The Locale comes from the session language, so weekday and month names follow the
            // user's language.
            originDateFormat = new SimpleDateFormat("yyyyMMdd", new Locale(session.getLanguage()));
            destinyDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", new Locale(session.getLanguage()));
            originHourFormat = new SimpleDateFormat("HHmm", new Locale(session.getLanguage()));
            destinyHourFormat = new SimpleDateFormat("HH:mm", new Locale(session.getLanguage()));
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; with none set, taps do nothing.
            if (listener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // data changed without a new layout, and such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    // The position is read at tap time, not at bind time, so it reflects moves
                    // made since the row was bound.
                    listener.onItemClick(position, items.get(position));
                }
            }
        }

        public void update(Refund item) {

            // With a null amount the view is cleared.
            if(item.getAmount() != null) {
                amountTextView.setText(Common_operations.formatAmount(item.getAmount(), session.getLanguage()));
            } else {
                amountTextView.setText("");
            }

            establishmentTextView.setText(item.getEstablishment());

            // Each field is parsed on its own. A missing or unparseable value leaves that field
            // empty.
            dateTextView.setText("");
            hourTextView.setText("");
            try {
                if(item.getDate() != null) {
                    dateTextView.setText(destinyDateFormat.format(originDateFormat.parse(item.getDate())));
                }
            } catch (ParseException e) {
                String date = item.getDate();
            }

            try {
                if(item.getHour() != null) {
                    // For example, an hour of "1430" parsed with HHmm is written as "14:30".
                    hourTextView.setText(destinyHourFormat.format(originHourFormat.parse(item.getHour())));
                }
            } catch (ParseException e) {
                String hour = item.getHour();
            }
        }
    }

    /**
     * Receives the tapped position together with its Refund.
     */
    public interface Listener {
        void onItemClick(int position, Refund refund);
    }
}
