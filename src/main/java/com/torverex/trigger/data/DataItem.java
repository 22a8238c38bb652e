/*
 * One choice of a button group, holding its text, its value and whether it is selected. selected
 * starts false, and setSelected changes only this item, so the caller enforces any
 * one-selected-at-a-time rule.
 */
package com.torverex.trigger.data;

/**
 * One choice of a button group.
 */
public class DataItem {
    private String text;
    private String value;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
