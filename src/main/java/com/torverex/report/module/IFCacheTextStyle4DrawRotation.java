/*
 * Draws a text string turned by a given angle in degrees, replacing the parent style's normal
 * drawing. The canvas is moved to a corner of the text rectangle chosen by the sign of the angle,
 * then rotated. It is saved before and restored after, so later drawing is unaffected.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torverex.report.module.bean.IFChartRect;

public class IFCacheTextStyle4DrawRotation extends IFCacheTextStyle4Draw{
    private int rotation = 0;
    public IFCacheTextStyle4DrawRotation(String text, IFChartRect textRect, int rotation) {
        super(text, textRect);
        this.rotation = rotation;
    }

    @Override
    protected void drawNormal(Canvas canvas, Paint paint){
        canvas.save();
        paint.setTextAlign(Paint.Align.LEFT);
        float size = paint.getTextSize();
        if(rotation > 0){
            //旋转角度大于0度时，长边在右下，短边在左上
            float rotaX = (float) (size * Math.sin((Math.abs(rotation) * Math.PI / 180)));
            // For rotation 30 and text size 20, rotaX = 20 * sin(30°) = 10. The baseline origin
            // therefore sits 10 px right of the rectangle's left edge, on its bottom edge.
            canvas.translate((float) textRect.getX() + rotaX, (float) (textRect.getY() + textRect.getHeight()));
        }else{
            //旋转角度小于0度时，长边在左下，短边在右上
            float rotaY = (float) (size * Math.cos((Math.abs(rotation) * Math.PI / 180)));
            // Rotation 0 also lands here: rotaY = size * cos(0) = size, so the baseline is one
            // text size below the rectangle's top.
            canvas.translate((float) textRect.getX(), (float) textRect.getY() + rotaY);
        }
        // Canvas rotation turns clockwise for positive degrees, so negating it turns a positive
        // angle counterclockwise about the translated origin.
        canvas.rotate(-rotation);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }
}
