/*
 * Holds one border segment together with a stroke paint set up from a BorderItem. A "double"
 * border is prebuilt as two parallel half-width lines; any other border is a single line. draw
 * paints the segment where it was built. cacheDraw repaints it at a new anchor plus the stored pre
 * offset, using translation or a moved rect. Both temporarily drop strokes thinner than 1 pixel
 * after scaling to hairline width.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.torverex.base.utils.StringUtils;
import com.torverex.report.module.bean.BorderItem;
import com.torverex.report.module.utils.BorderHelper;

public class BorderItemCache {
    /**
     * Each line of a double border is moved 0.75 × width off the centre. For example, width 2
     * gives lines at −1.5 and +1.5, each stroked 1 wide.
     */
    private static final float DOUBLE_OFFSET_SCALE = 0.75F;
    private Path path;
    private Paint paint;
    private RectF rectF;
    private boolean usePath;
    private float startX;
    private float startY;
    /**
     * Offset of this segment from the start of its cell edge. cacheDraw adds it to the anchor it
     * is given, so the setters change where later cached draws land.
     */
    private float preX;
    private float preY;

    public BorderItemCache(BorderItem item, float startX, float startY, float endX, float endY, float preX, float preY) {
        this.startX = startX;
        this.startY = startY;

        this.preX = preX;
        this.preY = preY;

        path = new Path();
        paint = new Paint();
        rectF = new RectF(startX, startY, endX, endY);

        path.reset();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(item.getWidth());
        paint.setColor(item.getColor());
        paint.setPathEffect(BorderHelper.getPathEffect(item.getType()));
        usePath = StringUtils.equals(item.getType(), "double");
        if (usePath) {
            //计算path
            float offset = item.getWidth() * DOUBLE_OFFSET_SCALE;
            // startX equal to endX marks a vertical segment, so the pair is split along x. Every
            // other segment is treated as horizontal and split along y.
            if (startX == endX) {
                //竖线
                path.moveTo(startX - offset, startY);
                path.lineTo(endX - offset, endY);
                path.moveTo(startX + offset, startY);
                path.lineTo(endX + offset, endY);
            } else {
                //横线
                path.moveTo(startX, startY - offset);
                path.lineTo(endX, endY - offset);
                path.moveTo(startX, startY + offset);
                path.lineTo(endX, endY + offset);
            }
            //path绘制模式下，宽度需要缩进
            paint.setStrokeWidth(item.getWidth() / 2);
        } else {
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
        }
    }

    public void draw(Canvas canvas, float currentScaleXY) {
        float oldStrokeWidth = paint.getStrokeWidth();
        boolean isRevise = reviseWidth4CurrentScale(paint, oldStrokeWidth, currentScaleXY);

        // A single line with no path effect uses drawLine. A path effect or a double border needs
        // the prebuilt path.
        if (paint.getPathEffect() == null && !usePath) {
            canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        } else {
            canvas.drawPath(path, paint);
        }

        if (isRevise) {
            // 滚动、画出多个选中框不能影响后续的绘画，需重置画笔的宽度
            paint.setStrokeWidth(oldStrokeWidth);
        }
    }

    private boolean reviseWidth4CurrentScale(Paint paint, float oldStrokeWidth, float currentScaleXY) {
        boolean isRevise;
        if (oldStrokeWidth * currentScaleXY < 1f) {
            // 如果边框的宽乘以缩放系数后其宽度小于1，就将其设置为0（细线）来画，否则有的边框会画不出来
            paint.setStrokeWidth(0f);
            isRevise = true;
        } else {
            isRevise = false;
        }
        return isRevise;
    }

    public void cacheDraw(Canvas canvas, float x, float y, float currentScaleXY) {
        float oldStrokeWidth = paint.getStrokeWidth();
        boolean isRevise = reviseWidth4CurrentScale(paint, oldStrokeWidth, currentScaleXY);
        if (paint.getPathEffect() == null && !usePath) {
            // offsetTo keeps the rect's width and height, so the line keeps its length and
            // direction while its start moves to the anchor plus pre.
            rectF.offsetTo(preX + x, preY + y);
            canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
        } else {
            // Shifting by the anchor minus the original start plus pre places the path just as
            // offsetTo places the line. Translating back afterwards leaves later draws on the
            // canvas unmoved.
            float dx = x - startX + preX;
            float dy = y - startY + preY;

            canvas.translate(dx, dy);
            canvas.drawPath(path, paint);
            canvas.translate(-dx, -dy);
        }

        if (isRevise) {
        // 滚动、画出多个选中框不能影响后续的绘画，需重置画笔的宽度
            paint.setStrokeWidth(oldStrokeWidth);
        }
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getPreX() {
        return preX;
    }

    public void setPreX(float preX) {
        this.preX = preX;
    }

    public float getPreY() {
        return preY;
    }

    public void setPreY(float preY) {
        this.preY = preY;
    }
}
