/*
 * Renders a report cell's text on a custom Android View and picks one of three layouts at each
 * draw: vertical columns, a rotated block, or horizontal lines. The setters only store font,
 * alignment, spacing and wrap-mode values in fields, and none of them calls invalidate, so a
 * caller must request the redraw. drawString applies the style to the shared Paint, and a layout
 * pass then splits the text into tmpTextLines. The pass works out each piece's rectangle from the
 * view size, padding and alignment, then hands it to an IFCacheTextStyle4Draw object that draws it
 * and is kept in cacheDraw.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.utils.StringUtils;
import com.torverex.report.module.IFCacheTextStyle4Draw;
import com.torverex.report.module.IFCacheTextStyle4DrawJustify;
import com.torverex.report.module.IFCacheTextStyle4DrawRotation;
import com.torverex.report.module.IFCacheTextStyle4DrawVertical;
import com.torverex.report.module.bean.IFChartDimension;
import com.torverex.report.module.bean.IFChartRect;
import com.torverex.report.module.utils.IFGlyphUtils;
import com.torverex.report.module.utils.ReportConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Desc:   用于报表单元格样式自定义
 */

public class CellCustomNormalView extends View {
    /**
     * Marks numeric content. When the alignment is neither center nor left, a numeric cell is
     * right-aligned. In single-line layout its right inset is NUMBER_PADDING instead of PADDING.
     */
    private boolean isNum;
    /**
     * fontSize is divided by this in resetLineSpace to get lineSpacing.
     */
    private static final double LINE_SYSTEM_GAP_DENOMINATOR = 5.0;
    /**
     * These values are compared with horizontalAlign; center alignment comes from ReportConstants
     * instead.
     */
    private static final int ALIGN_LEFT = 2;
    private static final int ALIGN_JUSTIFY = 6;
    /**
     * NUMBER_PADDING, PADDING and FONT_GAP_LEFT are DIP values and go through
     * PixelUtil.toPixelFromDIP wherever they offset a position. FONT_GAP_LEFT is also added
     * unconverted to each horizontal rectangle's x.
     */
    private static final int NUMBER_PADDING = 3;
    private static final int PADDING = 1;
    private static final int ALIGN_RIGHT = 4;
    private static final int CLIP_GAP=0;
    private static final int FONT_GAP_LEFT=1;
    protected String text;
    protected static final double HALF = 0.5;
    /**
     * Height multiplier used only by wrap mode once the text needs more than one line; the
     * single-line modes use the unscaled sample height.
     */
    private static final double MULTILINE_HEIGHT_SCALE = 1.15f;
    /**
     * SUBSCRIPT and SUPERSCRIPT are extraTextStyle values that force bottom or top alignment in
     * isVerticalDown and isVerticalUp.
     */
    private static final int SUBSCRIPT = 2;
    /**
     * Created once by family name and shared by every instance as the initial fontFace; this class
     * has no setter for fontFace.
     */
    private static final Typeface TYPEFACE_DEFAULT = Typeface.create("SimSun", Typeface.NORMAL);
    private static final int SUPERSCRIPT = 1;
    private static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;
    /**
     * Only this textDirection keeps vertical columns in text order; any other value reverses them.
     */
    private static final int VERTICAL_LEFT_TO_RIGHT = 1;
    /**
     * textStyle 0 wraps at the cell width, 1 breaks only at explicit newlines, and 2 shrinks the
     * font until the longest line fits.
     */
    private static final int TEXTSTYLE_WRAPTEXT = 0;
    private static final int TEXTSTYLE_SINGLELINE = 1;
    private static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    private int horizontalAlign;
    private int verticalAlign;
    /**
     * In drawString, any nonzero value sends non-vertical text through drawRotation.
     */
    private int rotation;
    private int fontColor;
    private float fontSize;
    private int extraTextStyle;
    private int textStyle;
    private int textDirection;
    /**
     * Set only by resetLineSpace. Vertical layout reads it without recomputing it, so there it
     * holds the value from the last horizontal multi-line pass, or 0 if none has run.
     */
    private int lineSpacing;
    private int firstLineSpacing;
    /**
     * spacingAfter and spacingBefore are the bottom and top values from setPadding. The horizontal
     * multi-line passes zero them through resetLineSpace for the length of one draw.
     */
    private int spacingAfter;
    private int spacingBefore;
    private boolean isVerticalText = false;
    private Typeface fontFace = TYPEFACE_DEFAULT;
    private boolean isUnderLineText = false;
    private boolean isStrikeThruText = false;
    private boolean isShadowLayer = false;
    private boolean isBold = false;
    protected int paddingLeft;
    protected int paddingRight;
    /**
     * Origin offsets added to positions; nothing in this class changes them from 0.
     */
    private int left = 0;
    private int top = 0;
    /**
     * One Paint reused by every draw; drawString overwrites the style fields it controls each
     * time.
     */
    private Paint paint = new Paint();
    /**
     * Draw objects made by the latest pass, in draw order; drawString clears the list before each
     * pass.
     */
    private transient List<IFCacheTextStyle4Draw> cacheDraw = new ArrayList<>();
    /**
     * Pieces of the current pass (lines, or vertical columns). Layout methods fill it and the deal
     * methods read it by index, so drawString clears it first.
     */
    private transient List<String> tmpTextLines = new ArrayList<>();

