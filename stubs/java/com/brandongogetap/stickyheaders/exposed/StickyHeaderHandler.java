/*
 * Stand-in for brandongogetap stickyheaders: the adapter hands its items to the layout manager,
 * which pins the StickyHeader items.
 */
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {

    List<?> getAdapterData();
}
