/*
 * Retries the offset calculation once the sticky header has been laid out; it is used when the
 * header still reports zero height. On its first layout callback it unregisters itself and skips
 * all work if the decoration no longer has a header. Otherwise it requests a layout of the
 * header's parent and recomputes the offset from the same item views.
 */
package app.ui.stickyheader;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;

public class HeaderMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StickyHeaderDecoration decorator;
    public final View headerView;
    /**
     * Item views keyed by adapter position, passed unchanged to updateHeaderOffset.
     */
    public final Map itemViews;

    public HeaderMeasureListener(final StickyHeaderDecoration decorator, final View headerView,
                                 final Map itemViews
    ) {
        this.decorator = decorator;
        this.headerView = headerView;
        this.itemViews = itemViews;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistered at once so the retry happens only once per registration.
        headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (decorator.headerView == null) {
            return;
        }

        decorator.getHeaderParent().requestLayout();

        decorator.updateHeaderOffset(itemViews);
    }
}
