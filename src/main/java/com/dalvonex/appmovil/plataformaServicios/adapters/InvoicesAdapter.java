/*
 * Turns a list of invoices into a flat RecyclerView list, optionally inserting a date header
 * before the first invoice of each date. setContent rebuilds items, dates and the header flag from
 * scratch. Every adapter method reads positions from that one items list, so view types, binding
 * and sticky-header lookups agree. Header rows reformat their date for the session language.
 * Invoice rows show either the invoice type (with headers) or the date (without), plus the
 * absolute saving and the amount; taps on an invoice's icon go to the Listener.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customListeners.SlowClickListener;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Invoice;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ItemSectionHeader;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Invoice list that can mix in date header rows. As a StickyHeaderHandler it exposes that mixed
 * list through getAdapterData.
 */
public class InvoicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

    public interface Listener {
        void onInvoiceClick(Invoice invoice, View anchorView);
    }


    private static final int HEADER_VIEW = R.layout.invoices_list_header_item;
    private static final int ITEM_VIEW = R.layout.invoices_list_item;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_NORMAL_ITEM = 2;

    private final Context context;
    private final Listener listener;
    private final SessionData session;
    /**
     * Also decides what an invoice row's title shows, so it always matches the items list built
     * alongside it.
     */
    private boolean withHeaders;
    /**
     * Dates that already have a header, in first-seen order; only filled when headers are on.
     */
    private List<String> dates;
    private List<Invoice> invoices;
    /**
     * The list bound to the RecyclerView: ItemSectionHeader and Invoice objects mixed when headers
     * are on, only invoices otherwise.
     */
    private List<Object> items;

    public InvoicesAdapter(Context context, Listener listener, List<Invoice> invoices, boolean withHeaders) {
        // Public entry point; the private constructor builds the content immediately.
        this(context, listener, invoices, false, withHeaders);
    }

    private void processInvoices(List<Invoice> invoices) {
        // A header is added only the first time a date is seen, so grouping holds only when equal
        // dates are adjacent. Dates A, A, B give [header A, inv1, inv2, header B, inv3]. Dates A,
        // B, A give [header A, inv1, header B, inv2, inv3], which leaves the last invoice under
        // header B.
        for (Invoice invoice : invoices) {
            if (!dates.contains(invoice.getDate())) {
                dates.add(invoice.getDate());
                items.add(new ItemSectionHeader(invoice.getDate()));
            }
            items.add(invoice);
        }
    }

    private void setContent(List<Invoice> invoices, boolean withHeaders) {
        this.invoices = invoices;
        // Fresh lists on every call, so nothing from a previous call survives; null or empty
        // invoices leave items empty.
        items = new ArrayList<>();
        this.withHeaders = withHeaders;
        dates = new ArrayList<>();
        if (invoices != null && !invoices.isEmpty()) {
            if (withHeaders) {
                processInvoices(invoices);
            } else {
                items.addAll(invoices);
            }
        }
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets type -1. onCreateViewHolder treats it as an invoice row in its default
        // branch, and ItemViewHolder.update then binds an empty Invoice.
        Object item = items.get(position);
        if (item != null) {
            if (item instanceof ItemSectionHeader) {
                return ITEM_TYPE_HEADER;
            } else {
                return ITEM_TYPE_NORMAL_ITEM;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Relies on onCreateViewHolder having created HeaderViewHolder for headers and
        // ItemViewHolder for everything else; the casts hold only while both tests use
        // ItemSectionHeader the same way.
        if (item instanceof ItemSectionHeader) {
            ((InvoicesAdapter.HeaderViewHolder) holder).update((ItemSectionHeader) item);
        } else {
            ((InvoicesAdapter.ItemViewHolder) holder).update((Invoice) item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_TYPE_HEADER: {
                View view = LayoutInflater.from(context).inflate(HEADER_VIEW, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }
            default: {
                View view = LayoutInflater.from(context).inflate(ITEM_VIEW, parent, false);
                // Invoice rows get a white background set in code; header rows keep their layout's
                // background.
                if (context != null) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                viewHolder = new ItemViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    public void setContentAndNotifyChanges(List<Invoice> invoices, boolean withHeaders) {
        setContent(invoices, withHeaders);
        // A full refresh is used because the number and positions of header rows can change with
        // the new content.
        notifyDataSetChanged();
    }

    private InvoicesAdapter(Context context, Listener listener, List<Invoice> invoices, boolean withCharges, boolean withHeaders) {
        this.context = context;
        this.listener = listener;
        session = SessionData.getInstance(context);
        // Builds items during construction, so getItemCount is valid as soon as the adapter is
        // attached.
        setContentAndNotifyChanges(invoices, withHeaders);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;

        private HeaderViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.title_textView);
        }

        public void update(ItemSectionHeader header) {
            if (titleTextView != null) {
                // The header title is the raw invoice date string added by processInvoices.
                String date = header.getTitle();
                // Parses with the input format and reformats with the output format for the
                // session language; any failure is swallowed and the raw string is shown instead.
                try {
                    DateFormat outDateFormat = Invoice.getOutDateFormat(session.getLanguage());
                    DateFormat inDateFormat = Invoice.getDateFormat(session.getLanguage());
                    date = outDateFormat.format(inDateFormat.parse(date));
                } catch (Exception e) {
                }

                if (date != null && !date.isEmpty()) {
                    // The text is upper-cased and every period removed, so "ab.c." is shown as
                    // "ABC".
                    titleTextView.setText(date.toUpperCase().replace(".", ""));
                    titleTextView.setVisibility(View.VISIBLE);
                } else {
                    // A null or empty date hides the title with GONE.
                    titleTextView.setVisibility(View.GONE);
                }
            }
        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconImageView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView mainValueTitle;

        public ItemViewHolder(@NonNull View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.title_textView);
            subtitleTextView = (TextView) view.findViewById(R.id.subtitle_textView);
            mainValueTitle = (TextView) view.findViewById(R.id.main_value_textView);

            iconImageView = (ImageView) view.findViewById(R.id.icon_imageView);
            if (iconImageView != null) {
                iconImageView.setOnClickListener(new SlowClickListener() {
                    @Override
                    public void onSlowClick(View view) {
                        // Click timing is handled by SlowClickListener. The tapped icon is passed
                        // as the anchor view, and the position must still be valid before items is
                        // read and cast to Invoice.
                        if (listener != null && ItemViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            listener.onInvoiceClick((Invoice) items.get(ItemViewHolder.this.getAdapterPosition()), view);
                        }
                    }
                });
            }
        }

        public void update(Invoice invoice) {
            // A null entry is bound as a default Invoice, so the calls below have an object to
            // read.
            if (invoice == null) {
                invoice = new Invoice();
            }

            String date = "";
            // With headers the date is already in the section header, so the title shows the
            // invoice type instead: "2" gives the personal label, and any other value, null
            // included, gives the professional label.
            if (withHeaders && context != null) {
                date = context.getString("2".equals(invoice.getInvoiceType()) ? R.string.personal : R.string.professional);
            } else {
                // Only ParseException is caught; on it the title stays "".
                try {
                    DateFormat outDateFormat = Invoice.getOutDateFormat(session.getLanguage());
                    DateFormat inDateFormat = Invoice.getDateFormat(session.getLanguage());
                    date = outDateFormat.format(inDateFormat.parse(invoice.getDate()));
                } catch (ParseException expt) {

                }
            }
            ViewUtils.setTextViewText(titleTextView, date);
            // A zero saving passes null to the subtitle; a non-zero one is shown as its absolute
            // value.
            if (invoice.getSaving() != 0) {
                ViewUtils.setTextViewText(subtitleTextView, Common_operations.formatAmount(Math.abs(invoice.getSaving()), session.getLanguage()));
            } else {
                ViewUtils.setTextViewText(subtitleTextView, null);
            }
            ViewUtils.setTextViewText(mainValueTitle, Common_operations.formatAmount(invoice.getAmount(), session.getLanguage()));
        }

    }

}
