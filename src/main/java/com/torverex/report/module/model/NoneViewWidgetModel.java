/*
 * Widget model with text, a watermark and a valid flag that starts true. A model counts as valid
 * until setValid(false) is called.
 */
package com.torverex.report.module.model;

public class NoneViewWidgetModel extends BaseWidgetModel {
    private String text;
    private String watermark;
    private boolean valid = true;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
