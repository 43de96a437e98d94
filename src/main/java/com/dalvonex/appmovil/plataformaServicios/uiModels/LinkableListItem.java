/*
 * Data behind one row of a list that can link somewhere. It holds the texts, an image as a
 * resource id, URL and tint, and an activity class to open with optional extras. It also holds a
 * notification count and an optional click listener. Most fields are public and also have getters
 * and setters, so they can be read or changed either way. The constructors chain into one full
 * constructor that fills in defaults.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class LinkableListItem {
    public int imageId;
    public int imageTint;
    public String imageUrl;
    public String title;
    public String subtitle;
    public boolean showImage;
    public Class<? extends Activity> target;
    public Bundle targetExtras;
    /**
     * This initializer runs for every constructor, so -1 is the starting count even for the empty
     * constructor.
     */
    public Integer numNotifications = -1;
    /**
     * Private, unlike the other fields; it is only reached through getClickListener and
     * setOnClickListener, and the constructors start it as null.
     */
    private View.OnClickListener clickListener;

    /**
     * Leaves showImage false and the other fields at Java defaults, except the -1 notification
     * count.
     */
    public LinkableListItem() {}

    /**
     * Title-only row: no subtitle, image id 0, image shown, no target.
     */
    public LinkableListItem(String title) {
        this(title, null, 0, true, null);
    }

    public LinkableListItem(String title, String subtitle, Class<? extends Activity> target) {
        this(title, subtitle, 0, true, target);
    }

    public LinkableListItem(String title, String subtitle, int imageId, Class<? extends Activity> target) {
        this(title, subtitle, imageId, true, target);
    }

    /**
     * imageUrl is not set here and stays null until setImageUrl.
     */
    public LinkableListItem(String title, String subtitle, int imageId, boolean showImage, Class<? extends Activity> target) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageId = imageId;
        this.imageTint = 0;
        this.showImage = showImage;
        this.target = target;
        this.targetExtras = null;
        this.clickListener = null;
    }

    public int getImageId() {
        return this.imageId;
    }

    public int getImageTint() {
        return this.imageTint;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Integer getNumNotifications() {
        return this.numNotifications;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Class<? extends Activity> getTarget() {
        return this.target;
    }

    public Bundle getTargetExtras() {
        return this.targetExtras;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isShowImage() {
        return this.showImage;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setImageTint(int imageTint) {
        this.imageTint = imageTint;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNumNotifications(Integer numNotifications) {
        this.numNotifications = numNotifications;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTarget(Class<? extends Activity> target) {
        this.target = target;
    }

    public void setTargetExtras(Bundle targetExtras) {
        this.targetExtras = targetExtras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves out numNotifications and the click listener.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("LinkableListItem{title='");
        stringBuilder.append(this.title);
        stringBuilder.append('\'');
        stringBuilder.append(", subtitle='");
        stringBuilder.append(this.subtitle);
        stringBuilder.append('\'');
        stringBuilder.append(", imageUrl=");
        stringBuilder.append(this.imageUrl);
        stringBuilder.append(", imageId=");
        stringBuilder.append(this.imageId);
        stringBuilder.append(", imageTint=");
        stringBuilder.append(this.imageTint);
        stringBuilder.append(", showImage=");
        stringBuilder.append(this.showImage);
        stringBuilder.append(", target=");
        stringBuilder.append(this.target);
        stringBuilder.append(", targetExtras=");
        stringBuilder.append(this.targetExtras);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
