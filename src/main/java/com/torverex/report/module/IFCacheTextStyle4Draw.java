/*
 * Draws one line of text at the top-left of a rect, with the baseline placed |top + descent| of
 * the font metrics below the rect's y. Nothing is drawn when the rect is null or the text is
 * empty; subclasses change the layout by overriding drawNormal.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.base.utils.StringUtils;
import com.torverex.report.module.bean.IFChartRect;

/**
 * 文字绘制
 */
public class IFCacheTextStyle4Draw {
    protected String text = "";
    protected IFChartRect textRect;

    public IFCacheTextStyle4Draw(String text, IFChartRect rect) {
        this.text = text;
        this.textRect = rect;
    }

    public void draw(Canvas canvas, Paint paint) {
        // 文字绘制
        if (textRect == null || StringUtils.isEmpty(text)) {
            return;
        }

        this.drawNormal(canvas, paint);
    }

    protected void drawNormal(Canvas canvas, Paint paint) {
        int textX = (int) textRect.getX();
        int textY = (int) textRect.getY();

        // 获取测量文字高度
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative and descent positive; for example top −30 and descent 8 put the
        // baseline 22 px below the rect's y.
        float baseY = Math.abs(fm.top + fm.descent);

        // These settings stay on the caller's Paint after drawing.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        canvas.drawText(text, 0, text.length(), textX, textY + baseY, paint);
    }
}
