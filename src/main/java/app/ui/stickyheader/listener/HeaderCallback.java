package app.ui.stickyheader.listener;

import android.view.View;

/**
 * Told when StickyHeaderDecoration pins a header over the list or takes it away.
 */
public interface HeaderCallback {

    void onHeaderAttached(View headerView, int adapterPosition);

    void onHeaderDetached(View headerView, int adapterPosition);
}
