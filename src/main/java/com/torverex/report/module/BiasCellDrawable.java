/*
 * Splits a cell rectangle into wedges with rays fanned from one left corner, one ray per label,
 * and writes each label inside its wedge. drawContent runs the pipeline in a fixed order: measure
 * the text height, build one ray angle per text, turn each angle into the point where the ray
 * leaves the rectangle, then stroke the rays and place the labels. Before painting,
 * generateHOffset measures each wedge and stores the distance along the ray and the perpendicular
 * lift at which the text first fits. The painter is chosen by label count: two, three, or any
 * other count. angleList, lineEndList, realVoffsetList and textPath are shared state that each
 * drawContent call rebuilds or resets.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiasCellDrawable extends Drawable {
    private static final float DEGREE_180 = 180F;
    private static final float DEGREE_90 = 90F;
    /**
     * Used only for three labels, where the two slanted rays get slopes of 0.6 times and 1/0.6
     * times the diagonal's slope. For example, with width 100 and height 60 these are 0.36 and
     * 1.0, which is about 19.8° and 45°.
     */
    private static final double TAN = 0.6d;
    /**
     * generateHOffset tries label distances of 20, 40, 60 and so on along each ray until the text
     * fits in its wedge.
     */
    private static final int START_VALUE = 20;
    private static final int COUNT_VALUE  = 20;
    private static final float FONT_SIZE_ZOOM = 0.8F;
    /**
     * Baseline gaps in pixels. TITLE_GAP is added to the text height for the first label in the
     * backSlash two-label layout, and DEFAULT_GAP lifts the bottom-left label off the bottom edge.
     */
    private static final float TITLE_GAP = 1f;
    private static final float DEFAULT_GAP = 4f;


    /**
     * Only draw sets this, from getBounds. drawContent uses it for the ray origin and the label
     * edges, so draw must have run first; otherwise the null rect throws inside drawContent, and
     * the exception is only logged.
     */
    private Rect rect;
    /**
     * A single path is reused for every ray and every label, and each use resets it first.
     */
    private Path textPath;
    private Paint paint;
    private JSONObject options;
    /**
     * Picks the mirrored layout. When false, rays start at the top-left corner and angles grow
     * downward from the top edge. When true, rays start at the bottom-left corner.
     */
    private boolean backSlash = false;
    /**
     * Ray angles in radians measured from the horizontal, one per label, kept in the order the
     * labels are given.
     */
    private List<Double> angleList = new ArrayList<>();
    private transient List<PointF> lineEndList = new ArrayList<>();
    /**
     * Full line height of the shrunk font (descent minus ascent). It sets how wide a wedge must be
     * before a label fits.
     */
    private float textHeight = 0F;

    /**
     * Perpendicular label offsets, one per wedge that fits, kept index-aligned with the distances
     * that generateHOffset returns.
     */
    private List<Float> realVoffsetList = new ArrayList<>();

    private JSONArray texts;

    public BiasCellDrawable() {
        textPath = new Path();
        paint = new Paint();
    }

    /**
     * Painting happens only when a caller passes a canvas to drawContent; this override records
     * the bounds that drawContent depends on.
     */
    @Override
    public void draw(Canvas canvas) {
        rect = getBounds();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * This changes the caller's paint: text size is cut to 80% and anti-aliasing is turned on, so
     * passing the same paint again shrinks the text again. Width and height come from the canvas,
     * while line positions add rect's left and top. The texts come from setTexts. Any exception,
     * including a null texts, is logged and ends the drawing.
     */
    public void drawContent(Canvas canvas, Paint paint) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        try {
            paint.setTextSize(paint.getTextSize() * FONT_SIZE_ZOOM);
            Paint.FontMetrics fm = paint.getFontMetrics();
            setTextHeight(fm.descent - fm.ascent);

            generateAngleList(width, height);
            generateLineEndList(width, height);
            paint.setAntiAlias(true);

            drawTextOnBias(canvas, getLineEndList(), paint);
        } catch (Exception e) {
            IFLogger.e("error in draw biastypecell");
        }
    }


    /**
     * The label count chooses the fan. With two labels, the rays are the diagonal and the left
     * edge. With three labels, the rays are the two tilted rays from TAN plus the left edge. Any
     * other count splits 90° evenly, so the last ray is always the vertical edge in the default
     * layout. For zero labels the list stays empty and nothing is drawn.
     */
    private void generateAngleList(double width, double height) {
        angleList.clear();
        int textSize = texts.length();

        switch (textSize) {
            case 0:
                break;

            case 2:
                if (backSlash) {
                    getAngleList().add(Math.atan(height / width));
                    getAngleList().add(0d);
                } else {
                    getAngleList().add(Math.atan(height / width));
                    getAngleList().add(Math.PI / 2);
                }
                break;

            case 3:
                if (backSlash) {
                    getAngleList().add(Math.atan(height / TAN / width));
                    getAngleList().add(Math.atan(height * TAN / width));
                    getAngleList().add(0d);
                } else {
                    getAngleList().add(Math.atan(height * TAN / width));
                    getAngleList().add(Math.atan(height / TAN / width));
                    getAngleList().add(Math.PI / 2);
                }
                break;

            // Four labels give 22.5°, 45°, 67.5° and 90°, or in backSlash mode 67.5°, 45°, 22.5°
            // and 0°. A single label gets 90° alone.
            default:
                for (int i = 1; i <= textSize; i++) {
                    if (backSlash) {
                        getAngleList().add((DEGREE_90 / textSize) * (textSize - i) / DEGREE_180 * Math.PI);
                    } else {
                        getAngleList().add((DEGREE_90 / textSize) * i / DEGREE_180 * Math.PI);
                    }
                }
                break;
        }
    }

    private List<Double> getAngleList() {
        return angleList;
    }

    private List<PointF> getLineEndList() {
        return lineEndList;
    }

    private void setLineEndList(List<PointF> lineEndList) {
        this.lineEndList = lineEndList;
    }

    public void setTexts(JSONArray texts) {
        this.texts = texts;
    }

    private float getTextHeight() {
        return textHeight;
    }

    private void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    private List<Float> getRealVoffsetList() {
        return realVoffsetList;
    }

    /**
     * For each angle, the ray from the start corner leaves the rectangle either through the right
     * edge or through the far horizontal edge. The result is one end point per angle, in angle
     * order. Width and height are the canvas size, and rect only supplies the left and top shift.
     */
    private void generateLineEndList(double width, double height) {
        List<PointF> pointFList = getLineEndList();
        if (pointFList == null) {
            pointFList = new ArrayList<>();
            setLineEndList(pointFList);
        }
        pointFList.clear();
        double slopeOfRect = height / width;
        for (int i = 0; i < getAngleList().size(); i++) {
            double x_position, y_position;
            // If the ray is shallower than the diagonal it hits the right edge. For example, with
            // a 100 × 60 canvas and tan = 0.36, the end point is (100, 36) plus the rect origin.
            // Otherwise it hits the bottom edge: at 45° the end point is (60, 60). At 90° the
            // tangent is huge, so x falls to rect.left and the ray runs down the left edge.
            if (slopeOfRect > Math.tan(getAngleList().get(i))) {
                if (backSlash) {
                    x_position = width + rect.left;
                    y_position = rect.bottom - (width * Math.tan(getAngleList().get(i)));
                } else {
                    x_position = width + rect.left;
                    y_position = (width * Math.tan(getAngleList().get(i)) + rect.top);
                }
            } else {
                if (backSlash) {
                    y_position = rect.top;
                    x_position = (height / Math.tan(getAngleList().get(i))) + rect.left;
                } else {
                    y_position = height + rect.top;
                    x_position = (height / Math.tan(getAngleList().get(i))) + rect.left;
                }
            }
            pointFList.add(new PointF((float) x_position, (float) y_position));
        }
    }


    /**
     * Returns early when there are no end points, which is the case for zero labels. For any other
     * count it strokes every ray and writes every label.
     */
    private void drawTextOnBias(Canvas canvas, List<PointF> pointFList, Paint paint) {
        // 判断参数是否存在
        if (pointFList == null || pointFList.isEmpty()) {
            return;
        }

        int textSize = texts.length();
        float startPosition;
        // The start corner must match the one used in generateLineEndList: the top edge by
        // default, or the bottom edge in backSlash mode.
        if (backSlash) {
            startPosition = rect.top + rect.height();
        } else {
            startPosition = rect.top;
        }
        // Must run before any painter. It refills realVoffsetList, and the painters read it by the
        // same index as w_offset.
        List<Float> w_offset = generateHOffset(rect);
        switch (textSize) {
            case 2:
                // 两个分级
                drawTextOnBiasWith2Blocks(canvas, paint, textSize, w_offset, startPosition, pointFList);
                break;

            case 3:
                // 三个分级
                drawTextOnBiasWith3Blocks(canvas, paint, textSize, w_offset, startPosition, pointFList);
                break;

            default:
                // 其他分级
                drawTextOnBiasWithOtherBlocks(canvas, paint, textSize, w_offset, startPosition, pointFList);
                break;
        }
    }

    /**
     * 两个分级的数据
     *
     * @param canvas
     * @param paint
     * @param textSize
     * @param w_offset
     * @param startPosition
     * @param pointFList
     */
    private void drawTextOnBiasWith2Blocks(Canvas canvas, Paint paint, int textSize, List<Float> w_offset, float startPosition, List<PointF> pointFList) {
        String text;
        for (int i = 0; i < textSize; i++) {
            textPath.reset();
            textPath.moveTo(rect.left, startPosition);
            textPath.lineTo(pointFList.get(i).x, pointFList.get(i).y);
            text = texts.optString(i).trim();

            // The ray is stroked before textPath is reset for the label, so this order must be
            // kept.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(textPath, paint);

            paint.setStyle(Paint.Style.FILL);
            if (backSlash) {
                switch (i) {
                    case 0:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.top);
                        textPath.lineTo(rect.right, rect.top);
                        canvas.drawTextOnPath(text, textPath, 0f, TITLE_GAP + getTextHeight(), paint);
                        break;
                    case 1:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.bottom);
                        textPath.lineTo(rect.right, rect.bottom);

                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), -getRealVoffsetList().get(i), paint);
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.top);
                        textPath.lineTo(rect.right, rect.top);
                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), getTextHeight(), paint);
                        break;
                    case 1:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.bottom);
                        textPath.lineTo(rect.right, rect.bottom);
                        canvas.drawTextOnPath(text, textPath, 0f, -DEFAULT_GAP, paint);
                        break;
                }
            }
        }
    }

    /**
     * 三个分级的数据
     *
     * @param canvas
     * @param paint
     * @param textSize
     * @param w_offset
     * @param startPosition
     * @param pointFList
     */
    private void drawTextOnBiasWith3Blocks(Canvas canvas, Paint paint, int textSize, List<Float> w_offset, float startPosition, List<PointF> pointFList) {
        String text;
        for (int i = 0; i < textSize; i++) {
            textPath.reset();
            textPath.moveTo(rect.left, startPosition);
            textPath.lineTo(pointFList.get(i).x, pointFList.get(i).y);
            text = texts.optString(i).trim();

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(textPath, paint);

            paint.setStyle(Paint.Style.FILL);
            if (backSlash) {
                switch (i) {
                    case 0:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.top);
                        textPath.lineTo(rect.right, rect.top);
                        canvas.drawTextOnPath(text, textPath, 0f, getTextHeight(), paint);
                        break;
                    case 2:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.bottom);
                        textPath.lineTo(rect.right, rect.bottom);

                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), -getRealVoffsetList().get(i), paint);
                        break;
                    default:
                        // textPath still holds ray 1 here, so the middle label follows that ray,
                        // lifted by its wedge offset.
                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), -getRealVoffsetList().get(i), paint);
                }
            } else {
                switch (i) {
                    case 0:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.top);
                        textPath.lineTo(rect.right, rect.top);
                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), getTextHeight(), paint);
                        break;
                    case 2:
                        textPath.reset();
                        textPath.moveTo(rect.left, rect.bottom);
                        textPath.lineTo(rect.right, rect.bottom);
                        canvas.drawTextOnPath(text, textPath, 0f, -DEFAULT_GAP, paint);
                        break;
                    default:
                        canvas.drawTextOnPath(text, textPath, w_offset.get(i), -getRealVoffsetList().get(i), paint);
                }
            }
        }
    }

    /**
     * 其他分级的情况
     * @param canvas
     * @param paint
     * @param textSize
     * @param w_offset
     * @param startPosition
     * @param pointFList
     */
    private void drawTextOnBiasWithOtherBlocks(Canvas canvas, Paint paint, int textSize, List<Float> w_offset, float startPosition, List<PointF> pointFList) {
        String text;
        for (int i = 0; i < textSize; i++) {
            textPath.reset();
            textPath.moveTo(rect.left, startPosition);
            // The path keeps only its moveTo when no end point exists for this index.
            if (pointFList != null && i < pointFList.size()) {
                PointF pointF = pointFList.get(i);
                if (pointF != null) {
                    textPath.lineTo(pointF.x, pointF.y);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(textPath, paint);

            paint.setStyle(Paint.Style.FILL);

            // 画内容文字 （斜线的方式）
            text = texts.optString(i);
            // A label that StringUtils rejects as empty draws only its ray.
            if (StringUtils.isNotEmpty(text)) {
                text = text.trim();
                // 文字的横向位移
                float offsetWidth = 0;
                if (w_offset != null && i < w_offset.size()) {
                    offsetWidth = w_offset.get(i).floatValue();
                }
                // 计算文字的偏移量
                float offsetHeight = 0;
                if (realVoffsetList != null && i < realVoffsetList.size()) {
                    offsetHeight = -realVoffsetList.get(i).floatValue();
                }
                canvas.drawTextOnPath(text, textPath, offsetWidth, offsetHeight, paint);

            }
        }
    }

    // 计算文字的横向位移
    private List<Float> generateHOffset(Rect rect) {
        // For each wedge, this finds the first distance along the ray where the wedge's gap is
        // wider than the text, and stores that distance plus half the spare room as a
        // perpendicular lift. A single angle yields empty lists.
        List<Float> w_offsetList = new ArrayList<>();
        // The offsets of an earlier draw go, so each label reads the one of its own wedge.
        getRealVoffsetList().clear();
        int size = getAngleList().size();
        if (size > 1) {
            double angle;
            for (int j = 0; j < size; j++) {
                // 计算每一个分级内部的夹角
                if (backSlash) {
                    // The wedge angle is the angle between this ray and the previous one. The
                    // first wedge is measured from the top edge by default, or from the vertical
                    // in backSlash mode.
                    if (j == 0) {
                        angle = Math.PI / 2 - getAngleList().get(j);
                    } else {
                        angle = Math.abs(getAngleList().get(j - 1) - getAngleList().get(j));
                    }
                } else {
                    if (j == 0) {
                        angle = getAngleList().get(j);
                    } else {
                        angle = Math.abs(getAngleList().get(j) - getAngleList().get(j - 1));
                    }
                }

                // At distance i the gap is about tan(angle) × i. For example, with a text height
                // of 12 and a 45° wedge, i = 20 gives (20 − 12) / 2 = 4, which is stored with
                // distance 20. A 19.8° wedge needs i = 40, which gives (14.4 − 12) / 2 = 1.2.
                for (int i = START_VALUE; i < rect.width() + rect.height(); i += COUNT_VALUE) {
                    float realHeight = ((float) Math.tan(angle) * i - getTextHeight()) / 2;
                    // If no step below width plus height gives more than 1, this wedge adds
                    // nothing and later entries move to lower indices. The two- and three-label
                    // painters read those lists by label index, so a read past the end ends the
                    // drawing through drawContent's catch.
                    if (realHeight > 1f) {
                        getRealVoffsetList().add(realHeight);
                        w_offsetList.add((float) i);
                        break;
                    }
                }
            }
        }
        return w_offsetList;
    }
}
