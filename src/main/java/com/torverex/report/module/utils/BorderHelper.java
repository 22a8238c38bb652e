/*
 * Maps a border style name to an Android PathEffect used to stroke lines. Every effect is built
 * once, on the first request, and cached in a static map. Dash lengths are given in dp and
 * converted to pixels with the display density at that first call.
 */
package com.torverex.report.module.utils;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

import com.facebook.react.uimanager.PixelUtil;

import java.util.HashMap;

public class BorderHelper {
    public static final String SOLID = "solid";
    public static final String DOUBLE = "double";
    public static final String DASHED = "dashed";
    public static final String TIGHT_DASH = "tightDash";
    public static final String LOOSE_DASH = "looseDash";
    public static final String DOTTED = "dotted";
    public static final String LONG_DASH = "longDash";
    public static final String DASH_DOT = "dashDot";
    public static final String DASH_DOUBLE_DOT = "dashDoubleDot";
    private static final float DOT=1f;
    private static final float DASHMIN=4f;
    private static final float DASHINCR=8f;
    private static final float DASH_GAP=2f;
    private static final float DASH_TIGHT=2f;
    private static final float MITERLIMIT = 10f;
    /**
     * Null until the first getPathEffect call fills it; later calls only look up.
     */
    private static HashMap<String, PathEffect> pathEffectHashMap = null;

    public static PathEffect getPathEffect(String type){
        if (pathEffectHashMap == null){
            pathEffectHashMap = new HashMap<>();
            final float dash_min = PixelUtil.toPixelFromDIP(DASHMIN);
            final float dash_incr = PixelUtil.toPixelFromDIP(DASHINCR);
            final float dash_gap = PixelUtil.toPixelFromDIP(DASH_GAP);
            final float dash_tight = PixelUtil.toPixelFromDIP(DASH_TIGHT);
            final float dot = PixelUtil.toPixelFromDIP(DOT);
            // Solid is stored as null so lines draw unbroken. An unknown type also yields null.
            pathEffectHashMap.put(SOLID,null);
            // Intervals alternate drawn and skipped lengths with phase 0. Dashed draws 4dp and
            // skips 2dp, which is 8px and 4px at density 2.
            pathEffectHashMap.put(DASHED, new DashPathEffect(new float[] {dash_min,dash_gap},0));
            pathEffectHashMap.put(TIGHT_DASH, new DashPathEffect(new float[] {dash_tight,dash_tight},0));
            pathEffectHashMap.put(LOOSE_DASH, new DashPathEffect(new float[] {dash_incr,dash_gap},0));
            pathEffectHashMap.put(DOTTED, new DashPathEffect(new float[] {dot,dot},0));
            pathEffectHashMap.put(LONG_DASH, new DashPathEffect(new float[] {dash_incr,dash_gap},0));
            // Dash-dot draws 8dp, skips 4dp, draws 2dp as the dot, then skips 4dp. Long dash uses
            // the same intervals as loose dash.
            pathEffectHashMap.put(DASH_DOT, new DashPathEffect(new float[] {dash_incr,dash_min,dash_gap,dash_min},0));
            pathEffectHashMap.put(DASH_DOUBLE_DOT, new DashPathEffect(new float[] {dash_incr,dash_min,dash_gap,dash_min,dash_gap,dash_min},0));
        }
        return pathEffectHashMap.get(type);
    }
}
