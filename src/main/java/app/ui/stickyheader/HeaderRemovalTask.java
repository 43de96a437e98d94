/*
 * Removes the sticky header at a captured position when run, but only while the decoration still
 * has a removal pending, so a header attached or rebound after posting is kept.
 */
package app.ui.stickyheader;

public class HeaderRemovalTask implements Runnable {
    public final StickyHeaderDecoration decorator;
    public final int position;

    public HeaderRemovalTask(final StickyHeaderDecoration decorator, final int position) {
        this.decorator = decorator;
        this.position = position;
    }

    @Override
    public void run() {
        if (decorator.pendingRemoval) {
            decorator.removeHeader(position);
        }
    }
}
