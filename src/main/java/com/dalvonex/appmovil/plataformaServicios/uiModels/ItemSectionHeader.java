package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

/**
 * A section title row in a grouped list (a date over its movements or invoices). As a StickyHeader
 * it stays pinned over the list while its section scrolls.
 */
public class ItemSectionHeader implements StickyHeader {

    private final String title;

    public ItemSectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
