/*
 * Keeps a copy of a RecyclerView item pinned as a sticky header inside the recycler's parent
 * layout. updateHeader picks the header position for the first visible item from headerPositions,
 * creates or rebinds a holder through the provider, and adds its view to the parent. It then calls
 * updateHeaderOffset, which pushes the header out as the next item scrolls into it. Delayed
 * removal, re-measuring and re-offsetting after layout are done by HeaderRemovalTask,
 * HeaderMeasureListener and HeaderLayoutListener, which read and write this object's public
 * fields. The recycler's parent must be a ViewGroup that accepts the extra child.
 */
package app.ui.stickyheader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;

import app.ui.stickyheader.listener.HeaderCallback;

import java.util.List;
import java.util.Map;

public final class StickyHeaderDecoration {
    public final RecyclerView recyclerView;
    /**
     * True when the recycler has left, right or top padding. Then the header gets matching margins
     * and is not pinned while its own item is still away from the start edge.
     */
    public final boolean hasPadding;
    /**
     * Compared with LinearLayoutManager.VERTICAL; the offset and size code treats any other value
     * as horizontal.
     */
    public int orientation;

    /**
     * Notified with the header view and its position on every attach and detach.
     */
    public HeaderCallback callback;
    /**
     * Set when a delayed removal is posted and cleared whenever a header is attached or rebound,
     * so a stale HeaderRemovalTask does nothing.
     */
    public boolean pendingRemoval;

    // Cabecera visible actualmente
    public View headerView;
    /**
     * The holder whose itemView is headerView; removeHeader clears both together.
     */
    public RecyclerView.ViewHolder headerHolder;

    /**
     * Adapter positions of header items, which must be set before updateHeader and kept in
     * ascending order, because indexOf and the early break there depend on that order.
     */
    public List<Integer> headerPositions;

    // Posición cabecera actual
    public int currentHeaderPosition = -1;

    // Elevación de la cabecera
    public float headerElevation = -1;
    /**
     * Elevation in dp, or -1 for none. The first time a new header view is created it is converted
     * once to pixels in headerElevation; for example, 4 at density 2.5 gives 10.
     */
    public int elevation = -1;

    /**
     * Size along the scroll axis: height when vertical, width otherwise, and 0 when there is no
     * header.
     */
    public static int getHeaderSize(final StickyHeaderDecoration decoration) {
        if (decoration.headerView == null) {
            return 0;
        }

        return decoration.orientation == LinearLayoutManager.VERTICAL
                ? decoration.headerView.getHeight()
                : decoration.headerView.getWidth();
    }

