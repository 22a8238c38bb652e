/*
 * A rectangle of doubles given by its origin x, y and its width and height. Only x has a setter,
 * so a rectangle can be moved sideways while its height, width and y stay as constructed.
 */
package com.torverex.report.module.bean;

/**
 * A rectangle where text is drawn.
 */
public class IFChartRect {
    private double x;
    private double y;
    private double width;
    private double height;

    public IFChartRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
