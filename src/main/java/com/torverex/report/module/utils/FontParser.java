/*
 * Builds an FCTFont from font style data that arrives as either a fastjson object or a React
 * Native map. Both overloads read the same keys. For null input they return a default FCTFont
 * instead of null. The color string is stored both as given and parsed, with black as the
 * fallback.
 */
package com.torverex.report.module.utils;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.ReadableMapProxy;
import com.torverex.report.module.bean.FCTFont;

public class FontParser {


    private FontParser() {

    }

    public static FCTFont parse(@Nullable JSONObject fontObject) {
        FCTFont font = new FCTFont();
        if (fontObject != null) {
            String colorStr = fontObject.getString("color");
            int color = ColorUtils.parse(colorStr, Color.BLACK);
            // fastjson's getIntValue returns 0 for a missing key, so the check below treats both a
            // missing size and an explicit 0 as 11.
            int size = fontObject.getIntValue("size");
            int extraTextStyle = fontObject.getIntValue("extraTextStyle");
            if (size == 0) {
                size = 11;
            }
            // Missing boolean keys read as false, so the text stays plain unless each flag is set.
            boolean italic = fontObject.getBooleanValue("italic");
            boolean bold = fontObject.getBooleanValue("bold");
            boolean underLine = fontObject.getBooleanValue("underLine");
            boolean shadow = fontObject.getBooleanValue("shadow");
            boolean strikethrough = fontObject.getBooleanValue("strikethrough");

            font.setColorString(colorStr);
            font.setColor(color);
            font.setSize(size);
            font.setExtraTextStyle(extraTextStyle);
            font.setItalic(italic);
            font.setBold(bold);
            font.setUnderLine(underLine);
            font.setShadowLayer(shadow);
            font.setStrikeThruText(strikethrough);
        }

        return font;
    }

    public static FCTFont parse(@Nullable ReadableMap data) {
        FCTFont font = new FCTFont();
        if (data != null) {
            ReadableMapProxy proxy = ReadableMapProxy.create(data);
            String colorStr = proxy.optString("color");
            int color = ColorUtils.parse(colorStr, Color.BLACK);
            // Here 11 is the default passed to optInt, and no later check replaces a size of 0,
            // unlike the JSON overload.
            int size = proxy.optInt("size",11);
            int extraTextStyle = proxy.optInt("extraTextStyle", 0);
            boolean italic = proxy.optBoolean("italic");
            boolean bold = proxy.optBoolean("bold");
            boolean underLine = proxy.optBoolean("underLine");
            boolean shadow = proxy.optBoolean("shadow");
            boolean strikethrough = proxy.optBoolean("strikethrough");

            font.setColorString(colorStr);
            font.setColor(color);
            font.setSize(size);
            font.setExtraTextStyle(extraTextStyle);
            font.setItalic(italic);
            font.setBold(bold);
            font.setUnderLine(underLine);
            font.setShadowLayer(shadow);
            font.setStrikeThruText(strikethrough);
            // The proxy is recycled only after every key has been read.
            proxy.recycle();
        }

        return font;
    }


}
