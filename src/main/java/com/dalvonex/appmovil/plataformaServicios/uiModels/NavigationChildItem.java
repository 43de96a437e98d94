/*
 * One child row of a navigation list. It has a title, an image flag, a reference to the TextView
 * showing it, and the activity class and extras it leads to.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import android.os.Bundle;
import android.widget.TextView;

public class NavigationChildItem {
    private boolean image;
    private TextView textRef;
    private String title;
    private Class targetActivity;
    private Bundle targetExtras;

    public NavigationChildItem(String title) {
        this(title, null, null);
    }

    /**
     * Title is an empty string rather than null, so toString returns "" for a fresh item.
     */
    public NavigationChildItem() {
        this("", null, null);
    }

    /**
     * Private, so every item starts with no target activity, no extras, no image and no text view;
     * those come only from the setters.
     */
    private NavigationChildItem(String title, Class targetActivity, Bundle targetExtras) {
        this.title = title;
        this.image = false;
        this.textRef = null;
        this.targetActivity = targetActivity;
        this.targetExtras = targetExtras;
    }

    public Class getTargetActivity() {
        return this.targetActivity;
    }

    public Bundle getTargetExtras() {
        return this.targetExtras;
    }

    public TextView getTextRef() {
        return this.textRef;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean hasImage() {
        return this.image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setTargetActivity(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setTargetExtras(Bundle targetExtras) {
        this.targetExtras = targetExtras;
    }

    public void setTextRef(TextView textRef) {
        this.textRef = textRef;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns just the title, so any code that turns the item into a string gets the title alone.
     */
    public String toString() {
        return this.title;
    }
}
