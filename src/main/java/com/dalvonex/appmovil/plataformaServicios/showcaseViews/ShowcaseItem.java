/*
 * Holds one step of a showcase: the view whose on-screen position the spotlight circle is built
 * around, plus a short title and a longer description shown beside it. The three-argument
 * constructor takes text or string resource ids, and the no-argument constructor with the setters
 * lets an item be filled in field by field.
 */
package com.dalvonex.appmovil.plataformaServicios.showcaseViews;

import android.content.Context;
import android.view.View;

public class ShowcaseItem {
    /**
     * Vista norte para obtener las coordenas del showcase.
     */
    private View targetView;
    /**
     * Texto corto con la información de referencia.
     */
    private CharSequence title;
    /**
     * Texto con la infromación de referencia.
     */
    private CharSequence description;

    public ShowcaseItem() {}

    /**
     * targetView must not be null, because its context is read first to resolve resource ids; a
     * null title or description passes through the cast unchanged, while any value that is neither
     * an Integer nor a CharSequence throws ClassCastException.
     */
    public ShowcaseItem(View targetView, Object title, Object description) {
        final Context context = targetView.getContext();
        this.targetView = targetView;
        // An Integer is treated as a string resource id and resolved to its text, so passing
        // R.string.x and passing a String both end up as CharSequence.
        this.title = title instanceof Integer ? context.getString((Integer) title) : (CharSequence) title;
        this.description = description instanceof Integer ? context.getString((Integer) description) :
                (CharSequence) description;
    }

    public CharSequence getDescription() {
        return description;
    }

    public View getTargetView() {
        return targetView;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ShowcaseItem{" +
                "targetView=" + targetView +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