    public CellCustomNormalView(Context context) {
        super(context);
        this.isNum = false;
        // Subpixel text lets glyphs sit at the fractional float positions the layout computes.
        paint.setSubpixelText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawString(canvas, paint);
    }

    /**
     * Returns early on empty text or on a view that has not been laid out yet (width or height 0).
     * Otherwise it applies the style, picks the layout and brackets the pass with canvas
     * save/restore, so canvas changes made during the pass stop at restore.
     */
    protected void drawString(Canvas canvas, Paint paint) {
        if (StringUtils.isEmpty(text) || getRectWidth() <= 0 || getRectHeight() <= 0) {
            return;
        }
        canvas.save();
        paint.setTypeface(fontFace);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setFakeBoldText(isBold);
        paint.setUnderlineText(isUnderLineText);
        paint.setStrikeThruText(isStrikeThruText);
        // The Paint is reused, so the shadow must be cleared explicitly; otherwise one from an
        // earlier draw would stay.
        if (isShadowLayer) {
            paint.setShadowLayer(4.0f, 0, 0, fontColor);
        } else {
            paint.clearShadowLayer();
        }

        // Without clearing, pieces from the previous frame would be drawn again next to the new
        // ones.
        tmpTextLines.clear();
        cacheDraw.clear();
        // A pass may scale fontSize down or zero the top and bottom padding for itself; both come
        // back afterwards, so the next draw starts from the configured values.
        float configuredFontSize = fontSize;
        int configuredSpacingBefore = spacingBefore;
        int configuredSpacingAfter = spacingAfter;
        // Vertical text is checked first, so a vertical cell ignores any rotation.
        if (isVerticalText) {
            drawVerticalText(canvas, paint);
        } else if (rotation != 0) {
            drawRotation(canvas, paint);
        } else {
            drawNormalText(canvas, paint);
        }
        fontSize = configuredFontSize;
        spacingBefore = configuredSpacingBefore;
        spacingAfter = configuredSpacingAfter;
        canvas.restore();
    }

    /*
     * ****************************************处理垂直单元格
     * ******************************************************************
     */
    private void drawVerticalText(Canvas canvas, Paint paint) {
        //todo 自适应,单行,多行调整
        if (textStyle == TEXTSTYLE_WRAPTEXT) {
            // Wrap mode cuts each explicit line into columns of as many glyphs as fit the usable
            // height. The single-line modes keep the whole text, newlines included, as one column.
            dealAutoVertical(canvas, paint);//垂直显示
        } else if (textStyle == TEXTSTYLE_SINGLELINE) {
            dealVerticalSingleText(canvas, paint);//垂直多行 修改为不换行
        } else if (textStyle == TEXTSTYLE_SINGLELINEADJUSTFONT) {
            dealVerticalScaleText(canvas, paint);//竖排字号缩放
        } else if (textStyle == TEXTSTYLE_MULTILINEADJUSTFONT) {
            //竖排多行 垂直多行时，不支持此属性
        }
    }

