/*
 * Holds a cell border as four independent arrays of BorderItem, one per side. The getters and
 * setters store and return the array references as given, with no copying, defaults or validation.
 */
package com.torverex.report.module.bean;

public class Border {
    private BorderItem[] left;
    private BorderItem[] top;
    private BorderItem[] right;
    private BorderItem[] bottom;

    public BorderItem[] getLeft() {
        return left;
    }

    public void setLeft(BorderItem[] left) {
        this.left = left;
    }

    public BorderItem[] getTop() {
        return top;
    }

    public void setTop(BorderItem[] top) {
        this.top = top;
    }

    public BorderItem[] getRight() {
        return right;
    }

    public void setRight(BorderItem[] right) {
        this.right = right;
    }

    public BorderItem[] getBottom() {
        return bottom;
    }

    public void setBottom(BorderItem[] bottom) {
        this.bottom = bottom;
    }
}
