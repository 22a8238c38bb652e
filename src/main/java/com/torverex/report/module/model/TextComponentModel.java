/*
 * View model holding a single text string, null until set.
 */
package com.torverex.report.module.model;

public class TextComponentModel extends ViewModel {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
