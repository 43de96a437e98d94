/*
 * Caches one header view holder for a recycler view together with the view type it was created
 * for. A view type of -1 means no holder has been created yet, so the first lookup always creates
 * one.
 */
package app.ui.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderViewHolderProvider
{
    final class HeaderViewHolderProviderImpl implements HeaderViewHolderProvider
    {


        public final RecyclerView recyclerView;
        public int viewType;
        public RecyclerView.ViewHolder holder;


    public HeaderViewHolderProviderImpl(final RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;

        this.viewType = -1;
    }


    }


}
