/*
 * Draws a cell's text in one of three ways: the normal TextView drawing, a single rotated line, or
 * vertical text laid out as columns of characters. onDraw picks the mode, and vertical text takes
 * precedence over rotation. In the vertical mode, the tmpTextLines column list is rebuilt on every
 * draw and filled by one of the deal methods according to textStyle. dealEveryVerticalLine then
 * places the columns as one block from the alignment and spacing fields, and drawVerticalString
 * paints each column one character at a time. The setters only store values, which take effect on
 * the next onDraw.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.torverex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支持竖排文字和旋转文字的单元格文本控件
 */
public class CellNormalView extends TextView {

    /**
     * Style 0 wraps the text into columns that fit the view height; textStyle is read only by the
     * vertical drawing.
     */
    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;//单行显示，不换行也不调整字体大小
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;//单行显示，自动根据宽度调整字体大小
    public static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;//多行显示，自动根据宽度调整字体大小

    /**
     * Any horizontal value other than these two aligns the block to the left, starting at
     * paddingLeft.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_RIGHT = 4;
    public static final int DEFAULT_VALUE = -1;

    /**
     * Holds the columns of the current vertical draw; it is cleared and refilled on each
     * drawVertical call, so it carries nothing between draws.
     */
    private transient List<String> tmpTextLines = new ArrayList<String>();

    /**
     * Vertical alignment of the column block; any other value centres it.
     */
    public static final int VA_UP = 1;
    public static final int VA_DOWN = 3;

    private static final double HALF = 0.5;
    /**
     * Any other verticalTextDirection reverses the column order, so the first column of text is
     * drawn rightmost.
     */
    private static final int VERTICAL_LEFT_TO_RIGHT = 1;

    private int verticalAlign;
    private int horizontalAlign;
    private int rotation;
    private int spacingAfter;
    private int spacingBefore;
    /**
     * Used only to place vertical text, separately from the padding the TextView applies itself.
     */
    protected int paddingLeft;
    protected int paddingRight;
    private int textStyle;
    /**
     * Extra gap added after each character of vertical text and counted in the block height.
     */
    private int lineSpacing;
    private boolean isVerticalText;
    private int verticalTextDirection;

    private static final String RELINE_SEPARATION = "\n";

