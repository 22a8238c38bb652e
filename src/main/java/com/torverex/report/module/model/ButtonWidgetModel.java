/*
 * Button widget model that adds to the inherited visible, enabled and type fields. It holds the
 * label text, its colour and font size, an icon kept both as a Bitmap and as a string, and
 * background colours for the normal and the pressed state. Nothing ties the Bitmap to the string:
 * each is set on its own.
 */
package com.torverex.report.module.model;

import android.graphics.Bitmap;

public class ButtonWidgetModel extends BaseWidgetModel {
    private String text;
    private int textColor;
    private int fontSize;
    private Bitmap icon;
    private String iconString;
    /**
     * Both colours are plain ints that stay 0 until set; there is no fallback from the pressed
     * colour to the normal one.
     */
    private int normalBackgroundColor;
    private int pressBackgroundColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    public int getNormalBackgroundColor() {
        return normalBackgroundColor;
    }

    public void setNormalBackgroundColor(int normalBackgroundColor) {
        this.normalBackgroundColor = normalBackgroundColor;
    }

    public int getPressBackgroundColor() {
        return pressBackgroundColor;
    }

    public void setPressBackgroundColor(int pressBackgroundColor) {
        this.pressBackgroundColor = pressBackgroundColor;
    }
}
