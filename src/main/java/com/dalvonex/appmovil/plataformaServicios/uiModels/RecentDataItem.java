/*
 * An abstract model for one recent-activity row that holds a title, a date, an amount, an icon
 * resource and two display flags; subclasses supply the click behaviour through onClick. The only
 * public constructor passes through the two private ones, so every instance starts with
 * inverseDesign and isLoading false, and the setters change them later.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

public abstract class RecentDataItem {
    private String title;
    /**
     * Date and amount are kept as ready-made strings; this class does no formatting or parsing of
     * either.
     */
    private String date;
    private String amount;
    private int iconResource;
    private boolean inverseDesign;
    private boolean isLoading;

    public RecentDataItem(String title, String date, String amount, int iconResource) {
        this(title, date, amount, iconResource, false);
        isLoading = false;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInverseDesign() {
        return inverseDesign;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setInverseDesign(boolean inverseDesign) {
        this.inverseDesign = inverseDesign;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Each concrete subclass decides what a tap on the row does.
     */
    public abstract void onClick();

    /**
     * Private, so callers cannot choose the initial flags; these constructors only serve the
     * public one.
     */
    private RecentDataItem(String title, String date, String amount, int iconResource, boolean inverseDesign) {
        this(title, date, amount, iconResource, inverseDesign, false);
    }

    private RecentDataItem(String title, String date, String amount, int iconResource, boolean inverseDesign, boolean isLoading) {
        this.title = title;
        this.date = date;
        this.amount = amount;
        this.iconResource = iconResource;
        this.inverseDesign = inverseDesign;
        this.isLoading = isLoading;
    }
}