    public CellNormalView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw runs only when neither special mode applies, so vertical or rotated text
        // never draws the TextView's own layout.
        if (isVerticalText) {
            drawVertical(canvas);
        } else if (rotation != 0) {
            setSingleLine();
            drawRotation(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    private void drawVertical(Canvas canvas) {
        this.drawBackground(canvas);
        // 每次绘制重新计算行
        tmpTextLines.clear();
        CharSequence text = getText();
        // Empty text leaves only the background drawn.
        if ((text != null) && (!StringUtils.isEmpty(text.toString()))) {
            if (textStyle == TEXTSTYLE_WRAPTEXT) {
                dealAutoVertical(canvas, getPaint());
            } else if (textStyle == TEXTSTYLE_SINGLELINE) {
                dealVerticalSingleText(canvas, getPaint());
            } else if (textStyle == TEXTSTYLE_SINGLELINEADJUSTFONT) {
                dealVerticalScaleText(canvas, getPaint());
            } else if (textStyle == TEXTSTYLE_MULTILINEADJUSTFONT) {
            }
        }
    }

    private void initVerticalLineTexts(double maxHeight) {
        // Splits at hard breaks first, then cuts each piece into columns of maxFontVertical
        // characters. With height 100, text size 20 and spacing extra 5, a column holds 4, so
        // "abcdefghij" becomes "abcd", "efgh" and "ij".
        String[] relines = toSplitAllReline(getValue());

        int maxFontVertical = getFontNumberInVertical(maxHeight);
        for (String tmpText : relines) {
            int length = tmpText.length();
            for (int start = 0; start < length; start += maxFontVertical) {
                int end = Math.min(start + maxFontVertical, length);
                tmpTextLines.add(tmpText.substring(start, end));
            }
        }
        if (verticalTextDirection != VERTICAL_LEFT_TO_RIGHT) {
            Collections.reverse(this.tmpTextLines);
        }
    }

    public String getValue() {
        return getText() == null ? "" : (getText().toString());
    }


    public static String[] toSplitAllReline(String value) {
        // Real newlines and the two-character sequence backslash-n both act as breaks, because the
        // regex turns the latter into the former before splitting. When StringUtils.isNotEmpty
        // rejects the value, an empty array is returned.
        return StringUtils.isNotEmpty(value) ?
                StringUtils.split(value.replaceAll("\\\\n", RELINE_SEPARATION), RELINE_SEPARATION) :
                new String[0];
    }

    private int getFontNumberInVertical(double maxHeight) {
        // A column holds at least one character, even when the view has no height yet or the
        // per-character height is not positive.
        double everyFontHeight = getLineSpacingExtra() + getTextSize();
        // 每列至少一个字
        return Math.max(1, (int) ((everyFontHeight > 0) ? (maxHeight / everyFontHeight) : 1));
    }

    private void dealAutoVertical(Canvas canvas, Paint paint) {
        double maxHeight = this.getHeight();
        this.initVerticalLineTexts(maxHeight);
        this.dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    private void dealEveryVerticalLine(Canvas canvas, Paint paint, double useHeight) {
        // The block is one text size wide per column and as tall as its longest column, capped at
        // useHeight. For example, a 200x100 view with three centred columns, text size 20, a
        // longest column of 4 characters and spacing 0 gives useWidth 60 and useHeight 80, so the
        // columns start at x 70, 90 and 110 and at y 10.
        int lineCount = this.tmpTextLines.size();
        float lineHeight = getTextSize();
        double useWidth = lineCount * lineHeight;
        // The columns share one top, so the longest one is the height that the vertical alignment
        // places, within the height the caller gives.
        int maxFonts = 0;
        for (String line : this.tmpTextLines) {
            maxFonts = Math.max(maxFonts, line.length());
        }
        useHeight = Math.min(useHeight, maxFonts * (lineSpacing + lineHeight));
        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            float posY;
            if (verticalAlign == VA_UP) {
                posY = (lineSpacing + spacingBefore);
            } else if (verticalAlign == VA_DOWN) {
                double minY = (lineSpacing + spacingBefore);
                // Bottom alignment never moves the block above the top margin, so a block taller
                // than the space overflows at the bottom instead of the top.
                posY = (float) (Math.max(minY, getHeight() - useHeight - spacingAfter));
            } else {
                posY = (float) (getHeight() * HALF - HALF * useHeight);
            }
            String tmpText = this.tmpTextLines.get(lineIndex);
            float posX;
            if (horizontalAlign == ALIGN_CENTER) {
                posX = (float) (getWidth() * HALF - HALF * useWidth + lineIndex * lineHeight);
            } else if (horizontalAlign == ALIGN_RIGHT) {
                posX = (float) (getWidth() - useWidth - paddingRight + lineIndex * lineHeight);
            } else {
                posX = paddingLeft + lineIndex * lineHeight;
            }

            drawVerticalString(canvas, tmpText, posX, posY, lineHeight);
        }
    }

    private void drawVerticalString(Canvas canvas, String tmpText, float posX, float posY, float lineHeight) {
        float y = posY;
        // posY is the top of each character cell; adding the ascent turns it into the baseline
        // that drawText expects.
        float height = Math.abs(getPaint().ascent());//绘制字符串时添加的偏移量
        // These calls change the TextView's own paint, which later normal draws reuse.
        getPaint().setTextAlign(Paint.Align.LEFT);
        getPaint().setAntiAlias(true);
        int size = tmpText.length();
        for (int i = 0; i < size; i++) {
            canvas.drawText(tmpText, i, i + 1, posX, y + height, getPaint());
            y += lineSpacing + lineHeight;
        }
    }

    private void drawRotationString(Canvas canvas, String text) {
        canvas.save();
        getPaint().setTextAlign(Paint.Align.LEFT);

        float textSize = getTextSize();

        // Canvas.rotate turns clockwise, so rotate(-rotation) turns the text counterclockwise.
        // Positive angles start at the bottom-left, shifted right by textSize·sin so that the
        // glyph tops, which lean left, stay inside; at 90 the text runs upward from x = textSize.
        // Negative angles start at the left edge, dropped by textSize·cos so the glyph tops land
        // at y 0.
        if (rotation > 0) {
            float rotaX = (float) (textSize * Math.sin((Math.PI * Math.abs(rotation)) / 180));
            canvas.translate(rotaX, getHeight());
        } else {
            float rotaY = (float) (textSize * Math.cos((Math.PI * Math.abs(rotation)) / 180));
            canvas.translate(0, rotaY);
        }
        canvas.rotate(-rotation);
        canvas.drawText(text, 0, 0, getPaint());

        canvas.restore();
    }

    private void dealVerticalSingleText(Canvas canvas, Paint paint) {
        double maxHeight = getHeight() - spacingAfter - spacingBefore;
        // The whole text becomes one column without splitting at breaks, fitted into the height
        // between spacingBefore and spacingAfter.
        tmpTextLines.add(getValue());
        dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    private void dealVerticalScaleText(Canvas canvas, Paint paint) {
        double maxHeight = getHeight() - spacingAfter - spacingBefore;

        // Builds the same single column in the same height as dealVerticalSingleText.
        tmpTextLines.add(getValue());
        dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    private void drawRotation(Canvas canvas) {
        this.drawBackground(canvas);
        drawRotationString(canvas, getValue());
    }

    private void drawBackground(Canvas canvas) {
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        }
    }

    public void setVerticalText(boolean verticalText) {
        isVerticalText = verticalText;
    }

    public void setRotation(int rotation) {
        // This takes an int, so it overloads View.setRotation(float) rather than overriding it. An
        // int argument stores the angle that onDraw uses, while a float argument rotates the whole
        // view through the framework.
        this.rotation = rotation;
    }

    public int getVerticalTextDirection() {
        return verticalTextDirection;
    }

    public void setVerticalTextDirection(int textDirection) {
        this.verticalTextDirection = textDirection;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }
}
