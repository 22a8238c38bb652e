/*
 * Spreads the text across cellWidth by adding spaces after each character until the measured width
 * of the text so far reaches that character's share of the line, then draws the padded string in
 * one call. The baseline sits |ascent| below the rect's y.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.module.bean.IFChartRect;

/**
 * 两端对齐（ALIGN_JUSTIFY）时，文字的绘制设置
 */
public class IFCacheTextStyle4DrawJustify extends IFCacheTextStyle4Draw {
    private float cellWidth;

    public IFCacheTextStyle4DrawJustify(String text, IFChartRect rect, float cellWidth) {
        super(text, rect);
        this.cellWidth = cellWidth;
    }

    @Override
    protected void drawNormal(Canvas canvas, Paint paint) {
        int textX = (int) textRect.getX();
        int textY = (int) textRect.getY();

        // 获取测量文字高度
        float baseY = Math.abs(paint.ascent());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        float bottom = textY + baseY;

        //两端对齐处理
        int size = text.length(); //获取文字的长度
        if (size == 0) {
            return;
        }

        float space = 0;
        if (size == 1) {
            space = 0;
        } else {
            // Extra width per gap between characters, truncated: cellWidth 100, rect width 40 and
            // 4 characters give (100 − 40) / 3 = 20.
            space = (int) ((cellWidth - textRect.getWidth())/(size - 1));
        }

        // Width of each character's slot; with the numbers above, 40 / 4 + 20 = 30, so character i
        // should end at (i + 1) × 30 or later.
        float base = (int)(textRect.getWidth() / size) + space;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < size; i ++) {
            sb.append(text.charAt(i));
            // Padding grows one space width at a time, so ends land at or just past each target; a
            // character already past its target gets no padding.
            while (paint.measureText(sb.toString()) < (i + 1)* base) {
                sb.append(" ");
            }
        }

        canvas.drawText(sb.toString(), textX, bottom, paint);

    }
}
