/*
 * Checkbox widget model with a label, a checked state, a colour and a font size. checked starts
 * false, and the colour and font size stay 0 until they are set.
 */
package com.torverex.report.module.model;

public class CheckboxWidgetModel extends BaseWidgetModel {
    private String text;
    private boolean checked;
    private int color;
    private int fontSize;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
