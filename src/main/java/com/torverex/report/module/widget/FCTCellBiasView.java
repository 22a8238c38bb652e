/*
 * Draws a diagonal header cell: lines fanned out from a corner split the view into wedges, and
 * each list entry is written in its own wedge, cut short with "..." when it would cross a line or
 * an edge. onMeasure caches the size, padding, line length and whole-degree angles, and onDraw
 * picks a layout by entry count. Two entries get one corner-to-corner line, three get two lines
 * ending two thirds along the far edges, and more get n-1 lines spaced 90/n degrees apart.
 * setBackSlash mirrors every layout onto the bottom-left corner. setTextSize must be called before
 * text offsets account for the font height.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class FCTCellBiasView extends View {
    private Paint paint; // 画笔
    /**
     * Set in onMeasure to a tenth of the shorter side, for example 10 for a 300x100 view.
     */
    private int safePadding = 0; // 文字安全间距

    private boolean backSlash = false; // false正斜杠 true反斜杠
    private List<String> content; // 展示内容
    private int maxLineLength = 0; // 对角线的最大长度
    private Paint.FontMetrics fontMetrics; // 字体度量
    /**
     * Derived only in setTextSize; until that call it stays 0, and so does every text offset
     * computed from it.
     */
    private float textHeight = 0; // 文字的高度

    /**** 计算直线夹角可复用的值 start ****/
    private int oneDiagonalAngle = 0; // 斜单元格直线与水平方向的夹角大小
    private int twoDiagonalAngleRight = 0; // 斜双格直线与水平方向的夹角小的大小
    private int twoDiagonalAngleLeft = 0; // 斜双格直线与水平方向的夹角大的大小
    private int twoDiagonalTextAngle = 0; // 斜双格字符的绘制角度
    private int twoDiagonalCenterAngle = 0; // 斜双格两条直线夹角的大小
    private int widthBiasAngle = 0; // view横边长到斜线的角度
    private int heightBiasAngle = 0; // view竖边长到斜线的角度
    private int viewWidth = 0; // view宽度
    private int viewHeight = 0; // view高度
    /**** 计算直线夹角可复用的值 end ****/

    public FCTCellBiasView(@NonNull Context context) {
        this(context, null);
    }

    public FCTCellBiasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FCTCellBiasView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOptions();
    }

    private void initOptions() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStrokeWidth(3);// 线条宽度
        fontMetrics = paint.getFontMetrics();//字体度量
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Everything below depends only on the measured size, so onDraw just reads cached values.
        // For a 300x100 view: oneDiagonalAngle 18, twoDiagonalAngleRight 12 (from 66/300),
        // twoDiagonalAngleLeft 26, twoDiagonalTextAngle 19, twoDiagonalCenterAngle 14,
        // widthBiasAngle 18 and heightBiasAngle 71.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        safePadding = Math.min(viewWidth, viewHeight) / 10;
        maxLineLength = getMaxLineLength();

        // 一条线的直线角度
        oneDiagonalAngle = getAngleByATan(getMeasuredHeight(), getMeasuredWidth());
        // 斜双格直线与水平方向的夹角小的大小
        twoDiagonalAngleRight = getAngleByATan(getMeasuredHeight() * 2 / 3, getMeasuredWidth());
        // 斜双格直线与水平方向的夹角大的大小
        twoDiagonalAngleLeft = getAngleByATan(getMeasuredHeight(), getMeasuredWidth() * 2 / 3);
        //斜双格字符的绘制角度
        twoDiagonalTextAngle = twoDiagonalAngleRight + (twoDiagonalAngleLeft - twoDiagonalAngleRight) / 2;
        // 斜双格两条直线夹角的大小
        twoDiagonalCenterAngle = twoDiagonalAngleLeft - twoDiagonalAngleRight;
        // view横边长到斜线的角度
        widthBiasAngle = getAngleByATan(viewHeight, viewWidth);
        // view竖边长到斜线的角度
        heightBiasAngle = getAngleByATan(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout depends only on the entry count; a null, empty or single-entry list draws
        // nothing here.
        if (content != null) {
            if (content.size() == 2) {
                drawOneDiagonal(canvas);
            } else if (content.size() == 3) {
                draw2Diagonal(canvas);
            } else if (content.size() > 3) {
                drawMultiDiagonal(canvas);
            }
        }
    }

    /**
     * 画一条对角线，2格
     */
    private void drawOneDiagonal(Canvas canvas) {
        // 直线
        canvas.save();
        // 是否是反斜杠的逻辑处理，将起始坐标移到view左下角，直线夹角变成负的
        if (backSlash) {
            // Moving the origin to the bottom-left and rotating by -2a before the +a below leaves
            // a net -a, so the same line rises toward the top-right corner.
            canvas.translate(0, viewHeight);
            canvas.rotate(-2 * oneDiagonalAngle);
        }
        canvas.rotate(oneDiagonalAngle);
        // maxLineLength is at least the full diagonal, so the rotated line spans the view even
        // though its angle is in whole degrees.
        canvas.drawLine(0, 0, maxLineLength, 0, paint);
        canvas.restore();

        // 字符
        canvas.save();
        // 计算文字开始的坐标位置
        int danX = getDanX(textHeight, oneDiagonalAngle);
        // danX is where the line has dropped by one text height. For a 300x100 view with angle 18
        // and textHeight 20 it is 20/tan 18° = 61, so top text starting there clears the line and
        // may be 239 wide; by symmetry the same width fits the opposite corner.
        int safeX = viewWidth - danX;
        String content1 = content.get(1);
        String content0 = content.get(0);
        content1 = getSafeTextInfo(content1, safeX);
        content0 = getSafeTextInfo(content0, safeX);
        // A baseline of textHeight - descent puts the glyph tops at y 0, since textHeight is
        // descent minus top.
        if (!backSlash) {
            // 右上角
            canvas.drawText(content0, 0, content0.length(), danX, textHeight - fontMetrics.descent, paint);
            // 左下角
            canvas.drawText(content1, 0, content1.length(), 0, viewHeight - fontMetrics.descent, paint);
        } else {
            // 左上角
            canvas.drawText(content0, 0, content0.length(), 0, textHeight - fontMetrics.descent, paint);
            // 右下角
            canvas.drawText(content1, 0, content1.length(), danX, viewHeight - fontMetrics.descent, paint);
        }

    }


    /**
     * 画两条对角线，3格
     */
    private void draw2Diagonal(Canvas canvas) {
        // 直线
        if (!backSlash) {
            // 正斜杠直线，终点在右边
            canvas.drawLine(0, 0, viewWidth, viewHeight * 2 / 3, paint);
            // 正斜杠直线，终点在底边
            canvas.drawLine(0, 0, viewWidth * 2 / 3, viewHeight, paint);
        } else {
            // 反斜杠直线，终点在右边
            canvas.drawLine(0, viewHeight, viewWidth, viewHeight / 3, paint);
            // 反斜杠直线，终点在顶边
            canvas.drawLine(0, viewHeight, viewWidth * 2 / 3, 0, paint);
        }

        // 文字
        // danX1类似于drawOneDiagonal的danX
        int danX1 = getDanX(textHeight, twoDiagonalAngleRight);
        // danX1 comes from the shallow line, so the top text may run from there to the right edge.
        // danX2 comes from the steep line, which meets the bottom two thirds across, so the bottom
        // text may run up to 2W/3 - danX2.
        int safeX1 = viewWidth - danX1;
        // danX2类似于drawOneDiagonal的danX
        int danX2 = getDanX(textHeight, twoDiagonalAngleLeft);
        int safeX2 = (int) (viewWidth * 2 / 3 - danX2);
        String originText0 = content.get(0);
        String originText1 = content.get(1);
        String originText2 = content.get(2);

        // 计算第2个文字最大长度，涉及到斜线交点处的文字展示
        boolean isTextLineIntersectWithLong = twoDiagonalTextAngle > widthBiasAngle;
        // The middle text follows the ray between the lines. If that ray is steeper than the
        // diagonal it leaves through the bottom edge, with length H/sin(angle); otherwise it
        // leaves through the right edge, with length W/cos(angle). For 300x100, 19 exceeds 18,
        // giving 100/sin 19° = 307.
        int textLineLength;
        if (isTextLineIntersectWithLong) {
            textLineLength = sinBiasLength(viewHeight, twoDiagonalTextAngle);
        } else {
            textLineLength = sinBiasLength(viewWidth, 90 - twoDiagonalTextAngle);
        }
        // danX类似于drawOneDiagonal的danX，中间字符的起始坐标
        float danX = getDanX(textHeight / 2f, twoDiagonalCenterAngle / 2);
        // Each line lies half the centre angle from the text ray, so danX is how far out the wedge
        // first becomes textHeight wide. The text starts there, and the length shrinks by that
        // amount and by padding at both ends. For 300x100 with textHeight 20: 10/tan 7° = 81,
        // leaving 307 - 81 - 20 = 206.
        textLineLength = (int) (textLineLength - danX);// 字符长度修正
        textLineLength -= safePadding * 2;

        canvas.save();
        if (!backSlash) {
            // 第一个字符
            String content0 = getSafeTextInfo(originText0, safeX1 - safePadding);
            // 第三个字符
            String content2 = getSafeTextInfo(originText2, safeX2 - safePadding);
            // 右上角
            canvas.drawText(content0, 0, content0.length(), danX1, textHeight - fontMetrics.descent, paint);
            // 左下角
            canvas.drawText(content2, 0, content2.length(), 0, viewHeight - fontMetrics.descent, paint);

            // 中间的字符
            canvas.rotate(twoDiagonalTextAngle);
            String content1 = getSafeTextInfo(originText1, textLineLength);
            // A baseline of textHeight/2 - descent centres the glyph box on the rotated ray.
            canvas.drawText(content1, 0, content1.length(), danX + safePadding,
                    textHeight / 2 - fontMetrics.descent, paint);
        } else {

            // 第一个字符
            String content0 = getSafeTextInfo(originText0, safeX2 - safePadding);
            // 第三个字符
            String content2 = getSafeTextInfo(originText2, safeX1 - safePadding);
            // 左上角
            canvas.drawText(content0, 0, content0.length(), 0, textHeight - fontMetrics.descent, paint);
            // 右下角
            canvas.drawText(content2, 0, content2.length(), danX1, viewHeight - fontMetrics.descent, paint);

            //中间的字符
            canvas.translate(0, viewHeight);
            // When mirrored, the steep line meets the top edge, so the top-left text is limited by
            // safeX2 and the bottom-right text starts at danX1. The middle text rises from the
            // bottom-left with the rotation reversed and reuses the same length and offsets.
            canvas.rotate(-twoDiagonalTextAngle);
            String content1 = getSafeTextInfo(originText1, textLineLength);
            canvas.drawText(content1, 0, content1.length(), danX + safePadding, textHeight / 2 - fontMetrics.descent,
                    paint);
        }
        canvas.restore();
    }

    /**
     * 多条斜线
     */
    private void drawMultiDiagonal(Canvas canvas) {
        // 利用角度算所有斜线
        if (backSlash) {
            // Turns the frame so the origin sits at the bottom-left, with x running up the left
            // edge and y along the bottom. Angles below are then measured from the left edge, and
            // the roles of width and height swap.
            canvas.rotate(-90);
            canvas.translate(-viewHeight, 0);
        }
        int angle;
        canvas.save();
        // Integer division: 4 entries give 22°, with lines at 22, 44 and 66 and text at 11, 33, 55
        // and 77, and the last wedge takes the leftover 24°.
        angle = 90 / content.size();
        for (int i = 0; i < content.size() - 1; i++) {
            canvas.rotate(angle);
            canvas.drawLine(0, 0, maxLineLength, 0, paint);
        }
        canvas.restore();

        // 取角度两两之间的中点值，利用角度画字符
        canvas.save();
        canvas.rotate(angle / 2);
        // x is the distance along the text ray at which the wedge, half its angle on each side,
        // fits half the text height on each side, plus padding; y centres the glyph box on the
        // ray.
        float x = getDanX(textHeight / 2f, angle / 2) + safePadding;
        float y = textHeight / 2 - fontMetrics.descent;
        for (int i = 0; i < content.size(); i++) {
            int textAngle = i * angle + angle / 2;
            String text = content.get(i);
            boolean isTextLineIntersectWithLong;
            // Chooses the edge the text ray leaves by. In the normal frame the ray hits the bottom
            // once it is steeper than widthBiasAngle; in the turned frame it hits the top while it
            // is closer to the left edge than heightBiasAngle. In those cases the length is
            // viewHeight over the matching sine or cosine, and otherwise viewWidth over the other
            // function.
            if (backSlash) {
                isTextLineIntersectWithLong = textAngle < heightBiasAngle;
            } else {
                isTextLineIntersectWithLong = textAngle > widthBiasAngle;
            }
            int textLineLength;
            if (isTextLineIntersectWithLong) {
                if (backSlash) {
                    textLineLength = cosBiasLength(viewHeight, textAngle);
                } else {
                    textLineLength = sinBiasLength(viewHeight, textAngle);
                }
            } else {
                if (backSlash) {
                    textLineLength = sinBiasLength(viewWidth, textAngle);
                } else {
                    textLineLength = cosBiasLength(viewWidth, textAngle);
                }
            }
            // Removes the start offset and padding at both ends; a negative result truncates the
            // text to nothing.
            textLineLength = (int) (textLineLength - x);// 字符长度修正
            textLineLength -= safePadding * 2;
            text = getSafeTextInfo(text, textLineLength);
            canvas.drawText(text, 0, text.length(), x, y, paint);
            canvas.rotate(angle);
        }
        canvas.restore();
    }

    /**
     * 获取x轴的值
     */
    private int getDanX(float height, int angle) {
        // Distance along a ray at which a line the given angle away is height apart,
        // height/tan(angle), truncated. With angle 0 and a positive height, the quotient is
        // Infinity, which casts to Integer.MAX_VALUE.
        return (int) (height / Math.tan(Math.PI * angle / 180));
    }

    /**
     * 利用三角形正弦计算斜边长短
     */
    private int sinBiasLength(float opposite, int angle) {
        // Length of a ray that covers the given distance at the given angle: distance/sin(angle),
        // truncated.
        return (int) (opposite / Math.sin(Math.PI * angle / 180));
    }

    /**
     * 利用三角形余弦计算斜边长短
     */
    private int cosBiasLength(float opposite, int angle) {
        // Length of a ray that covers the given distance at the given angle: distance/cos(angle),
        // truncated.
        return (int) (opposite / Math.cos(Math.PI * angle / 180));
    }

    /**
     * 利用边长算角度
     */
    private int getAngleByATan(int oppositeSide, int side) {
        // Returns atan(oppositeSide/side) in degrees, truncated toward zero. A zero side gives 90
        // for a positive oppositeSide, and two zeros give NaN, which casts to 0.
        return (int) (180 * Math.atan(oppositeSide / (double) side) / Math.PI);
    }

    /**
     * 获取文字高度
     */
    private float getTextHeight() {
        // top is negative, so this is the full height from the highest glyph top to the lowest
        // descent.
        return fontMetrics.descent - fontMetrics.top;
    }

    /**
     * 获取斜线的最大长度
     */
    private int getMaxLineLength() {
        // Adding 1 makes up for the truncating cast, so the line is never shorter than the
        // diagonal.
        return (int) (Math.sqrt(viewHeight * viewHeight + viewWidth * viewWidth) + 1);
    }

    /**
     * 获得每一行安全文字数量
     */
    private int getOneLineSafeCount(Paint paint, String content, int safeX) {
        // Tries the longest prefix first and returns the length of the first prefix whose bounds
        // fit safeX. It returns 0 for an empty string or when no prefix fits, including any
        // negative safeX.
        int index = 0;
        Rect textBound = new Rect();
        for (int i = content.length() - 1; i >= 0; i--) {
            paint.getTextBounds(content, 0, i + 1, textBound);
            if (textBound.width() <= safeX) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    /**
     * 文字截取
     */
    private String getSafeTextInfo(String originText, int safeWidth) {
        // When the text does not fit, the fit is measured again with "..." in front, so a count
        // above 3 keeps count - 3 original characters plus the ellipsis in about the same width;
        // if "...Reven" fits, "Revenue" becomes "Reven...". With 3 or fewer, the first count
        // characters are kept without an ellipsis.
        int count = getOneLineSafeCount(paint, originText, safeWidth);
        if (count != originText.length()) {
            count = getOneLineSafeCount(paint, "..." + originText, safeWidth);
            if (count > 3) {
                originText = originText.substring(0, count - 3) + "...";
            } else {
                count = Math.min(count, originText.length());
                originText = originText.substring(0, count);
            }
        }
        return originText;
    }

    /**** 属性设置方法 start ****/

    public void setData(List<String> data) {
        // Keeps the caller's list itself; its size chooses the layout in onDraw.
        content = data;
    }

    public void setBackSlash(boolean backSlash) {
        this.backSlash = backSlash;
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics(); // 这句话也要设置，不然文字高度会有偏差
        // textHeight is derived only here, so text placement depends on this call having been
        // made.
        textHeight = getTextHeight();
    }

    public void setTextColor(int textColor) {
        paint.setColor(textColor);
    }

    public void setBold() {
        // Each style setter replaces the whole typeface, so calls do not combine; setBoldItalic
        // gives both.
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(font);
    }

    public void setItalic() {
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        paint.setTypeface(font);
    }

    public void setBoldItalic() {
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        paint.setTypeface(font);
    }
    /**** 属性设置方法 end ****/
}
