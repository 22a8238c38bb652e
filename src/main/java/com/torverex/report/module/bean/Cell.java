/*
 * Holds one cell of a report grid as plain mutable state: its row and column, its spans, its
 * content type and view model, and the style values a renderer reads. The style values cover
 * background, border, padding, font, alignment, text direction and rotation. The setters check
 * nothing, so any value a caller writes is kept as it is. Only isVirtual computes anything: it
 * reads the target link to tell the cells hidden under a span from the cell whose span covers
 * them.
 */
package com.torverex.report.module.bean;

import android.graphics.drawable.Drawable;
import com.torverex.report.module.model.ViewModel;

/**
 * One cell of a report's grid: its place and spans, its style, and its content (type and model).
 */
public class Cell {
    private int row;
    private int col;
    /**
     * Both spans start at 1, so a cell whose spans are never set covers only its own row and
     * column.
     */
    private int rowSpan = 1;
    private int colSpan = 1;
    private String type;
    private ViewModel viewModel;
    private boolean number;
    private String baseUrl;
    private Drawable background;
    private Border border;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private FCTFont fctFont;
    private String verticalAlign;
    private String horizontalAlign;
    private int textStyle;
    private int textDirection;
    private boolean verticalText;
    private int rotation;
    private int adapterType;
    /**
     * Three cases matter to isVirtual: null for an ordinary cell, this same object for the
     * spanning cell, and another cell for a cell lying under that cell's span.
     */
    private Cell target;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public FCTFont getFCTFont() {
        return fctFont;
    }

    public void setFCTFont(FCTFont fctFont) {
        this.fctFont = fctFont;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(String horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public boolean isVerticalText() {
        return verticalText;
    }

    public void setVerticalText(boolean verticalText) {
        this.verticalText = verticalText;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public Cell getTarget() {
        return target;
    }

    /**
     * No check is made here, and isVirtual looks only one step along the link, so a target that
     * has its own target is never followed further.
     */
    public void setTarget(Cell target) {
        this.target = target;
    }

    /**
     * A cell covered by another cell's span; the spanning cell itself is its own target.
     */
    public boolean isVirtual() {
        // The != compares references, so only this very object counts as its own target; a null
        // target reads as not virtual.
        return target != null && target != this;
    }

}
