/*
 * Holds a cell's font as plain fields with no conversion between them: a colour as both a raw
 * string and an int, a size, an extra style int, and boolean flags for italic, bold, underline,
 * shadow and strike-through. The string colour and the int colour are set separately, and nothing
 * here keeps the two in step, so callers must set both if both are read.
 */
package com.torverex.report.module.bean;

/**
 * A cell's font as the report gives it.
 */
public class FCTFont {
    private String colorString;
    /**
     * The int colour stays 0 until setColor is called; setting colorString does not change it.
     */
    private int color;
    private int size;
    private int extraTextStyle;
    private boolean italic;
    private boolean bold;
    private boolean underLine;
    private boolean shadowLayer;
    private boolean strikeThruText;

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getExtraTextStyle() {
        return extraTextStyle;
    }

    public void setExtraTextStyle(int extraTextStyle) {
        this.extraTextStyle = extraTextStyle;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isShadowLayer() {
        return shadowLayer;
    }

    public void setShadowLayer(boolean shadowLayer) {
        this.shadowLayer = shadowLayer;
    }

    public boolean isStrikeThruText() {
        return strikeThruText;
    }

    public void setStrikeThruText(boolean strikeThruText) {
        this.strikeThruText = strikeThruText;
    }
}
