/*
 * Base for menu entries that have an id, title, icon and configuration state, with the click
 * action left to subclasses. Two entries are equal when their ids match ignoring case, and
 * hashCode folds case the same way.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.AppConfiguration;

public abstract class MenuItem {
    private String id;
    private String title;
    private int iconResource;
    private AppConfiguration.ConfigStates state;

    /**
     * Entries start ACTIVE unless a state is given.
     */
    public MenuItem(String id, String title, int iconResource) {
        this(id, title, iconResource, AppConfiguration.ConfigStates.ACTIVE);
    }

    public MenuItem(String id, String title, int iconResource, AppConfiguration.ConfigStates state) {
        this.id = id;
        this.title = title;
        this.iconResource = iconResource;
        this.state = state;
    }

    public abstract void onClick();

    /**
     * A null id on this item is compared as an empty string. A null id on the other item gives
     * false, as equalsIgnoreCase returns false for null.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MenuItem)) {
            return false;
        }

        String tempId = this.id == null ? "" : this.id;

        return tempId.equalsIgnoreCase(((MenuItem) obj).getId());
    }

    public int hashCode() {
        int hash = 0;
        String tempId = this.id == null ? "" : this.id;
        for (int i = 0; i < tempId.length(); i++) {
            // Each char is upper- then lower-cased, as equalsIgnoreCase compares them, so ids
            // equal ignoring case hash the same. "Ab" and "aB" both give 31*97+98 = 3105.
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(tempId.charAt(i)));
        }
        return hash;
    }

    public int getIconResource() {
        return this.iconResource;
    }

    public String getId() {
        return this.id;
    }

    public AppConfiguration.ConfigStates getState() {
        return this.state;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Writes the same field as setState.
     */
    public void setEnabled(AppConfiguration.ConfigStates state) {
        this.state = state;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(AppConfiguration.ConfigStates state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