    /*
     * *****.处理自动垂直**************************************************************************************
     */
    private void dealAutoVertical(Canvas canvas, Paint paint) {
        // Usable height is the view height minus top and bottom padding. If the padding exceeds
        // the height this goes negative, and getFontNumberInVertical still yields one glyph per
        // column.
        double maxHeight = getRectHeight() - spacingAfter - spacingBefore;
        initVerticalLineTexts(maxHeight);
        dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    /**
     * 处理竖排不自动换行 单元格
     *
     * @param canvas
     * @param paint
     */
    private void dealVerticalSingleText(Canvas canvas, Paint paint) {
        double maxHeight = getRectHeight() - spacingAfter - spacingBefore;
        // The whole text becomes one column whatever its length; a column taller than the cell
        // runs past the bottom edge.
        tmpTextLines.add(text);
        dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    /**
     * 处理竖排字号调整
     *
     * @param canvas
     * @param paint
     */
    private void dealVerticalScaleText(Canvas canvas, Paint paint) {
        double maxHeight = getRectHeight() - spacingAfter - spacingBefore;
        tmpTextLines.add(text);
        dealEveryVerticalLine(canvas, paint, maxHeight);
    }

    /**
     * 获取单元格的高度
     *
     * @return
     */
    public int getRectHeight() {
        return this.getHeight();
    }

    /**
     * 获取单元格的宽度
     *
     * @return
     */
    public int getRectWidth() {
        return this.getWidth();
    }

    /**
     * 获取每列最多的字数,若竖排宽度小于字号，那么就保证至少有一个字
     *
     * @return
     */
    private int getFontNumberInVertical(double maxHeight) {
        // Each glyph cell is the sample height plus lineSpacing. Example: usable height 100,
        // sample height 18 and lineSpacing 2 give 100 / 20 = 5 glyphs per column. A non-positive
        // cell height falls back to 1.
        double everyFontHeight = lineSpacing + getTestLineHeight();
        return Math.max(1, (int) ((everyFontHeight > 0) ? (maxHeight / everyFontHeight) : 1));
    }

    /**
     * 初始化每行列表集合，并为tmpTextLines列表集合赋值,每列字数是计算好的
     *
     * @param useHeight
     */
    private void initVerticalLineTexts(double useHeight) {
        // Splitting is done per explicit line, so no column spans a line break. A 12-glyph line
        // with 5 per column becomes pieces of 5, 5 and 2.
        String[] relines = toSplitAllReline(text);
        int maxFontVertical = this.getFontNumberInVertical(useHeight);
        for (String tmpText : relines) {
            int textLength = tmpText.length();
            for (int i = 0; i < textLength; i = i + maxFontVertical) {
                int end = Math.min(i + maxFontVertical, textLength);
                tmpTextLines.add(tmpText.substring(i, end));
            }
        }
        // Column x grows with the list index, so reversing puts the first piece of text at the
        // right end.
        if (textDirection != VERTICAL_LEFT_TO_RIGHT) {
            Collections.reverse(tmpTextLines);
        }
    }

    /**
     * 处理每一列，并执行画字方法
     *
     * @param canvas
     * @param paint
     * @param useHeight
     */
    private void dealEveryVerticalLine(Canvas canvas, Paint paint, double useHeight) {
        int lineCount = tmpTextLines.size();
        double lineHeight = getTestLineHeight();
        // Each column is one sample height wide, so the block width is lineCount times that
        // height; center and right alignment use it.
        double useWidth = lineCount * lineHeight;
        // The columns share one top, so the longest one is the height that the vertical alignment
        // places, within the height the caller gives.
        int maxFonts = 0;
        for (String line : tmpTextLines) {
            maxFonts = Math.max(maxFonts, line.length());
        }
        // Example: usable height 100, longest column 3 glyphs, lineSpacing 2 and glyph height 18
        // give min(100, 3 × 20) = 60.
        useHeight = Math.min(useHeight, maxFonts * (lineSpacing + lineHeight));
        float posY;
        for (int i = 0; i < lineCount; i++) {
            // posY depends only on alignment, not on i, so every column starts at the same top.
            if (isVerticalUp()) {
                posY = top + lineSpacing + spacingBefore + PixelUtil.toPixelFromDIP(PADDING) ;
            } else if (isVerticalDown()) {
                // Bottom alignment is held at or below the top edge plus spacing, so a column
                // taller than the cell overflows downward instead of starting above the view.
                double minY = top + lineSpacing + spacingBefore;
                posY = (float) Math.max(minY, getRectHeight() - useHeight - spacingAfter);
            } else {
                posY = (float) (top + getRectHeight() * HALF - HALF * useHeight);
            }

            String tmpText = tmpTextLines.get(i);
            float posX;
            // Column i sits i glyph widths to the right of the block's start. Right alignment
            // below measures from the view width and ignores left.
            if (horizontalAlign == ReportConstants.ALIGN_CENTER) {
                posX = (float) (left + getRectWidth() * HALF - HALF * useWidth + i * lineHeight);
            } else if (horizontalAlign == ALIGN_RIGHT) {
                posX = (float) (getRectWidth() - useWidth - paddingRight + i * lineHeight - PixelUtil.toPixelFromDIP(PADDING));
            } else {
                posX = (float) (left + paddingLeft + i * lineHeight + PixelUtil.toPixelFromDIP(PADDING));
            }

            // The rectangle is one glyph square at the top of the column; the glyph spacing and
            // height are passed separately.
            IFChartRect tmpRect = new IFChartRect(posX, posY, lineHeight, lineHeight);
            IFCacheTextStyle4DrawVertical cacheStyle = new IFCacheTextStyle4DrawVertical(tmpText, tmpRect, lineSpacing, lineHeight);
            this.cacheDraw.add(cacheStyle);
            cacheStyle.draw(canvas, paint);
        }
    }

    /*
     * ********************************处理非垂直单元格*********************************************************
     */
    private void drawNormalText(Canvas canvas, Paint paint) {
        // Same textStyle dispatch as the vertical path; a value matching none of these draws
        // nothing.
        if (textStyle == TEXTSTYLE_WRAPTEXT) {
            dealAutoWrap(canvas, paint);
        } else if (textStyle == TEXTSTYLE_SINGLELINE) {
            dealSingleText(canvas, paint);
        } else if (textStyle == TEXTSTYLE_SINGLELINEADJUSTFONT) {
            dealSingle4ScaleTextSize(canvas, paint);
        } else if (textStyle == TEXTSTYLE_MULTILINEADJUSTFONT) {
            dealMoreLine4ScaleTextSize(canvas, paint);
        }
    }

    /*
     * *****************************处理自动换行 start
     * *****************************************************************************
     */

    /**
     * 处理单元格内自动换行情况
     *
     * @param canvas
     * @param paint
     */
    private void dealAutoWrap(Canvas canvas, Paint paint) {

        // One pixel less than the inner width, so text within a pixel of the inner width goes to
        // the wrapping branch.
        double maxWidth = getMaxCellWidth4Font()-1;
        String[] relines = toSplitAllReline(text);//按换行符拆分
        // A single explicit line that fits is drawn at its measured size. Otherwise, or when the
        // text has explicit breaks, lines are cut by width and spaced with the scaled height.
        if (relines.length == 1) {
            IFChartDimension textDim = IFGlyphUtils.calculateTextDimensionWithNoRotation(text, fontSize, 0);
            if (textDim.getWidth() < maxWidth) {
                dealTextInSingleLine(canvas, paint, textDim);
            } else { // 单行显示不下
                this.initLineTexts(relines, maxWidth, paint);//计算文字截取换行
                this.dealAutoWhenMoreLine(canvas, paint, this.getTestLineHeight() * MULTILINE_HEIGHT_SCALE);
            }
        } else {
            this.initLineTexts(relines, maxWidth, paint);
            this.dealAutoWhenMoreLine(canvas, paint, this.getTestLineHeight() * MULTILINE_HEIGHT_SCALE);
        }
    }

    /**
     * 对字符进行拆分处理,为其赋值，按照 ： /n进行拆分
     *
     * @param value
     */
    private String[] toSplitAllReline(String value) {
        // Returns an empty array for null or empty text. A literal sequence of two backslashes and
        // n becomes a real newline before the split, so escaped breaks in the data also start new
        // lines.
        return StringUtils.isNotEmpty(value) ? StringUtils.split(
                value.replace("\\\\n", "\n"), "\n") : new String[0];
    }

    /**
     * 随便找一个字，然后计算出其 要占用的尺寸
     *
     * @return
     */
    private double getTestLineHeight() {
        // Line height comes from measuring one fixed sample character at fontSize, so every line
        // gets the same height whatever glyphs it holds.
        String lineHeight = "测";
        IFChartDimension textDim = IFGlyphUtils.calculateTextDimensionWithNoRotation(lineHeight, fontSize, 0);
        return textDim.getHeight();
    }

    /**
     * 计算每行的字数的最大宽度（单元格宽度-单元格的左右边距 - 文字2边距）
     */
    private double getMaxCellWidth4Font() {
        // Example: width 200, left and right padding 8 each, and PADDING at a density of 2 give
        // 200 - 16 - 4 = 180.
        return this.getRectWidth() - paddingLeft - paddingRight - (PixelUtil.toPixelFromDIP(PADDING) * 2);
    }

    /**
     * 单行字符居中、左对齐、右对齐 画字
     *
     * @param canvas
     * @param paint
     * @param textDim
     */
    private void dealTextInSingleLine(Canvas canvas, Paint paint, IFChartDimension textDim) {
        float posX, posY;
        // Center alignment ignores padding and centers on the whole view width.
        if (horizontalAlign == ReportConstants.ALIGN_CENTER) {
            posX = (float) (left + getRectWidth() * HALF - textDim.getWidth() * HALF);
        } else if (horizontalAlign == ALIGN_LEFT) {
            posX = left + paddingLeft + PixelUtil.toPixelFromDIP(FONT_GAP_LEFT);
        } else if ((horizontalAlign == ALIGN_RIGHT || isNum)) {
            float f = isNum ? PixelUtil.toPixelFromDIP(NUMBER_PADDING) : PixelUtil.toPixelFromDIP(PADDING);
            posX = (float) (getRectWidth() - textDim.getWidth() - paddingRight - f);
        } else {
            posX = left + paddingLeft + PixelUtil.toPixelFromDIP(FONT_GAP_LEFT);
        }
        // Top alignment adds only spacingBefore and PADDING. Bottom and center alignment also
        // subtract the clamped bottom spacing from getMaxSpacingAfter.
        if (isVerticalUp()) {
            posY = top + spacingBefore + PixelUtil.toPixelFromDIP(PADDING) ;
        } else if (isVerticalDown()) {
            posY = (float) (getRectHeight() - textDim.getHeight())
                    - this.getMaxSpacingAfter(textDim.getHeight());
        } else {
            posY = (float) (top + getRectHeight() * HALF - textDim.getHeight() * HALF)
                    - this.getMaxSpacingAfter(textDim.getHeight());
        }
        IFChartRect chartRect = new IFChartRect(FONT_GAP_LEFT + posX, posY, textDim.getWidth(), textDim.getHeight());
        //仅仅是微调右对齐的文字位置，要不只可视化对不上
        if (horizontalAlign == ALIGN_RIGHT) {
            chartRect.setX(chartRect.getX() - 2);
        }
        IFCacheTextStyle4Draw draw;
        // Justify gets the inner width (view width minus padding and both PADDING insets) as an
        // extra argument. Its rectangle x still comes from the default left branch unless the cell
        // is numeric.
        if (horizontalAlign == ALIGN_JUSTIFY) {
            draw = new IFCacheTextStyle4DrawJustify(text, chartRect,
                    this.getRectWidth() - PixelUtil.toPixelFromDIP(PADDING) * 2 - paddingLeft - paddingRight);
        } else {
            draw = new IFCacheTextStyle4Draw(text, chartRect);
        }
        this.cacheDraw.add(draw);
        draw.draw(canvas, paint);
    }

    /**
     * Clamps the bottom spacing to the room left below the text, between 0 and spacingAfter.
     * Example: height 50, text 20, spacingBefore 5, lineSpacing 3 and spacingAfter 30 give min(22,
     * 30) = 22. A spacingAfter of 0 or less is returned unchanged.
     */
    private float getMaxSpacingAfter(double textHeight) {
        float f = spacingAfter;
        if (spacingAfter > 0) {
            double gap = (this.getRectHeight() - (this.top + textHeight + this.spacingBefore + this.lineSpacing));
            f = (float) Math.max(0, Math.min(gap, spacingAfter));
        }
        return f;
    }

    /**
     * 初始化多行
     */
    private void initLineTexts(String[] relines, double maxWidth, Paint paint) {
        // Greedy cut by measured width: characters are appended until the piece exceeds maxWidth,
        // then all but the last character go out as a line and that character starts the next.
        // Example: maxWidth 30 with 10-pixel glyphs turns "abcdefg" into "abc", "def", "g".
        for (int n = 0; n < relines.length; n++) {
            // An empty explicit line becomes a space, so blank lines keep their place in
            // tmpTextLines.
            String tmpText = StringUtils.isEmpty(relines[n]) ? " " : relines[n];
            int characterNum = tmpText.length();
            StringBuilder tmpString = new StringBuilder();
            char h;
            for (int i = 0; i < characterNum; i++) {
                h = tmpText.charAt(i);
                tmpString.append(h);
                float tmpWidth = this.measureText4words(paint, tmpString.toString());
                if (tmpWidth > maxWidth) {//当计算到宽度大于maxWidth时截取前面的值，保存进去。空格问题需要修改。
                    // A single character wider than the line goes out alone. If it was the last
                    // character, the flush below then adds an empty string.
                    if (tmpString.length() == 1) {
                        tmpTextLines.add(tmpString.toString());//都是一个一个加减的这里有些丑陋
                        tmpString.delete(0, 1);
                    } else {
                        tmpTextLines.add(tmpString.substring(0, tmpString.length() - 1));
                        tmpString.delete(0, tmpString.length() - 1);
                    }
                }
                // The rest of each explicit line is flushed at its last character.
                if (i == characterNum - 1) {
                    tmpTextLines.add(tmpString.toString());
                }
            }
        }
    }

    /**
     * Paint width plus a quarter of the text size for each whitespace character, counted only when
     * the first space is not at index 0. Example: size 16 and "a b c" add 2 × 4 = 8. A null paint
     * or empty string measures 0.
     */
    private float measureText4words(Paint paint, String string) {
        float measureText = 0;
        if (paint == null || StringUtils.isEmpty(string)) {
            return measureText;
        }
        measureText = paint.measureText(string);
        //当含有间距时需要进行处理
        int index = string.indexOf(" ");
        if (index > 0) {
            int size = string.length();
            for (int i = 0; i < size; i++) {
                char tmp = string.charAt(i);
                if (Character.isWhitespace(tmp)) {
                    measureText = measureText + paint.getTextSize() / 4;
                }
            }
        }
        return measureText;
    }

    private void dealAutoWhenMoreLine(Canvas canvas, Paint paint, double lineHeight) {
        int lineCount = tmpTextLines.size();
        // This must run before the positions are computed. It sets lineSpacing from fontSize and
        // zeroes spacingBefore and spacingAfter, so the spacingBefore terms below are 0 and
        // getMaxSpacingAfter returns 0 in this pass.
        this.resetLineSpace();
        float posX, posY;
        // Block height uses fontSize plus lineSpacing per line, not the lineHeight argument.
        // Example: 3 lines at fontSize 20 give lineSpacing 4 and a block of 3 × 24 = 72.
        double useTextHeight = lineCount * (this.fontSize + this.lineSpacing);
        IFChartDimension tmptextDim;
        for (int i = 0; i < lineCount; i++) {
            if (isVerticalUp()) {
                // Top alignment steps each line down by lineHeight plus lineSpacing, starting
                // firstLineSpacing and PADDING below the top.
                posY = top + lineSpacing * i + this.firstLineSpacing + spacingBefore + (float) lineHeight * i
                        + PixelUtil.toPixelFromDIP(PADDING);
            } else if (isVerticalDown()) {
                // Example: height 100, block 72, lineHeight 23 and lineSpacing 4 place the lines
                // at 28, 55 and 82.
                posY = (float) (this.getRectHeight() - useTextHeight + (this.lineSpacing + lineHeight) * i) + spacingBefore
                        - this.getMaxSpacingAfter(lineCount * lineHeight);
            } else {
                posY = (float) (top + getRectHeight() * HALF - HALF * useTextHeight + (lineSpacing + lineHeight) * i + this.firstLineSpacing)
                        - this.getMaxSpacingAfter(lineCount * lineHeight);
            }

            String tmpText = tmpTextLines.get(i);
            tmptextDim = IFGlyphUtils.calculateTextDimensionWithNoRotation(tmpText, fontSize, 0);

            // Unlike the single-line case, left and default alignment use PADDING rather than
            // FONT_GAP_LEFT, and numeric right alignment uses PADDING rather than NUMBER_PADDING.
            if (horizontalAlign == ReportConstants.ALIGN_CENTER) {
                posX = (float) (left + getRectWidth() * HALF - tmptextDim.getWidth() * HALF);
            } else if (horizontalAlign == ALIGN_LEFT) {
                posX = left + paddingLeft + PixelUtil.toPixelFromDIP(PADDING);
            } else if ((horizontalAlign == ALIGN_RIGHT || isNum)) {
                posX = (float) (getRectWidth() - tmptextDim.getWidth() - paddingRight - PixelUtil.toPixelFromDIP(PADDING));
            } else {
                posX = left + paddingLeft + PixelUtil.toPixelFromDIP(PADDING);
            }
            boolean truncate = false;
            // A line that is not the last and would reach past the view bottom (plus half the line
            // spacing) gets its last character swapped for "...", and an empty line becomes
            // "..." alone. The loop then stops, so later lines are never drawn over it.
            if (i < (lineCount - 1) && posY + lineHeight + lineSpacing * HALF > this.getRectHeight()) {
                tmpText = tmpText.substring(0, Math.max(0, tmpText.length() - 1)) + "...";
                truncate = true;
            }

            // The size is the line's measurement taken before any ellipsis was appended.
            IFChartRect tmpRect = new IFChartRect(FONT_GAP_LEFT + posX, posY, tmptextDim.getWidth(), tmptextDim.getHeight());
            IFCacheTextStyle4Draw tmpCache;
            if (horizontalAlign == ALIGN_JUSTIFY) {
                tmpCache = new IFCacheTextStyle4DrawJustify(tmpText, tmpRect,
                        this.getRectWidth() - PixelUtil.toPixelFromDIP(PADDING) * 2 - paddingLeft - paddingRight);
            } else {
                tmpCache = new IFCacheTextStyle4Draw(tmpText, tmpRect);
            }
            this.cacheDraw.add(tmpCache);
            tmpCache.draw(canvas, paint);
            if (truncate) {//防止出现省略号的时候上面一部分被盖住
                break;
            }
        }
    }
    /*
     * ******************************处理自动换行
     * end*******************************************************************************
     */

    /**
     * 处理单行内容
     *
     * @param canvas
     * @param paint
     */
    private void dealSingleText(Canvas canvas, Paint paint) {
        // Lines break only at explicit newlines, never by width, and use the unscaled sample
        // height.
        this.initTextLineJustWithReline();
        this.dealAutoWhenMoreLine(canvas, paint, this.getTestLineHeight());
    }

    /**
     * 按照文本的换行符 处理候的结果
     */
    private void initTextLineJustWithReline() {
        String[] relines = this.toSplitAllReline(text);
        for (int i = 0; i < relines.length; i++) {
            tmpTextLines.add(relines[i]);
        }
    }

    /**
     * 单行字号最小缩放
     *
     * @param canvas
     * @param paint
     */
    private void dealSingle4ScaleTextSize(Canvas canvas, Paint paint) {
        // The text is split at explicit breaks first, so the scaling step can find the longest
        // line.
        initTextLineJustWithReline();
        this.initTextSizeWithScale();
        // A size driven to 0 means no positive size fit, so nothing is drawn.
        if (fontSize <= 0) {
            return;
        } else {
            // drawString set the Paint from the configured size, so the reduced size has to be
            // applied to it here.
            paint.setTextSize(fontSize);
            this.resetLineSpace();
            this.dealAutoWhenMoreLine(canvas, paint, this.getTestLineHeight());
        }
    }

    /**
     * 多行字号适应 ，暂定不适应
     *
     * @param canvas
     * @param paint
     */
    private void dealMoreLine4ScaleTextSize(Canvas canvas, Paint paint) {
    }

    /**
     * 单行缩放时的缩放的字号计算
     */
    private void initTextSizeWithScale() {
        // Character count stands in for width when picking the line to fit. On ties the later line
        // wins because of <=.
        int lineCount = tmpTextLines.size();
        String simpleString = "";
        String tmp;
        for (int i = 0; i < lineCount; i++) {
            tmp = tmpTextLines.get(i);
            if (simpleString.length() <= tmp.length()) {
                simpleString = tmp;
            }
        }
        // Unlike wrap mode, this width keeps the full inner width with no one-pixel margin.
        double maxWidth = getMaxCellWidth4Font();
        IFChartDimension textDim = IFGlyphUtils.calculateTextDimensionWithNoRotation(simpleString, fontSize, 0);
        if (textDim.getWidth() < maxWidth) {
            return;
        } else {
            // This loop writes the reduced size into the fontSize field for this draw; drawString
            // puts the configured size back after it. The size drops 1 unit per step until the
            // line fits. If it goes below 0, fontSize is set to 0 and the caller skips drawing.
            float tmpFontSize = fontSize;
            while (textDim.getWidth() > maxWidth) {
                tmpFontSize = tmpFontSize - 1;
                fontSize = tmpFontSize;
                textDim = IFGlyphUtils.calculateTextDimensionWithNoRotation(simpleString, fontSize, 0);
                if (tmpFontSize < 0) {
                    fontSize = 0;
                    break;
                }
            }
        }
    }

    private void resetLineSpace() {
        // Spacing is recomputed from the font size, and the padding taken from setPadding is
        // zeroed. For example, fontSize 20 gives lineSpacing 4 and firstLineSpacing 2. The zeroed
        // spacingBefore and spacingAfter hold for this draw; drawString restores them after it.
        lineSpacing = (int) (fontSize / LINE_SYSTEM_GAP_DENOMINATOR);
        firstLineSpacing = (int) (lineSpacing * HALF);
        spacingAfter = 0;
        spacingBefore = 0;
    }

    //处理旋转后的文字,旋转只有左右 上下居中与左对齐，底部对齐
    private void drawRotation(Canvas canvas, Paint paint) {
        // Rotated text is one block: newlines are not split and textStyle is ignored. The block is
        // measured once and placed inside the view.
        IFChartDimension rotationDim = IFGlyphUtils.calculateTextDimensionWithRotation(text, fontSize, 0);
        IFChartRect textRect = this.getRotationRectWithLayout(rotationDim);
        IFCacheTextStyle4DrawRotation cacheRotation = new IFCacheTextStyle4DrawRotation(text, textRect, rotation);
        cacheRotation.draw(canvas, paint);
        this.cacheDraw.add(cacheRotation);
    }

    private IFChartRect getRotationRectWithLayout(IFChartDimension rotationDim) {
        float rx, ry;
        double dimWidth = rotationDim.getWidth();
        double dimHeight = rotationDim.getHeight();
        // Padding plays no part here. A block wider than the view is centered whatever the
        // alignment; example: width 100 and block 140 give rx = -20.
        if (dimWidth > this.getRectWidth() || horizontalAlign == ReportConstants.ALIGN_CENTER) {
            rx = (float) ((this.getRectWidth() - dimWidth) * HALF);
        } else if (horizontalAlign == ALIGN_LEFT) {
            rx = left ;
        } else {
            // Every other alignment, justify included, lands flush right.
            rx = (float) (this.getRectWidth() - dimWidth);
        }

        // Same for height: a block taller than the view is centered even when top or bottom
        // alignment is set.
        if (dimHeight > this.getRectHeight()) {
            ry = (float) ((this.getRectHeight() - dimHeight) * HALF);
        } else if (isVerticalUp()) {
            ry = top;
        } else if (isVerticalDown()) {
            ry = (float) (this.getRectHeight() - dimHeight);
        } else {
            ry = (float) ((this.getRectHeight() - dimHeight) * HALF);
        }
        return new IFChartRect(rx, ry, dimWidth, dimHeight);
    }

    /**
     * Callers test this before isVerticalDown, so superscript or top alignment wins when both
     * apply.
     */
    private boolean isVerticalUp() {
        return verticalAlign == ReportConstants.VA_UP || extraTextStyle == SUPERSCRIPT;//靠上 or 上标
    }

    private boolean isVerticalDown() {
        return verticalAlign == ReportConstants.VA_DOWN || extraTextStyle == SUBSCRIPT;//靠下 or 下标
    }

    //用于区分文本还是数值
    public void setNum(boolean isNum) {
        this.isNum = isNum;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    /**
     * Returns the live Paint used for drawing. drawString overwrites the style fields it sets,
     * while other settings made through it persist.
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Overloads View.setRotation(float) with an int version that only stores the text angle; the
     * view itself is not rotated.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Stored as the configured size. Single-line scaling lowers it only for one draw.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setExtraTextStyle(int extraTextStyle) {
        this.extraTextStyle = extraTextStyle;
    }

    public void setVerticalTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * When true, vertical layout takes priority over rotation in drawString.
     */
    public void setVerticalText(boolean verticalText) {
        isVerticalText = verticalText;
    }

    public void setUnderLineText(boolean underLineText) {
        isUnderLineText = underLineText;
    }

    public void setShadowLayer(boolean shadowLayer) {
        isShadowLayer = shadowLayer;
    }

    public void setStrikeThruText(boolean strikeThruText) {
        isStrikeThruText = strikeThruText;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }


    /**
     * Overrides View.setPadding without calling super, so the values live only in these fields and
     * this call leaves the View's own padding unchanged. Top and bottom become spacingBefore and
     * spacingAfter.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingRight = right;
        this.spacingBefore = top;
        this.spacingAfter = bottom;
    }
}
