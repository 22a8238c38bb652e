/*
 * Builds Android Drawables for report backgrounds and images from a typed description. Input can
 * come as a React Native map, which parseItem turns into a DrawableItem, or as a ready
 * DrawableItem. createBackground then picks a builder by the type string: solid color, base64
 * image, pattern or texture bitmap, or a two-color linear gradient. Image drawables are scaled by
 * the display's scaledDensity, either at once or through an asynchronous load that reports to a
 * callback.
 */
package com.torverex.report.module.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.ImageTools;
import com.torverex.base.utils.ReadableMapProxy;
import com.torverex.base.utils.StringUtils;
import com.torverex.base.wrapper.ImageLoadCallback;
import com.torverex.report.module.ImageDrawable;
import com.torverex.report.module.bean.DrawableItem;

public class DrawableFactory {

    /**
     * Parses the map, builds the drawable, then recycles the temporary item. The item is therefore
     * not usable after this call.
     */
    public static Drawable createBackground(ReadableMap data) {
        DrawableItem drawableItem = parseItem(data);
        Drawable drawable = createBackground(drawableItem);
        if (drawableItem != null) {
            drawableItem.recycle();
        }
        return drawable;
    }

    /**
     * A null item or an empty type gives a white ColorDrawable. "IntervalColorBackground" and
     * unrecognised types return null, so callers that set the result may clear an existing
     * background.
     */
    public static Drawable createBackground(DrawableItem item) {

        Drawable drawable = null;
        if (item != null && !TextUtils.isEmpty(item.getType())) {
            switch (item.getType()) {
                case "color":
                    drawable = createColorDrawable(item.getValue());
                    break;
                case "image":
                    drawable = createImageDrawable(item.getValue(), item.getLayout());
                    break;
                case "TextureBackground":
                case "PatternBackground":
                    drawable = createPatternTextureDrawable(item.getValue());
                    break;
                case "gradient":
                    drawable = createGradientDrawable(item.getDirection(),
                            item.getStartColor(), item.getEndColor());
                    break;
                case "IntervalColorBackground":
                    break;
            }
        } else {
            drawable = new ColorDrawable(Color.WHITE);
        }
        return drawable;
    }

    /**
     * Returns null for a null map or one without "type". For images only the "data" string is
     * read; the layout field is not filled on this path.
     */
    private static DrawableItem parseItem(ReadableMap data) {
        DrawableItem drawableItem = null;
        if (data != null) {
            ReadableMapProxy dataProxy = ReadableMapProxy.create(data);
            if (dataProxy.hasKey("type")) {

                drawableItem = DrawableItem.create();

                String type = dataProxy.optString("type");
                drawableItem.setType(type);
                if (type.equals("color")) {
                    drawableItem.setValue(dataProxy.optString("value"));
                } else if (type.equals("image")) {
                    ReadableMapProxy imgObject = dataProxy.optMapProxy("value");
                    if (imgObject != null) {
                        drawableItem.setValue(imgObject.optString("data"));
                        imgObject.recycle();
                    }
                } else if (type.equals("TextureBackground") || type.equals("PatternBackground")) {
                    ReadableMapProxy patternObj = dataProxy.optMapProxy("value");
                    if (patternObj != null) {
                        String src = patternObj.optString("src");
                        if (TextUtils.isEmpty(src)) {
                            src = patternObj.optString("image");
                        }
                        patternObj.recycle();
                        drawableItem.setValue(src);
                    }
                } else if (type.equals("gradient")) {
                    ReadableMapProxy gradientObject = dataProxy.optMapProxy("value");
                    if (gradientObject != null) {
                        drawableItem.setDirection(gradientObject.optString("direction"));
                        drawableItem.setStartColor(gradientObject.optString("beginColor"));
                        drawableItem.setEndColor(gradientObject.optString("endColor"));
                        gradientObject.recycle();
                    }
                } else if (type.equals("IntervalColorBackground")) {
                }
                dataProxy.recycle();
            }
        }
        return drawableItem;
    }

    public static Drawable createColorDrawable(String color) {
        // An empty color string returns null rather than a white drawable. A non-empty string is
        // parsed with white passed as the fallback.
        if (StringUtils.isEmpty(color)) {
            return null;
        }
        return new ColorDrawable(ColorUtils.parse(color, Color.WHITE));
    }

    public static Drawable createPatternTextureDrawable(String base64) {
        Bitmap bitmap = null;
        // A null string skips decoding, but a BitmapDrawable is still returned, wrapping a null
        // bitmap.
        if (base64 != null) {
            bitmap = ImageTools.createBitmapWithString(base64);
        }
        return new BitmapDrawable(bitmap);
    }

    public static Drawable createImageDrawable(String base64, String layout) {
        Bitmap bitmap = ImageTools.createBitmapWithString(base64);
        if (bitmap == null) {
            return null;
        }

        // Scales the decoded bitmap by scaledDensity without filtering. For example, a 100x50
        // bitmap at 2.0 becomes 200x100, and at 1.5 it becomes 150x75, since the int casts drop
        // any fraction.
        float scale = DisplayMetricsHolder.getWindowDisplayMetrics().scaledDensity;
        Drawable drawable;
        if (scale == 1) {
            drawable = new ImageDrawable(bitmap, layout);
        } else {
            int scaledWidth = (int) (bitmap.getWidth() * scale);
            int scaledHeight = (int) (bitmap.getHeight() * scale);
            drawable = new ImageDrawable(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false), layout);
        }

        return drawable;
    }

    /**
     * Asynchronous form of createImageDrawable: decoding runs through createBitmapWithStringAsync,
     * and the same density scaling is done in loadSuccess. Both success and failure are passed on
     * only when a callback was given.
     */
    public static void createImageCellDrawable(String base64, final String layout, final ImageLoadCallback<Drawable> imageLoadCallback) {
        ImageTools.createBitmapWithStringAsync(base64, new ImageLoadCallback<Bitmap>() {
            @Override
            public void loadSuccess(Bitmap data) {
                float scale = DisplayMetricsHolder.getWindowDisplayMetrics().scaledDensity;
                if (scale == 1) {
                    if (imageLoadCallback != null) {
                        imageLoadCallback.loadSuccess(new ImageDrawable(data, layout));
                    }

                } else {
                    int scaledWidth = (int) (data.getWidth() * scale);
                    int scaledHeight = (int) (data.getHeight() * scale);
                    if (imageLoadCallback != null) {
                        imageLoadCallback.loadSuccess(new ImageDrawable(Bitmap.createScaledBitmap(data, scaledWidth, scaledHeight, false), layout));
                    }
                }


            }

            @Override
            public void loadFail() {
                if (imageLoadCallback != null) {
                    imageLoadCallback.loadFail();
                }
            }
        });
    }

    private static Drawable createGradientDrawable(String gradientDirection, String beginColor, String endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Only the exact string "horizontal" gives a left-to-right gradient. Null or any other
        // direction falls back to top-to-bottom.
        if (TextUtils.equals(gradientDirection, "horizontal")) {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        }
        int begin = ColorUtils.parse(beginColor);
        int end = ColorUtils.parse(endColor);
        gradientDrawable.setColors(new int[]{begin, end});
        return gradientDrawable;
    }

}
