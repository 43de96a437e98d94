/*
 * Turns a flat list of movements into RecyclerView rows: each date string seen for the first time
 * adds a section header, and a loading footer can be appended. Users can multi-select movements.
 * The mixed `items` list drives view types, binding and the sticky-header library, while
 * `movements` holds only the raw entries and `dates` records which headers already exist.
 * Selection is kept in three lists: all selected movements, the non-movable ones, and their row
 * positions, which are used to refresh rows on clear. Plain taps open a movement through the
 * Listener; once a selection exists, or the icon is tapped, taps toggle selection and notify the
 * Listener.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Movement;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ItemSectionHeader;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LoadingFooter;
import com.dalvonex.appmovil.plataformaServicios.utils.ServicesMapper;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.FlipAnimation;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MovementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    /**
     * Layout resources inflated for the three row kinds; each is paired with one of the view type
     * codes below in onCreateViewHolder.
     */
    private static final int HEADER_VIEW = R.layout.movements_list_header_item;
    private static final int MOVIMIENTO_VIEW = R.layout.movements_list_item;
    private static final int LOADING_ITEMS_FOOTER_VIEW = R.layout.loading_items_footer_view;

    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_LOADING_FOOTER = 2;
    private static final int ITEM_TYPE_MOVIMIENTO = 3;

    private final Context context;
    private final Listener listener;

    /**
     * Single footer instance, created only when a context is given; while it is null,
     * showLoadingItemsView does nothing. Because it is one object, contains and indexOf can find
     * it inside items.
     */
    private LoadingFooter loadingView;

    private List<Movement> movements;
    /**
     * Display list mixing ItemSectionHeader, Movement and LoadingFooter objects in on-screen
     * order; positions used everywhere in this adapter index into it.
     */
    private List<Object> items;
    /**
     * Date strings that already have a header. A movement whose date is listed here is appended at
     * the end of items without a new header, so it only sits under its own header when movements
     * arrive grouped by date.
     */
    private List<String> dates;
    private List<Movement> selectedMovements;
    private List<Movement> selectedMovementsFixed;
    /**
     * Adapter positions of the selected rows, kept so clearSelectedMovements can refresh just
     * those rows.
     */
    private List<Integer> selectedMovementsPositions;

    private final SessionData session;
    /**
     * Parses header strings written as yyyy-MM-dd; formatDestination renders them as weekday, day,
     * short month and year, both in the session language.
     */
    private final SimpleDateFormat formatOrigin;
    private final SimpleDateFormat formatDestination;

    public MovementsAdapter(Context context, Listener listener, List<Movement> movements) {
        this(context, listener, movements, false);
    }

    /**
     * The public constructor passes selectableMode false, so no footer is appended at first.
     * Formatters and session are set up before setContentAndNotifyChanges because header binding
     * uses them.
     */
    private MovementsAdapter(Context context, Listener listener, List<Movement> movements, boolean selectableMode) {
        this.context = context;
        this.listener = listener;

        session = SessionData.getInstance(context);
        formatOrigin = new SimpleDateFormat("yyyy-MM-dd", new Locale(session.getLanguage()));
        formatDestination = new SimpleDateFormat("EEEE, dd MMM yyyy", new Locale(session.getLanguage()));

        if (context != null) {
            loadingView = new LoadingFooter(context.getString(R.string.loading_more_movimientos_text));
        }

        setContentAndNotifyChanges(movements, selectableMode);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // Returns -1 only for a null entry; onCreateViewHolder's default branch then still
        // inflates a movement row.
        if (item != null) {
            return (item instanceof ItemSectionHeader) ? ITEM_TYPE_HEADER : (item instanceof LoadingFooter ? ITEM_TYPE_LOADING_FOOTER : ITEM_TYPE_MOVIMIENTO);
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // The default branch covers both ITEM_TYPE_MOVIMIENTO and the -1 code.
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(HEADER_VIEW, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case ITEM_TYPE_LOADING_FOOTER:
                view = LayoutInflater.from(context).inflate(LOADING_ITEMS_FOOTER_VIEW, parent, false);
                holder = new FooterLoadingViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(context).inflate(MOVIMIENTO_VIEW, parent, false);
                holder = new MovementViewHolder(view);
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // Dispatch uses the item's runtime class, matching getItemViewType, so each cast meets the
        // holder type created for that position.
        if (item instanceof ItemSectionHeader) {
            ((HeaderViewHolder)holder).update((ItemSectionHeader) item);
        } else if (item instanceof LoadingFooter) {
            ((FooterLoadingViewHolder)holder).update((LoadingFooter) item);
        } else {
            ((MovementViewHolder) holder).update((Movement)item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }

    /**
     * Appends a page. The size taken first lets the insert range cover every header and movement
     * added. Example: items holds 10 entries and a page of 3 movements brings one new date, so 4
     * entries are added and the call is notifyItemRangeInserted(10, 4).
     */
    public void addMovements(List<Movement> movements) {
        int itemsCount = items.size();

        // Extends, in place, the list given at construction or in the last setContent call.
        this.movements.addAll(movements);
        processMovements(movements);

        notifyItemRangeInserted(itemsCount, items.size() - itemsCount);
    }

    /**
     * Replaces all content and clears any selection, then redraws every row.
     */
    public void setContentAndNotifyChanges(List<Movement> movements, boolean selectableMode) {
        setContent(movements, selectableMode);
        notifyDataSetChanged();
    }

    public int getMovementsCount() {
        return this.movements.size();
    }

    /**
     * The footer is added at the end only when absent and removed only when present, so repeated
     * calls with the same flag change nothing.
     */
    public void showLoadingItemsView(boolean show) {
        if (loadingView != null) {
            if (show && !items.contains(loadingView)) {
                items.add(loadingView);
                notifyItemInserted(items.size() - 1);
            } else if (!show && items.contains(loadingView)) {
                // The footer's index is taken before removal, since pages may follow it.
                int position = items.indexOf(loadingView);
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Keeps a reference to the given list and resets selection, items and dates. A null or empty
     * list leaves items empty, apart from the footer in selectable mode.
     */
    private void setContent(List<Movement> movements, boolean selectableMode) {
        this.movements = movements;

        selectedMovements = new ArrayList<>();
        selectedMovementsFixed = new ArrayList<>();
        selectedMovementsPositions = new ArrayList<>();
        items = new ArrayList<>();
        dates = new ArrayList<>();

        if (movements != null && !movements.isEmpty()) {
            processMovements(movements);
        }

        // In selectable mode the footer goes after all the movements.
        if (selectableMode) {
            items.add(loadingView);
        }
    }

    /**
     * Example: movements dated A, A, B give items [header A, m1, m2, header B, m3], with dates
     * becoming [A, B].
     */
    private void processMovements(List<Movement> movements) {
        for (Movement movement : movements) {
            if (!dates.contains(movement.getDate())) {
                dates.add(movement.getDate());
                items.add(new ItemSectionHeader(movement.getDate()));
            }

            items.add(movement);
        }
    }

    public List<Movement> getSelectedMovements() {
        return selectedMovements;
    }

    public List<Movement> getSelectedMovementsFixed() {
        return selectedMovementsFixed;
    }

    /**
     * Rebuilds the selection from scratch. Each movement found in items is added with its index
     * and its row is refreshed; movements not present in items are skipped.
     */
    public void selectAllMovements() {
        selectedMovements.clear();
        selectedMovementsFixed.clear();
        selectedMovementsPositions.clear();

        for (Movement movement : movements) {
            int position = items.indexOf(movement);

            if (position > -1) {
                addToSelectedMovements(movement, position);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Rows are refreshed using the recorded positions, and those positions are cleared only
     * afterwards because the loop reads them.
     */
    public void clearSelectedMovements() {
        selectedMovements.clear();
        selectedMovementsFixed.clear();

        for (Integer position : selectedMovementsPositions) {
            notifyItemChanged(position);
        }

        selectedMovementsPositions.clear();
    }

    /**
     * A movement that is not movable is also tracked in selectedMovementsFixed, so that list is
     * always a subset of selectedMovements.
     */
    private void addToSelectedMovements(Movement movement, int position) {
        selectedMovements.add(movement);

        if (!movement.isMovable()) {
            selectedMovementsFixed.add(movement);
        }

        selectedMovementsPositions.add(position);
    }

    private void removeFromSelectedMovements(Movement movement, int position) {
        selectedMovements.remove(movement);

        if (!movement.isMovable()) {
            selectedMovementsFixed.remove(movement);
        }

        // The cast makes List.remove take an Object and drop this position value, rather than
        // removing whatever sits at index `position`.
        selectedMovementsPositions.remove((Integer) position);
    }

    /**
     * Both the whole row and the icon route clicks to onClick, which tells them apart by the
     * clicked view.
     */
    public class MovementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View backgroundView;
        private final TextView titleTextView;
        private final TextView subtitleTextView;
        private final TextView mainValueTitle;
        private final TextView secondaryValueTitle;
        private final ViewGroup iconsContainer;
        private final ImageView iconsContainerBackground;
        private final ImageView iconImageView;
        private final ImageView checkImageView;

        public MovementViewHolder(View view) {
            super(view);

            backgroundView = view.findViewById(R.id.background_view);
            titleTextView = view.findViewById(R.id.title_textView);
            subtitleTextView = view.findViewById(R.id.subtitle_textView);
            mainValueTitle = view.findViewById(R.id.main_value_textView);
            secondaryValueTitle = view.findViewById(R.id.secondary_value_textView);
            iconsContainer = view.findViewById(R.id.icons_container);
            iconsContainerBackground = view.findViewById(R.id.icons_container_background_imageView);
            iconImageView = view.findViewById(R.id.icon_imageView);
            checkImageView = view.findViewById(R.id.check_imageView);

            itemView.setOnClickListener(this);
            iconImageView.setOnClickListener(this);
        }

        /**
         * A null movement is replaced by an empty Movement so the getters below can run. The icon
         * is chosen from the service type and professional flag, and non-professional movements
         * get a grey tint.
         */
        public void update(Movement movement) {
            if (movement == null) {
                movement = new Movement();
            }

            if (iconImageView != null) {
                iconImageView.setImageResource(ServicesMapper.getIconResource(movement.getServiceType(), movement.getProfessional()));

                if (context != null) {
                    if (!movement.getProfessional()){
                        iconImageView.setColorFilter(context.getResources().getColor(R.color.medium_grey), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        iconImageView.setColorFilter(null);
                    }
                }
            }

            // The title falls back to the details text when the title is null or empty.
            if (movement.getTitle() != null && !movement.getTitle().isEmpty()) {
                ViewUtils.setTextViewText(titleTextView, movement.getTitle());
            } else {
                ViewUtils.setTextViewText(titleTextView, movement.getDetails());
            }

            // The subtitle shows the details when present, otherwise a label derived from the
            // service type.
            if (movement.getDetails() != null && !movement.getDetails().isEmpty()) {
                if (movement.getTitle() != null && !movement.getTitle().isEmpty()) {
                    ViewUtils.setTextViewText(subtitleTextView, movement.getDetails());
                } else {
                    ViewUtils.setTextViewText(subtitleTextView, movement.getDetails());
                }
            } else {
                ViewUtils.setTextViewText(subtitleTextView, ServicesMapper.getTypeLabel(context, movement.getServiceType()));
            }

            // The tint is reset first because holders are recycled; only rows showing a saving
            // with no amount get the mostaza tint again below.
            iconsContainerBackground.setColorFilter(null);

            // Main value: the amount total when an amount exists; otherwise the saving total with
            // its sign flipped (a saving of 12.5 shows as -12.5); otherwise cleared.
            if(movement.getAmount() != null){
                ViewUtils.setTextViewText(mainValueTitle, Common_operations.formatAmount(movement.getAmount().getTotalAmount(), session.getLanguage()));
            }else if(movement.getSaving() != null && movement.getSaving().getAmount()!= null){
                ViewUtils.setTextViewText(mainValueTitle, Common_operations.formatAmount(-movement.getSaving().getAmount().getTotalAmount().doubleValue(), session.getLanguage()));
                iconsContainerBackground.setColorFilter(context.getResources().getColor(R.color.mostaza));
            }else{
                ViewUtils.setTextViewText(mainValueTitle,null);
            }

            // The secondary value appears only when both an amount and a non-zero saving exist,
            // and it shows the absolute saving, so -3.0 and 3.0 both display as 3.0.
            if(movement.getAmount() != null && movement.getSaving() != null && movement.getSaving().getAmount() != null && movement.getSaving().getAmount().getTotalAmount().doubleValue() != 0.0){
                ViewUtils.setTextViewText(secondaryValueTitle, Common_operations.formatAmount(Math.abs(movement.getSaving().getAmount().getTotalAmount().doubleValue()), session.getLanguage()));
            }else{
                ViewUtils.setTextViewText(secondaryValueTitle, null);
            }

            // Selection is looked up on every bind so that recycled rows match the current state:
            // selected rows show the check and a tinted background instead of the icon.
            boolean selected = selectedMovements.contains(movement);

            iconImageView.setVisibility(!selected ? View.VISIBLE : View.GONE);
            checkImageView.setVisibility(selected ? View.VISIBLE : View.GONE);

            if (context != null) {
                backgroundView.setBackgroundColor(context.getResources().getColor(selected ? R.color.translucent_light_60p : R.color.white));
            }
        }

        @Override
        public void onClick(View v) {
            // Skips clicks that arrive while the row has no adapter position, such as during
            // removal, so items.get is never called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // While a selection is active, any click toggles selection instead of opening the movement
            if (v != iconImageView && selectedMovements.isEmpty()) {
                if (listener != null) {
                    listener.onMovementClick((Movement) items.get(getAdapterPosition()));
                }
            } else {
                updateMovementStatus();
            }
        }

        /**
         * Toggles this row's selection. Deselecting plays the flip animation in reverse and
         * restores a white background; selecting tints the background and records the current
         * adapter position.
         */
        private void updateMovementStatus() {
            Movement movement = (Movement) items.get(getAdapterPosition());

            FlipAnimation flipAnimation = new FlipAnimation(iconImageView, checkImageView);

            if (selectedMovements.contains(movement)) {
                removeFromSelectedMovements(movement, getAdapterPosition());
                flipAnimation.reverse();

                if (context != null) {
                    backgroundView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                if (context != null) {
                    backgroundView.setBackgroundColor(context.getResources().getColor(R.color.translucent_light_60p));
                }

                addToSelectedMovements(movement, getAdapterPosition());
            }

            // The animation runs on the container holding both images, so icon and check swap
            // visually.
            iconsContainer.startAnimation(flipAnimation);
            listener.notifySelectedMovementsChange();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        private HeaderViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_textView);
        }

        /**
         * Parses the raw header as yyyy-MM-dd and reformats it. When that date is today, the
         * weekday text before the first comma is replaced by the localized "today" string, keeping
         * the ", dd MMM yyyy" tail.
         */
        public void update(ItemSectionHeader header) {
            if (titleTextView != null) {
                String title = header.getTitle();

                // If parsing or formatting throws, title keeps the raw header string.
                try {
                    Date date = formatOrigin.parse(title);
                    title = formatDestination.format(date);

                    if (date != null && DateUtils.isToday(date.getTime())) {
                        String todayString = context.getString(R.string.today);
                        title = todayString + title.substring(title.indexOf(","), title.length());
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                if (title != null && !title.isEmpty()) {
                    // Shown uppercased with periods stripped; a null or empty title hides the
                    // view.
                    titleTextView.setText(title.toUpperCase().replace(".", ""));
                    titleTextView.setVisibility(View.VISIBLE);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    public class FooterLoadingViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;

        private FooterLoadingViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_textView);
        }

        /**
         * Shows the footer's message, or hides the text when the message is null or empty.
         */
        public void update(LoadingFooter item) {
            if (titleTextView != null) {
                if (item.getMessage() != null && !item.getMessage().isEmpty()) {
                    titleTextView.setText(item.getMessage());
                    titleTextView.setVisibility(View.VISIBLE);
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * notifySelectedMovementsChange fires after every selection toggle; onMovementClick fires for
     * taps on a row outside the icon while nothing is selected.
     */
    public interface Listener {
        void notifySelectedMovementsChange();
        void onMovementClick(Movement movement);
    }
}
