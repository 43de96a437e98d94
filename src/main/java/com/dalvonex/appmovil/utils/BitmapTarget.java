package com.dalvonex.appmovil.utils;

import com.squareup.picasso.Target;

/**
 * A Picasso target that remembers the image path it loads, so its callbacks know which icon
 * arrived.
 */
public abstract class BitmapTarget implements Target {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
