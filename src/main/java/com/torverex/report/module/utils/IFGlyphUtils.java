/*
 * Measures the bounding box of text for chart and cell layout, for stacked vertical text,
 * multi-line horizontal text, and text rotated by an angle in degrees. Every call sets its font
 * size on one static Paint and reuses one static Rect, so all calls share that state. Horizontal
 * lines are measured as ascent height by measured width, using a pooled IFChartDimension that is
 * acquired and released within each call. The rotated size is the axis-aligned box around the
 * unrotated one.
 */
package com.torverex.report.module.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.Pools;

import com.torverex.base.utils.StringUtils;
import com.torverex.report.module.bean.IFChartDimension;

public class IFGlyphUtils {


    private static final Paint CACHED_PAINT = new Paint();

    /**
     * Characters above this code are treated as wide glyphs that stand upright in vertical text.
     */
    private static final int CH_NUM = 127;

    private static final double PIE_ANGLE = 180f;

    private static final char ELLIPSIS = '\u2026';

    private static final Pools.SimplePool<IFChartDimension> DIMENSION_POOL
            = new Pools.SimplePool<>(10);

    private static final Rect textBounds = new Rect();


    /**
     * 计算没有旋转的bounds
     */
    public static IFChartDimension calculateTextDimensionWithNoRotation(String content, float fontSize, int
            verticalText) {
        // Null or empty text measures 0 by 0. In vertical mode each character is measured alone,
        // and the stack width is the widest character. Wide glyphs add their height to the total.
        // Other characters count as turned on their side: their height goes to the width and their
        // width is added to the total. The ellipsis character is handled as a side-turned
        // character.
        if (StringUtils.isEmpty(content)) {
            return new IFChartDimension(0, 0);
        } else {
            double w = 0f;
            double h = 0f;
            CACHED_PAINT.setTextSize(fontSize);
            if (verticalText == ReportConstants.VERTICALTEXT) {
                char[] paramAry = content.toCharArray();
                for (int i = 0; i < paramAry.length; i++) {
                    char cc = paramAry[i];
                    CACHED_PAINT.getTextBounds(paramAry, i, 1, textBounds);
                    if (cc > CH_NUM && cc != ELLIPSIS) { // 说明是汉字
                        w = Math.max(w, textBounds.width());
                        h += textBounds.height();
                    } else {
                        w = Math.max(w, textBounds.height());
                        h += textBounds.width();
                    }
                }

            } else {
                // The text is split on line breaks after escaped line breaks are turned into real
                // ones. The box width is the widest line, and its height is the sum of the line
                // heights.
                String[] rt = changeAllReline2Normal(content).split("\n");
                IFChartDimension dimension = DIMENSION_POOL.acquire();
                if (dimension == null) {
                    dimension = new IFChartDimension();
                }

                for (int i = 0; i < rt.length; i++) {
                    stringDimensionWithRotation(rt[i], fontSize, 0, CACHED_PAINT, dimension);
                    w = Math.max(w, dimension.getWidth());
                    h += dimension.getHeight();
                }
                DIMENSION_POOL.release(dimension);
            }
            return new IFChartDimension(w, h);

        }
    }

    /**
     * 计算旋转后的文字的宽高
     *
     * @param dim      out param
     */
    private static void stringDimensionWithRotation(String string, float fontSize,
                                                    int rotation, Paint paint, IFChartDimension dim) {
        // A positive font size is only a check here: the paint must already have its text size set
        // by the caller. With rotation 0, cos is 1 and sin is 0, so width is the measured text
        // width and height is the absolute ascent.
        if (fontSize > 0f) {
            float norHeight = Math.abs(paint.ascent());
            double norWidth = paint.measureText(string);

            double nRotation = Math.toRadians(rotation);
            double cos = Math.abs(Math.cos(nRotation));
            double sin = Math.abs(Math.sin(nRotation));

            dim.setWidth(norWidth * cos + norHeight * sin);
            dim.setHeight(norWidth * sin + norHeight * cos);
        } else {
            dim.setWidth(0f);
            dim.setHeight(0f);
        }
    }

    /**
     * 去除多余的反斜杠
     */
    public static String changeAllReline2Normal(String value) {
        if (!StringUtils.isEmpty(value)) {
            // Replaces each backslash-backslash-n sequence in the text with a newline. Null or
            // empty input is returned unchanged.
            return value.replace("\\\\n", "\n");
        }

        return value;
    }

    public static IFChartDimension calculateTextDimensionWithRotation(String content, float fontSize, int rotation) {
        // Measures with 0 as the vertical-text flag, then turns the result into the rotated
        // bounding box.
        IFChartDimension te = calculateTextDimensionWithNoRotation(content, fontSize, 0);
        return calDimWithRotation(te, rotation);
    }

    private static IFChartDimension calDimWithRotation(IFChartDimension te, int rotation) {
        // For example, 90 degrees swaps width and height. At 45 degrees a 10 by 4 box becomes
        // about 9.9 by 9.9, since each side is 0.707 times 14. A rotation of 0 returns the same
        // object.
        if (rotation != 0f) {
            double rotRadians = Math.PI * rotation / PIE_ANGLE;
            double w = Math.abs(Math.cos(rotRadians) * te.getWidth()) + Math.abs(Math.sin(rotRadians) * te.getHeight());
            double h = Math.abs(Math.cos(rotRadians) * te.getHeight()) + Math.abs(Math.sin(rotRadians) * te.getWidth());
            te = new IFChartDimension(w, h);
        }

        return te;
    }
}
