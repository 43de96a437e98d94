/*
 * Runs once after the next layout of a sticky header whose content was just rebound, keeping its
 * pushed-out offset consistent if its size changed. The size is captured at construction, before
 * that layout. In the callback the listener unregisters itself and measures again. If the header
 * is currently shifted toward the start, it moves the translation by the difference between old
 * and new size.
 */
package app.ui.stickyheader;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;

public class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StickyHeaderDecoration decorator;
    public final View headerView;
    public int headerSize;

    public HeaderLayoutListener(final StickyHeaderDecoration decorator, final View headerView) {
        this.decorator = decorator;
        this.headerView = headerView;
        // Taken before the rebound header is laid out, so it holds the old height (vertical) or
        // width (horizontal).
        this.headerSize = StickyHeaderDecoration.getHeaderSize(decorator);
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the work runs only once, although global layout callbacks fire on every
        // layout pass.
        headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The header may have been removed between registration and this callback; then there is
        // nothing to adjust.
        if (decorator.headerView == null) {
            return;
        }

        final int newHeaderSize = StickyHeaderDecoration.getHeaderSize(decorator);

        // Only a header already pushed toward the start has a negative translation; a header at
        // rest keeps its zero translation.
        final boolean isViewOffset = (decorator.headerView != null)
                ? ((decorator.orientation == LinearLayoutManager.VERTICAL)
                ? decorator.headerView.getTranslationY() < 0
                : decorator.headerView.getTranslationX() < 0) : false;

        if (isViewOffset && (headerSize != newHeaderSize)) {
            // Example: a vertical header that was 80 px and is now 120 px, translated by -30,
            // gives dif -40, so the translation becomes -70.
            final int dif = headerSize - newHeaderSize;

            if (decorator.headerView != null) {
                if (decorator.orientation == LinearLayoutManager.VERTICAL) {
                    decorator.headerView.setTranslationY(
                            decorator.headerView.getTranslationY() + dif
                    );
                } else {
                    decorator.headerView.setTranslationX(
                            decorator.headerView.getTranslationX() + dif
                    );
                }
            }
        }
    }
}
