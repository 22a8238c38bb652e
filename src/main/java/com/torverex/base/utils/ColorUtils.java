/*
 * Turns CSS-style color strings into Android ARGB ints and rates how light a color is. parse sends
 * strings starting with "rgb" to rgb2Color, which checks a fixed table, then a small LRU cache,
 * then the rgba or rgb pattern, and caches each color it builds. Other strings go to a name table
 * and then to Color.parseColor. Every failure falls back to the caller's default color.
 */
package com.torverex.base.utils;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorUtils {
    /**
     * Keys must match exactly with no spaces, so "rgb(0, 0, 0)" misses this table and is parsed by
     * the pattern instead.
     */
    private static final Map<String, Integer> RGB_COLOR_MAP = new HashMap<>();

    static {
        RGB_COLOR_MAP.put("rgb(0,0,0)", 0xff000000);
        RGB_COLOR_MAP.put("rgb(255,255,255)", 0xffffffff);
    }

    private static final Map<String, Integer> COLOR_NAME_MAP = new HashMap<>();

    static {
        COLOR_NAME_MAP.put("transparent", 0x00000000);
    }

    /**
     * Holds up to 10 parsed rgb/rgba strings. Only successful matches are stored, so a string that
     * fails is parsed again on each call.
     */
    private static final LruCache<String, Integer> sColorCache = new LruCache<>(10);

    private static final Pattern PATTERN_RGBA = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([0-9]*\\.?[0-9]+) *\\)");
    private static final Pattern PATTERN_RGB = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");

    public static int parse(String colorStr) {
        return parse(colorStr, 0);
    }

    public static int parse(@Nullable String colorStr, int defaultColor) {
        int r = defaultColor;
        if (!TextUtils.isEmpty(colorStr)) {
            // Any string starting with "rgb" is settled on this branch. If neither pattern
            // matches, the default is returned and Color.parseColor is not tried.
            if (colorStr.startsWith("rgb")) {
                r = rgb2Color(colorStr, defaultColor);
            } else {
                Integer color = COLOR_NAME_MAP.get(colorStr);
                if (color != null) {
                    r = color;
                } else {
                    try {
                        r = Color.parseColor(colorStr);
                    } catch (IllegalArgumentException exp) {
                        //ignore
                    }
                }
            }
        }
        return r;
    }

    private static int rgb2Color(String rgb, int defaultColor) {
        int color = defaultColor;
        Integer existColor = RGB_COLOR_MAP.get(rgb);
        if (existColor != null) {
            color = existColor;
        } else {
            existColor = sColorCache.get(rgb);
            if (existColor != null) {
                color = existColor;
            } else if (rgb.startsWith("rgba(")) {
                Matcher m = PATTERN_RGBA.matcher(rgb);
                if (m.matches()) {
                    int r = Integer.valueOf(m.group(1));
                    int g = Integer.valueOf(m.group(2));
                    int b = Integer.valueOf(m.group(3));
                    // Alpha is a fraction scaled to 0–255 and truncated, so "0.5" gives 127. A
                    // fraction above 1 is clamped to 255 below.
                    int a = (int) (Double.valueOf(m.group(4)) * 255);
                    color = Color.argb(checkColorInt(a), checkColorInt(r), checkColorInt(g), checkColorInt(b));
                    sColorCache.put(rgb, color);
                }
            } else if (rgb.startsWith("rgb(")) {
                Matcher m = PATTERN_RGB.matcher(rgb);
                if (m.matches()) {
                    int r = Integer.valueOf(m.group(1));
                    int g = Integer.valueOf(m.group(2));
                    int b = Integer.valueOf(m.group(3));
                    color = Color.rgb(checkColorInt(r), checkColorInt(g), checkColorInt(b));
                    sColorCache.put(rgb, color);
                }
            }
        }
        return color;
    }

    /**
     * Clamps to 0..255 so Color.argb gets valid channels; for example, rgb(300,0,0) gives red 255.
     */
    private static int checkColorInt(int value) {
        return Math.max(Math.min(value, 255), 0);
    }

    public static boolean isLightColor(int color, int level) {
        int grey = toGrey(color);
        return grey > level;
    }

    /**
     * The weights 38, 75 and 15 sum to 128, so the shift by 7 gives a weighted mean in 0–255.
     * White gives 255, and pure red gives 9690 >> 7 = 75. Alpha is ignored.
     */
    private static int toGrey(int rgb) {
        int blue = rgb & 0x000000FF;
        int green = (rgb & 0x0000FF00) >> 8;
        int red = (rgb & 0x00FF0000) >> 16;
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }
}
