/*
 * A list-row model that adds two display values, an editable flag and optional promotion data to
 * the linkable list item it extends. Every constructor ends in one of three full constructors, and
 * each of those matches a parent constructor: one with no image, one with an image id, and one
 * with an image id plus an explicit show-image flag. The short forms fill the values they lack
 * with null. The item starts non-editable and without a promotion until setEditable or setPromo is
 * called.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.dalvonex.appmovil.utils.ParserPromotiontoUpgrade;

public class PurchaseDetailsListItem extends LinkableExtendedListItem {

    private String mainValue;
    private String secondaryValue;
    private boolean isEditable;
    /**
     * Public, and false in every constructor; setPromo is the only method here that sets it to
     * true, and it stores the parser at the same time.
     */
    public boolean isPromo;
    public ParserPromotiontoUpgrade parserPromo;

    /**
     * Resolves to the image-id constructor below with null target, extras and main value, because
     * the Class-first overload cannot take an int. That constructor then passes on a null
     * secondary value.
     */
    public PurchaseDetailsListItem(String title, String subtitle, int imageId) {
        this(title,subtitle,imageId,null,null,null);
    }

    public String getMainValue() {
        return mainValue;
    }

    public String getSecondaryValue() {
        return secondaryValue;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }
    public void setMainValue(String mainValue) {
        this.mainValue = mainValue;
    }

    /**
     * Sets the flag and the parser together; nothing else in this class sets the flag.
     */
    public void setPromo(ParserPromotiontoUpgrade parser){
        this.isPromo = true;
        this.parserPromo = parser;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    /**
     * The text covers the value fields and the inherited link fields but leaves out the promotion
     * flag and the parser.
     */
    @Override
    public String toString() {
        return "PurchaseDetailsListItem{" +
                "mainValue='" + mainValue + '\'' +
                ", secondaryValue='" + secondaryValue + '\'' +
                ", isEditable=" + isEditable +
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
     * Uses the same null-filled chain as the three-argument form. The editable flag is applied
     * afterwards because the full constructor resets it to false.
     */
    public PurchaseDetailsListItem(String title, String subtitle, int imageId, boolean editable) {
        this(title,subtitle,imageId,null,null,null);
        this.isEditable = editable;
    }
    /**
     * Uses the parent constructor that takes no image id, with the secondary value left null.
     */
    public PurchaseDetailsListItem(String title, String subtitle, Class target, String targetExtras, String mainValue) {
        this(title,subtitle,target,targetExtras,mainValue,null);
    }

    public PurchaseDetailsListItem(String title, String subtitle, int imageId, Class target, String targetExtras, String mainValue) {
        this(title,subtitle,imageId,target,targetExtras,mainValue,null);
    }

    public PurchaseDetailsListItem(String title, String subtitle, int imageId, boolean showImage, Class target, String targetExtras, String mainValue) {
        this(title,subtitle,imageId,showImage,target,targetExtras,mainValue,null);
    }
    public PurchaseDetailsListItem(String title, String subtitle, Class target, String targetExtras, String mainValue, String secondaryValue) {
        super(title, subtitle, target, targetExtras);
        this.mainValue = mainValue;
        this.secondaryValue = secondaryValue;
        this.isEditable = false;
        this.isPromo = false;
    }

    public PurchaseDetailsListItem(String title, String subtitle, int imageId, Class target, String targetExtras, String mainValue, String secondaryValue) {
        super(title, subtitle, imageId, target, targetExtras);
        this.mainValue = mainValue;
        this.secondaryValue = secondaryValue;
        this.isEditable = false;
    }

    public PurchaseDetailsListItem(String title, String subtitle, int imageId, boolean showImage, Class target, String targetExtras, String mainValue, String secondaryValue) {
        super(title, subtitle, imageId, showImage, target, targetExtras);
        this.mainValue = mainValue;
        this.secondaryValue = secondaryValue;
        this.isEditable = false;

    }


}
