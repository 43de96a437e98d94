/*
 * Describes one key of an on-screen keyboard: the code it sends, the text it shows, whether it is
 * enabled and visible, and its font size.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

public class KeyboardItem {
    private String keyCode;
    private String keyValue;
    private boolean enabled;
    private boolean visible;
    private int fontSize;

    /**
     * Unlike the other constructors, this leaves visible false and fontSize 0, so the setters must
     * be called before use.
     */
    public KeyboardItem() {}

    public KeyboardItem(String keyCode, String keyValue, boolean enabled) {
        // Keys built without a font size get 24.
        this(keyCode, keyValue, enabled, 24);
    }

    /**
     * Every key built here starts visible, whatever enabled is.
     */
    public KeyboardItem(String keyCode, String keyValue, boolean enabled, int fontSize) {
        this.keyCode = keyCode;
        this.keyValue = keyValue;
        this.enabled = enabled;
        this.visible = true;
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getKeyCode() {
        return this.keyCode;
    }

    public String getKeyValue() {
        return this.keyValue;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
