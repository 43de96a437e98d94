package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

/**
 * One row of the parking type filter: the text shown and the tag that setFilterbyTypeActive reads.
 */
public class PKListItem {

    private final String name;
    private final int tag;

    public PKListItem(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public int getTag() {
        return tag;
    }
}
