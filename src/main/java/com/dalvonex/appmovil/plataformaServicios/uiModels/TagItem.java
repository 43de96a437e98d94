/*
 * A small model for a text label with a text colour and a background colour, set at construction
 * and changeable through setters.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.dalvonex.appmovil.R;

public class TagItem {

    private String text;
    private int textColor;
    private int backgroundColor;

    /**
     * The defaults are R.color resource identifiers, not packed colour values, so code that draws
     * the tag has to resolve them as resources.
     */
    public TagItem(String text) {
        this(text, R.color.white, R.color.agua_marina);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "TagItem{" +
                "text='" + text + '\'' +
                ", textColor=" + textColor +
                ", backgroundColor=" + backgroundColor +
                '}';
    }

    /**
     * Stores the given ints unchanged, so a caller may pass either resource ids or colour values
     * and must read them back the same way.
     */
    public TagItem(String text, int textColor, int backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

}
