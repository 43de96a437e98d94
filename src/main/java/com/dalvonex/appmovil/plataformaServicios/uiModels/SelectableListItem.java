/*
 * A list-row model that pairs the linkable list item it extends with an arbitrary model object and
 * an optional tag. Both are kept as plain Object, so callers cast them back. The constructors map
 * onto the parent's three constructor shapes and pass null for the target extras where they take
 * none.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

public class SelectableListItem extends LinkableExtendedListItem {

    private Object model;
    private Object tag;

    /**
     * Calls the parent's no-argument constructor, so title, subtitle and the link fields keep
     * whatever that constructor leaves.
     */
    public SelectableListItem(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }

    public Object getTag() {
        return tag;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public void settag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "SelectableListItem{" +
               "model=" + model +
               ", title='" + title + '\'' +
               ", subtitle='" + subtitle + '\'' +
               ", imageId=" + imageId +
               ", imageTint=" + imageTint +
               ", showImage=" + showImage +
               ", target=" + target +
               ", targetExtras=" + targetExtras +
               '}';
    }

    /**
     * The null resolves to the overload whose third parameter is the targetExtras String, since an
     * int parameter cannot take null.
     */
    public SelectableListItem(String title, String subtitle, Class target, Object model) {
        this(title,subtitle,null,target,model);
    }

    /**
     * Resolves to the overload with targetExtras before imageId; the boolean overload cannot match
     * because null cannot be passed as its int imageId.
     */
    public SelectableListItem(String title, String subtitle, int imageId, Class target, Object model) {
        this(title,subtitle,null,imageId,target,model);
    }

    public SelectableListItem(String title, String subtitle, String targetExtras, Class target, Object model) {
        super(title, subtitle, target, targetExtras);
        this.model = model;
    }
    public SelectableListItem(String title, String subtitle, String targetExtras, int imageId, Class target, Object model) {
        super(title, subtitle, imageId, target, targetExtras);
        this.model = model;
    }

    public SelectableListItem(String title, String subtitle, int imageId, boolean showImage, Class target, Object model) {
        super(title, subtitle, imageId, showImage, target, null);
        this.model = model;
    }
}
