/*
 * Draws text vertically, one character per line, starting at the text rectangle's top-left corner.
 * After each character it steps down by line height plus line spacing.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.module.bean.IFChartRect;

public class IFCacheTextStyle4DrawVertical extends IFCacheTextStyle4Draw {

    private double lineSpacing = 0;

    private double lineHeight = 0;

    public IFCacheTextStyle4DrawVertical(String text, IFChartRect textRect, double lineSpacing, double lineHeight) {
        super(text, textRect);
        this.lineSpacing = lineSpacing;
        this.lineHeight = lineHeight;
    }

    @Override
    protected void drawNormal(Canvas canvas, Paint vPaint){
        int x = (int) textRect.getX();
        int y = (int) textRect.getY();
        // The ascent is the distance from the baseline up to the glyph tops. Adding it to y puts
        // each character's top, not its baseline, at the current line position.
        float height = Math.abs(vPaint.ascent());
        vPaint.setTextAlign(Paint.Align.LEFT);
        vPaint.setAntiAlias(true);
        for (int i = 0, size = text.length(); i < size; i++) {
            canvas.drawText(text, i, (i + 1), x, y + height, vPaint);
            // With lineHeight 14 and lineSpacing 2, characters start at y, y+16, y+32. The int
            // cast drops any fractional part of each step.
            y = (int) (y + (lineSpacing + lineHeight));
        }
    }
}
