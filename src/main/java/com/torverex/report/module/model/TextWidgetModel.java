/*
 * Text input widget model. It holds input-kind flags (multi-line, password, number, decimals
 * allowed, negatives allowed), a watermark, a font size and colour, and two separate strings, text
 * and cellText. Every flag starts false except valid, which starts true, so a new model accepts
 * any plain single-line input and reads as valid.
 */
package com.torverex.report.module.model;

public class TextWidgetModel extends BaseWidgetModel {
    private boolean multiLine;
    private boolean password;
    private boolean number;
    private String watermark;
    private int fontSize;
    private int textColor;
    private String text;
    /**
     * cellText is independent of text: setting one never updates the other, so a caller that needs
     * both to match must set both.
     */
    private String cellText;
    private boolean allowDecimal;
    private boolean allowNegative;
    /**
     * valid starts true, and only an explicit setValid(false) marks the input as failing.
     */
    private boolean valid = true;

    public boolean isMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isNumber() {
        return number;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCellText() {
        return cellText;
    }

    public void setCellText(String cellText) {
        this.cellText = cellText;
    }

    public boolean isAllowDecimal() {
        return allowDecimal;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