    /**
     * Registers a global layout listener that copies the recycler's visibility onto the floating
     * header, so hiding the list also hides the header. It also computes hasPadding once from the
     * current padding.
     */
    public StickyHeaderDecoration(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int visibility = StickyHeaderDecoration.this.recyclerView.getVisibility();

                if (StickyHeaderDecoration.this.headerView != null) {
                    StickyHeaderDecoration.this.headerView.setVisibility(visibility);
                }
            }
        });

        // Sampled only here; bottom padding is not considered, and later padding changes do not
        // update the flag.
        this.hasPadding = (recyclerView.getPaddingLeft() > 0) || (recyclerView.getPaddingRight() > 0)
                || (recyclerView.getPaddingTop() > 0);
    }

    /**
     * Pushes the header toward the start as the first item after the current header scrolls under
     * it. Example: vertical, header height 100, next item at y 60 gives translation -40; with that
     * item at y 120 nothing overlaps and the translation resets to 0.
     */
    public void updateHeaderOffset(final Map<Integer, View> itemViews) {
        if (headerView == null) {
            return;
        }

        // A zero height means the header is not laid out yet. HeaderMeasureListener recomputes the
        // offset after layout, and a newly created header stays invisible until then.
        if (headerView.getHeight() == 0) {
            final View finalHeaderView = headerView;

            if (finalHeaderView != null) {
                finalHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new HeaderMeasureListener(StickyHeaderDecoration.this, finalHeaderView, itemViews)
                );
            }

            return;
        }

        // Stays true unless an item overlapping the header is found, which triggers the reset
        // below.
        boolean viewBelow = true;
        float offset = -1;

        // Only the first entry in the map's iteration order with a key past the current header is
        // examined, so itemViews must iterate in ascending position order for that entry to be the
        // next item.
        for (Map.Entry<Integer, View> entry : itemViews.entrySet()) {
            if (entry.getKey() <= currentHeaderPosition) {
                continue;
            }

            final View itemView = entry.getValue();

            // True when the item's start edge lies inside the header's extent along the scroll
            // axis.
            final boolean isViewBelow = (orientation == LinearLayoutManager.VERTICAL)
                    ? (itemView.getY() < headerView.getHeight())
                    : (itemView.getX() < headerView.getWidth());

            if (isViewBelow) {
                // Negative by exactly the overlap, so the header's end edge meets the item's start
                // edge.
                offset = (orientation == LinearLayoutManager.VERTICAL)
                        ? -(headerView.getHeight() - itemView.getY())
                        : -(headerView.getWidth() - itemView.getX());

                if (orientation == LinearLayoutManager.VERTICAL) {
                    headerView.setTranslationY(offset);
                } else {
                    headerView.setTranslationX(offset);
                }

                viewBelow = false;
            }

            // Solo se comprueba el primer item posterior a la cabecera actual
            break;
        }

        // Si no hay vista debajo, resetea el offset
        if (viewBelow) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                headerView.setTranslationY(0);
            } else {
                headerView.setTranslationX(0);
            }
        }

        // Shown here rather than at creation, so a new header becomes visible only once it has a
        // measured size and an offset.
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a header. Otherwise it takes the view out of the parent and notifies
     * the callback with the given position while the view is still referenced, then clears view
     * and holder. It leaves currentHeaderPosition and pendingRemoval unchanged.
     */
    public final void removeHeader(final int position) {
        if (headerView != null) {
            getHeaderParent().removeView(headerView);

            if (callback != null) {
                callback.onHeaderDetached(headerView, position);
            }

            headerView = null;
            headerHolder = null;
        }
    }


    /**
     * Chooses the header position to pin for the item at position, then attaches, rebinds or
     * schedules removal, and finally refreshes offset and elevation. With neighbourChanged true
     * the target stays -1, so any current header is scheduled for removal. Example with
     * headerPositions [0, 5, 12]: position 7 gives header 5. Position 12 with its item at y > 0
     * keeps the previous header 5 until item 12 reaches the top.
     */
    public void updateHeader(
            final int position, final Map<Integer, View> itemViews,
            final HeaderViewHolderProvider headerViewHolderProvider,
            final boolean neighbourChanged
    ) {
        int firstVisibleItemPos = -1;

        if (!neighbourChanged) {
            // Obtiene la vista del item en la posición dada
            View firstVisibleItem = itemViews.get(position);

            // True when the item at position is still some distance from the start edge; a missing
            // view gives false.
            boolean startOfParent = (firstVisibleItem != null)
                    ? ((orientation == LinearLayoutManager.VERTICAL) ? (firstVisibleItem.getY() > 0) :
                    (firstVisibleItem.getX() > 0)) : false;

            // indexOf returns -1 when position is not a header, and index 0 has no previous
            // header; both fall through to the search below.
            final int currPosition = startOfParent ? headerPositions.indexOf(position) : -1;

            // Si es el inicio de su padre, necesitamos cabecera de la anterior
            if (currPosition > 0) {
                // Obtiene la cabecera de la posición anterior
                firstVisibleItemPos = headerPositions.get(currPosition - 1);
            } else {
                // Obtiene la cabecera de la posición actual
                for (Integer hPos : headerPositions) {
                    // With ascending order, the last header at or before position wins; -1 remains
                    // if position precedes every header.
                    if (hPos > position) {
                        break;
                    } else {
                        firstVisibleItemPos = hPos;
                    }
                }
            }
        }

        // Null when the chosen header item is not among the supplied views; isViewAtStart then
        // returns false.
        View firstVisibleItem = itemViews.get(firstVisibleItemPos);

        // Work is needed only when the target header changes, apart from the padding case handled
        // in the final branch.
        if (firstVisibleItemPos != currentHeaderPosition) {
            // In a padded list no header is pinned while its own item still sits away from the
            // start edge; without padding any valid target is pinned.
            if (firstVisibleItemPos != -1 && (!hasPadding || !isViewAtStart(firstVisibleItem))) {
                // The cast requires the provider to be a HeaderViewHolderProviderImpl.
                final HeaderViewHolderProvider.HeaderViewHolderProviderImpl provider =
                        (HeaderViewHolderProvider.HeaderViewHolderProviderImpl) headerViewHolderProvider;

                // Recrea el holder de la cabecera si cambia el tipo de vista
                if (provider.viewType != provider.recyclerView.getAdapter().getItemViewType(firstVisibleItemPos)) {
                    provider.viewType = provider.recyclerView.getAdapter().getItemViewType(firstVisibleItemPos);

                    // Created with the recycler's parent as the parent ViewGroup, matching where
                    // the header view is added.
                    provider.holder = provider.recyclerView.getAdapter()
                            .createViewHolder((android.view.ViewGroup) provider.recyclerView.getParent(), provider.viewType);
                }

                final RecyclerView.ViewHolder holder = provider.holder;

                // The holder already showing is reused: the detach is reported with the old
                // position, then the same view is rebound to the new one.
                if (headerHolder == holder) {
                    // Mismo holder: solo se vuelve a bindear la cabecera
                    if (callback != null) {
                        callback.onHeaderDetached(headerView, currentHeaderPosition);
                    }

                    recyclerView.getAdapter().onBindViewHolder(headerHolder, firstVisibleItemPos);

                    headerHolder.itemView.requestLayout();

                    // The rebound content may change size; HeaderLayoutListener records the old
                    // size now and corrects a pushed-out translation after the next layout.
                    final View finalHeaderView = headerView;

                    if (finalHeaderView != null) {
                        finalHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new HeaderLayoutListener(StickyHeaderDecoration.this, finalHeaderView)
                        );
                    }

                    if (callback != null) {
                        callback.onHeaderAttached(headerView, firstVisibleItemPos);
                    }

                    // Cancels any removal posted earlier, since a header is showing again.
                    pendingRemoval = false;
                } else {
                    // Remueve cabecera sticky
                    removeHeader(currentHeaderPosition);

                    // Crea la nueva vista
                    headerHolder = holder;

                    // The new holder is bound before its itemView becomes the header, so the
                    // attach callback sees bound content.
                    recyclerView.getAdapter().onBindViewHolder(headerHolder, firstVisibleItemPos);

                    headerView = headerHolder.itemView;

                    if (callback != null) {
                        callback.onHeaderAttached(headerView, firstVisibleItemPos);
                    }

                    // Inicializa la vista
                    Context context = headerView.getContext();

                    // Converted once only; after headerElevation is set, later changes to
                    // elevation have no effect.
                    if ((elevation != -1) && (headerElevation == -1)) {
                        headerElevation = elevation * context.getResources().getDisplayMetrics().density;
                    }

                    // Kept invisible until updateHeaderOffset has a measured size to place it.
                    headerView.setVisibility(View.INVISIBLE);

                    headerView.setId(R.id.header_view);

                    // After adding, a padded list gets margins that copy the recycler's left and
                    // right padding for vertical lists, or its top padding for horizontal ones;
                    // the layout params must be MarginLayoutParams.
                    getHeaderParent().addView(headerView);

                    if (hasPadding) {
                        ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).setMargins(
                                (orientation == LinearLayoutManager.VERTICAL)
                                        ? recyclerView.getPaddingLeft()
                                        : 0, (orientation == LinearLayoutManager.VERTICAL)
                                        ? 0
                                        : recyclerView.getPaddingTop(), (orientation == LinearLayoutManager.VERTICAL)
                                        ? recyclerView.getPaddingRight()
                                        : 0, 0
                        );
                    }

                    // Cancels any removal posted earlier for the previous header.
                    pendingRemoval = false;
                }

                // Define la posición actual, after the old header was detached with its own position
                currentHeaderPosition = firstVisibleItemPos;
            } else {
                // Remueve la cabecera sticky tras el siguiente frame
                pendingRemoval = true;
                // Removal waits for the parent's message queue. The task keeps the old position
                // and runs only if no header was attached meanwhile, because attaching clears
                // pendingRemoval.
                getHeaderParent().post(new HeaderRemovalTask(this, currentHeaderPosition));
                // Reset at once so the next update treats any target as a new header.
                currentHeaderPosition = -1;
            }
        } else if (hasPadding && isViewAtStart(firstVisibleItem)) {
            // Same target, but in a padded list its item has moved away from the start edge, so
            // the header is removed immediately.
            removeHeader(currentHeaderPosition);
            currentHeaderPosition = -1;
        }

        // Actualiza el offset de la cabecera
        updateHeaderOffset(itemViews);

        // Actualiza la elevación de la cabecera
        recyclerView.post(new Runnable() {
            // Posted so the check sees the translation set in this pass. Elevation is raised only
            // while the header is at rest with translation 0 and dropped to 0 while it is being
            // pushed out. The view tag marks the raised state, so an animation starts only when
            // that state changes.
            @Override
            public void run() {
                // Skipped when no elevation was configured or the header is gone by the time this
                // runs.
                if (headerElevation != -1 && headerView != null) {
                    if ((orientation == LinearLayoutManager.VERTICAL && headerView.getTranslationY() == 0) || (
                            orientation == LinearLayoutManager.HORIZONTAL
                                    && headerView.getTranslationX() == 0
                    )) {
                        if (headerView.getTag() == null) {
                            headerView.setTag(true);

                            headerView.animate().z(headerElevation);
                        }
                    } else {
                        if (headerView.getTag() != null) {

                            headerView.setTag(null);
                            headerView.animate().z(0f);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only for a non-null view whose coordinate along the scroll axis is greater than 0; null
     * gives false.
     */
    public final boolean isViewAtStart(final View view) {
        return view != null && ((orientation == LinearLayoutManager.VERTICAL) ? (view.getY() > 0) : (view.getX() > 0));
    }

    /**
     * The header lives in the recycler's parent; the cast throws if that parent is not a
     * ViewGroup.
     */
    public final ViewGroup getHeaderParent() {
        return (ViewGroup) recyclerView.getParent();
    }
}
