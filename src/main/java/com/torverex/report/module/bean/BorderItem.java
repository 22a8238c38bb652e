package com.torverex.report.module.bean;

/**
 * One line of a cell side's border: width in pixels, colour, line type and how many cells it spans.
 */
public class BorderItem {
    private int width;
    private int color;
    private String type;
    private int span;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }
}
