/*
 * Stand-in for brandongogetap stickyheaders' StickyLayoutManager (not served by the registry): a
 * LinearLayoutManager that keeps the header of the section at the top pinned over the list. The
 * pinning is the tree's own app.ui.stickyheader.StickyHeaderDecoration; this class finds the header
 * positions in the handler's data and hands it the laid-out item views after each layout and scroll.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import app.ui.stickyheader.HeaderViewHolderProvider;
import app.ui.stickyheader.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private StickyHeaderDecoration decoration;
    private HeaderViewHolderProvider headerProvider;

    public StickyLayoutManager(Context context, int orientation, boolean reverseLayout,
                               StickyHeaderHandler headerHandler) {
        super(context, orientation, reverseLayout);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        decoration = new StickyHeaderDecoration(view);
        decoration.orientation = getOrientation();
        headerProvider = new HeaderViewHolderProvider.HeaderViewHolderProviderImpl(view);
    }

    /** Adapter positions of the header items, in ascending order. */
    static List<Integer> headerPositions(List<?> items) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i) instanceof StickyHeader) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (decoration != null) {
            decoration.headerPositions = headerPositions(headerHandler.getAdapterData());
            updateHeader();
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (scrolled != 0) {
            updateHeader();
        }
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (scrolled != 0) {
            updateHeader();
        }
        return scrolled;
    }

    private void updateHeader() {
        int first = findFirstVisibleItemPosition();
        if (decoration == null || decoration.headerPositions == null) {
            return;
        }
        Map<Integer, View> itemViews = new TreeMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                itemViews.put(position, child);
            }
        }
        // An empty list has no first item: its last header is taken away.
        decoration.updateHeader(first, itemViews, headerProvider, first == RecyclerView.NO_POSITION);
    }
}
