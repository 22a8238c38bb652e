/*
 * Holds the settings for a button group widget: layout (adaptive, columns per row), selection mode
 * (multi-select, choose-all and its key), the item list, text color, font size and a validity
 * flag. It only stores values and has no logic between fields.
 */
package com.torverex.report.module.model;

import com.torverex.trigger.data.DataItem;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroupWidgetModel extends BaseWidgetModel {

    private boolean adaptive;
    private int columnsInRow;
    private boolean isMultiSelect;
    private boolean hasChooseAll;
    private int chosenAllKey;
    /**
     * Starts as an empty list, so getItems returns non-null until setItems is given null.
     */
    private List<DataItem> items = new ArrayList<>();

    private int textColor;
    private int fontSize;
	
	private boolean valid;

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    /**
     * The field is named isMultiSelect, so the bare assignment writes to the field and not to the
     * parameter.
     */
    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    /**
     * Named hasChooseAll rather than with a get/is prefix, so bean-style tools that look for
     * getters will not see it.
     */
    public boolean hasChooseAll() {
        return hasChooseAll;
    }

    public void setHasChooseAll(boolean hasChooseAll) {
        this.hasChooseAll = hasChooseAll;
    }

    public int getChosenAllKey() {
        return chosenAllKey;
    }

    public void setChosenAllKey(int chosenAllKey) {
        this.chosenAllKey = chosenAllKey;
    }

    public List<DataItem> getItems() {
        return items;
    }

    public void setItems(List<DataItem> items) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getItems.
        this.items = items;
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

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
