/*
 * Adds a description text to a linkable list item; everything else comes from the parent class.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

public class LinkableExtendedListItem extends LinkableListItem {
    private String description;

    /**
     * Leaves every field at its default, description included, until the setters are called.
     */
    public LinkableExtendedListItem() {}

    public LinkableExtendedListItem(String title, String subtitle, Class target, String description) {
        super(title, subtitle, target);

        this.description = description;
    }

    /**
     * The image is shown by default here, as the parent's four-argument constructor passes true.
     */
    public LinkableExtendedListItem(String title, String subtitle, int imageId, Class target, String description) {
        super(title, subtitle, imageId, target);

        this.description = description;
    }

    public LinkableExtendedListItem(String title, String subtitle, int imageId, boolean showImage, Class target, String description) {
        super(title, subtitle, imageId, showImage, target);

        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints title, subtitle, description, image id, showImage and target. Unlike the parent's
     * version it leaves out imageUrl, imageTint and targetExtras.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("LinkableExtendedListItem{title='");
        stringBuilder.append(this.title);
        stringBuilder.append('\'');
        stringBuilder.append(", subtitle='");
        stringBuilder.append(this.subtitle);
        stringBuilder.append('\'');
        stringBuilder.append(", description='");
        stringBuilder.append(this.description);
        stringBuilder.append('\'');
        stringBuilder.append(", imageId=");
        stringBuilder.append(this.imageId);
        stringBuilder.append(", showImage=");
        stringBuilder.append(this.showImage);
        stringBuilder.append(", target=");
        stringBuilder.append(this.target);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
