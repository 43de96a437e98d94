/*
 * Shows calendar days stored as yyyyMMdd strings, each row split into day of month, month name in
 * the session language and year. In editable mode a tap toggles that day in selectedDays, repaints
 * the row and reports the new selection count through Interface. In read-only mode rows ignore
 * taps and the tick is hidden. updateDays clears the selection, and so does switching editing off,
 * so it only holds days picked from the current list while editing.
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
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RulesDaysAdapter extends RecyclerView.Adapter<RulesDaysAdapter.ViewHolder> {

    private static final int DEFAULT_VIEW = R.layout.rule_days_recyclerview_item;

    private final Context context;

    private final Interface mInterface;
    private final int viewId;

    private final CachedData cache;
    private List<String> days;
    private boolean editable;
    /**
     * Holds the day strings themselves, not positions. It is final and cleared in place, and
     * getSelectedDays returns this same list, so a caller's reference keeps seeing later taps.
     */
    private final List<String> selectedDays;
    private final SessionData session;

    public RulesDaysAdapter(Context context, Interface mInterface) {
        this(context, mInterface, new ArrayList<>());
    }

    /**
     * Selected rows get the adicional2 background with the tick tinted textoPrincipal; unselected
     * rows get white with the tick tinted adicional2. mutate gives this drawable its own state, so
     * the tint does not spread to other images loaded from the same resource.
     */
    private void updateSelectedItemView(ViewHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.adicional2));
            holder.tickImageView.getDrawable().mutate().setTint(context.getResources().getColor(R.color.textoPrincipal));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tickImageView.getDrawable().mutate().setTint(context.getResources().getColor(R.color.adicional2));
        }
    }

    public List<String> getDays() {
        return days;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public List<String> getSelectedDays() {
        return selectedDays;
    }

    /**
     * Turning editing off also empties the selection; the full rebind then hides ticks and removes
     * tap handlers.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;

        if (!editable) {
            selectedDays.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * A new list invalidates the old selection, so it is cleared before rebinding.
     */
    public void updateDays(List<String> days) {
        this.days = days;
        selectedDays.clear();

        notifyDataSetChanged();
    }

    private RulesDaysAdapter(Context context, Interface mInterface, List<String> days) {
        this(context, mInterface, R.layout.rule_days_recyclerview_item, days);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cargamos la información a cada elemento
        final String day = days.get(position);
        // Each day string must be eight digits in yyyyMMdd form to parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        try {
            Calendar calendar = Calendar.getInstance();
            Date date = dateFormat.parse(day);

            calendar.setTime(date);
            // DAY_OF_MONTH is a plain int, so day 05 shows as "5".
            holder.dayTextView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

            String montString = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(session.getLanguage()));
            // Some locales return lower-case month names, so the first letter is upper-cased for
            // display.
            holder.monthTextView.setText(montString.substring(0, 1).toUpperCase() + montString.substring(1));
            holder.yearTextView.setText(String.valueOf(calendar.get(Calendar.YEAR)));

            // *** Acción del Item: marcar o desmarcar el día
            if (editable) {
                holder.tickImageView.setVisibility(View.VISIBLE);

                // The handler keeps this day and holder; a tap adds the day if absent or removes
                // it if present, repainting the row to match.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectedDays.contains(day)) {
                            selectedDays.add(day);
                            updateSelectedItemView(holder, true);
                        } else {
                            selectedDays.remove(day);
                            updateSelectedItemView(holder, false);
                        }

                        // Called after every toggle with the new total, so the host can react to
                        // each change.
                        mInterface.getSelectedCount(selectedDays.size());
                    }
                });
            } else {
                // Recycled holders may carry a handler from editable mode, so it is removed here.
                holder.tickImageView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }

            // Repainted on every bind so a recycled row shows this day's selection state, not the
            // previous day's.
            updateSelectedItemView(holder, selectedDays.contains(day));
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }


    private RulesDaysAdapter(Context context, Interface mInterface, int viewId, List<String> days) {
        this.context = context;
        this.mInterface = mInterface;
        this.viewId = viewId;
        this.days = days;
        // New adapters start read-only with nothing selected.
        this.selectedDays = new ArrayList<>();
        this.editable = false;

        this.cache = CachedData.getInstance(this.context);
        // Supplies the language used for month names.
        this.session = SessionData.getInstance(this.context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dayTextView;
        public TextView monthTextView;
        public TextView yearTextView;
        public ImageView tickImageView;

        public ViewHolder(View v) {
            super(v);
            this.dayTextView = v.findViewById(R.id.rule_days_item_day_textView);
            this.monthTextView = v.findViewById(R.id.rule_days_item_month_textView);
            this.yearTextView = v.findViewById(R.id.rule_days_item_year_textView);
            this.tickImageView = v.findViewById(R.id.rule_days_item_tick_imageview);
        }
    }

    public interface Interface {
        void getSelectedCount(int selectedCount);
    }
}
