/*
 * Stand-in for brandongogetap stickyheaders (not served by the registry): marks the items of an
 * adapter's data that are section headers.
 */
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
