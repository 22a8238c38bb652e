/*
 * Paints one bitmap inside the drawable's bounds in a layout chosen by a string: tiled, stretched,
 * scaled to fit with aspect ratio kept, or centered. draw() dispatches on the layout, and each
 * paint method skips a missing, empty or recycled bitmap. Source and destination rectangles and
 * the tiling shader are built on first use and kept in fields. Later draws therefore reuse values
 * computed from the first bounds and bitmap seen.
 */
package com.torverex.report.module;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class ImageDrawable extends Drawable {

    private Paint paint = new Paint();

    private Bitmap bitmap;

    private String layout;

    //transient instance fields
    private transient BitmapShader repeatBitmapShader = null;
    private transient Rect sourceRect = null;
    private transient RectF adjustDstRect = null;
    private transient Rect centerSrcRect = null;
    private transient Rect centerDstRect = null;

    public ImageDrawable(Bitmap bitmap, String layout) {
        this.bitmap = bitmap;
        this.layout = layout;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A canvas with no width or height returns before the paint is touched.
        if ((canvas.getWidth() <= 0) || (canvas.getHeight() <= 0))
            return;

        // The paint is shared across draws, so reset clears any leftover shader or settings.
        paint.reset();
        canvas.clipRect(canvas.getClipBounds());

        Rect rect = getBounds();
        // A null or unrecognised layout falls through to the final else and is drawn like "adapt".
        // "center" and "default" share one path.
        if ("repeat".equals(layout)) {
            paintTiledImage(canvas, paint, rect);
        } else if ("stretch".equals(layout)) {
            paintExtendImage(canvas, paint, rect);
        } else if ("adapt".equals(layout)) {
            paintAdjustImage(canvas, paint, rect);
        } else if ("center".equals(layout) || "default".equals(layout)) {
            drawLayoutDefault(canvas, paint, rect);
        }else{
            //default
            paintAdjustImage(canvas, paint, rect);
        }
    }

    private void paintAdjustImage(Canvas canvas, Paint paint, Rect rect) {
        Bitmap bitmap = getImage();
        if ((rect == null) || (bitmap == null) || (bitmap.getWidth() == 0) || (bitmap.getHeight() == 0) || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, getSourceRect(bitmap), getAdjustDstRect(rect, bitmap), paint);
    }

    private RectF getAdjustDstRect(Rect rect, Bitmap bitmap) {
        // Computed once from the first bounds and bitmap, then returned unchanged on every later
        // call.
        if (adjustDstRect == null) {
            // Bounds 200x100 with a 50x50 bitmap give scale = min(4, 2) = 2. The result is a
            // 100x100 rectangle centered at (100, 50), from left 50 to right 150.
            float scale = Math.min((float) rect.width() / bitmap.getWidth(), (float) rect.height() / bitmap.getHeight());
            float halfWidth = bitmap.getWidth() * scale / 2;
            float halfHeight = bitmap.getHeight() * scale / 2;
            adjustDstRect = new RectF(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight);
        }

        return adjustDstRect;
    }

    /**
     * Draws the field bitmap directly without checks; its only caller, drawLayoutDefault, has
     * already checked it.
     */
    private void paintCenterImage(Canvas canvas, Paint paint, Rect rect) {
        if ((centerSrcRect == null) || (centerDstRect == null))
            initCenterSrcDstRect(rect);

        canvas.drawBitmap(bitmap, centerSrcRect, centerDstRect, paint);
    }

    /**
     * On each axis, an image larger than the bounds has its middle cropped. Otherwise the whole
     * image is placed with equal margins. dx/dy are offsets into the image, and sx/sy are offsets
     * from the bounds' top-left corner.
     */
    private void initCenterSrcDstRect(Rect rect) {
        double rectWidth = rect.width(), rectHeight = rect.height();
        Bitmap bitmap = getImage();
        int imgWidth = bitmap.getWidth(), imgHeight = bitmap.getHeight();
        int sx, sy, dx, dy;
        if (rectWidth < imgWidth) {
            // Image width 300 in a 200-wide rect gives dx = 50. Source columns 50..250 are drawn
            // starting at rect.left.
            dx = (int) ((imgWidth - rectWidth) * 0.5);
            sx = 0;
        } else {
            dx = 0;
            sx = (int) ((rectWidth - imgWidth) * 0.5);
        }

        if (rectHeight < imgHeight) {
            dy = (int) ((imgHeight - rectHeight) * 0.5);
            sy = 0;
        } else {
            dy = 0;
            // Rect height 100 with image height 40 gives sy = 30. The image covers rect.top+30 to
            // rect.top+70.
            sy = (int) ((rectHeight - imgHeight) * 0.5);
        }
        int dwidth = (int) Math.min(rectWidth, imgWidth);
        int dheight = (int) Math.min(rectHeight, imgHeight);
        int swidth = (int) Math.min(rectWidth, imgWidth);
        int sheight = (int) Math.min(rectHeight, imgHeight);

        int srcLeft = dx;
        int srcTop = dy;
        int srcRight = dx + dwidth;
        int srcBottom = dy + dheight;

        int dstLeft = rect.left + sx;
        int dstTop = rect.top + sy;
        int dstRight = dstLeft + swidth;
        int dstBottom = dstTop + sheight;

        centerSrcRect = new Rect(srcLeft, srcTop, srcRight, srcBottom);
        centerDstRect = new Rect(dstLeft, dstTop, dstRight, dstBottom);
    }

    private void drawLayoutDefault(Canvas canvas, Paint paint, Rect rect) {
        int width = rect.width(), height = rect.height();
        Bitmap image = getImage();
        // The same checks as the other layouts: a missing, empty or recycled bitmap draws nothing.
        if ((image == null) || (image.getWidth() == 0) || (image.getHeight() == 0) || image.isRecycled()) {
            return;
        }
        int imgWidth = image.getWidth(), imgHeight = image.getHeight();

        // An image exceeding the bounds in either dimension is tiled, so only an image that fits
        // both ways is centered.
        if ((imgWidth > width) || (imgHeight > height)) {
            paintTiledImage(canvas, paint, rect);
        } else {
            paintCenterImage(canvas, paint, rect);
        }
    }

    private void paintTiledImage(Canvas canvas, Paint paint, Rect rect) {
        Bitmap bitmap = getImage();
        if ((rect == null) || (bitmap == null) || (bitmap.getWidth() == 0) || (bitmap.getHeight() == 0) || bitmap.isRecycled()) {
            return;
        }
        // The shader makes drawRect fill the whole rectangle with repeated copies of the bitmap.
        // It is cleared afterwards so the shared paint does not carry it.
        paint.setShader(getRepeatBitmapShader(bitmap));
        canvas.drawRect(rect, paint);
        paint.setShader(null);
    }

    private BitmapShader getRepeatBitmapShader(Bitmap bitmapImage) {
        // The shader is bound to the first bitmap passed in and reused after that.
        if (repeatBitmapShader == null) {
            repeatBitmapShader = new BitmapShader(bitmapImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return repeatBitmapShader;
    }

    private void paintExtendImage(Canvas canvas, Paint paint, Rect rect) {
        Bitmap bitmap = getImage();
        if ((rect == null) || (bitmap == null) || (bitmap.getWidth() == 0) || (bitmap.getHeight() == 0) || bitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(bitmap, getSourceRect(bitmap), rect, paint);
    }

    private Rect getSourceRect(Bitmap bitmap) {
        if (sourceRect == null) {
            sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return sourceRect;
    }

    /**
     * Alpha and color filter requests are not stored. Each draw starts from a reset paint.
     */
    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private Bitmap getImage() {
        return bitmap;
    }
}
