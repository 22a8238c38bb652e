/*
 * Builds a Border from a side-keyed options object, given as either a fastjson JSONObject or a
 * React Native ReadableMap. Each of left, top, right and bottom holds an array of segment objects
 * with width, color, type and span. Each array is turned into a BorderItem array for that side. A
 * null map or a missing side leaves that part of the Border unset, so callers get a non-null
 * Border.
 */
package com.torverex.report.module.utils;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.ReadableArrayProxy;
import com.torverex.base.utils.ReadableMapProxy;
import com.torverex.report.module.bean.Border;
import com.torverex.report.module.bean.BorderItem;

public class BorderParser {
    /**
     * Only static parsing is offered, so no instances are created.
     */
    private BorderParser() {

    }

    /**
     * Sides are read independently, so a map with only top sets just that side.
     */
    public static Border parse(@Nullable JSONObject options) {
        Border border = new Border();
        if (options != null) {
            JSONArray left = options.getJSONArray("left");
            if (left != null) {
                border.setLeft(createBorderItem(left));
            }

            JSONArray top = options.getJSONArray("top");
            if (top != null) {
                border.setTop(createBorderItem(top));
            }

            JSONArray right = options.getJSONArray("right");
            if (right != null) {
                border.setRight(createBorderItem(right));
            }

            JSONArray bottom = options.getJSONArray("bottom");
            if (bottom != null) {
                border.setBottom(createBorderItem(bottom));
            }
        }
        return border;
    }

    private static BorderItem[] createBorderItem(JSONArray array) {
        int size = array.size();
        BorderItem[] items = new BorderItem[size];
        for (int i = 0; i < size; i++) {
            BorderItem item = new BorderItem();
            items[i] = item;
            JSONObject obj = array.getJSONObject(i);
            // Width is read in dp, as 0 when absent, then converted to pixels and truncated. For
            // example, 1dp at density 2.75 becomes 2.
            int width = (int) PixelUtil.toPixelFromDIP(obj.getIntValue("width"));
            item.setWidth(width);
            String colorStr = obj.getString("color");
            @ColorInt int color = ColorUtils.parse(colorStr);
            item.setColor(color);
            item.setType(obj.getString("type"));
            // Span is kept as given, and is 0 when absent.
            item.setSpan(obj.getIntValue("span"));
        }

        return items;
    }

    public static Border parse(@Nullable ReadableMap options) {
        Border border = new Border();
        if (options != null) {
            // Proxies wrap the bridge map and arrays for optional reads. Each one is recycled
            // right after its items are built, and the outer proxy is recycled last, so none is
            // used after recycling.
            ReadableMapProxy proxy = ReadableMapProxy.create(options);
            ReadableArrayProxy left = proxy.optArrayProxy("left");
            if (left != null) {
                border.setLeft(createBorderItem(left));
                left.recycle();
            }
            ReadableArrayProxy top = proxy.optArrayProxy("top");
            if (top != null) {
                border.setTop(createBorderItem(top));
                top.recycle();
            }
            ReadableArrayProxy right = proxy.optArrayProxy("right");
            if (right != null) {
                border.setRight(createBorderItem(right));
                right.recycle();
            }
            ReadableArrayProxy bottom = proxy.optArrayProxy("bottom");
            if (bottom != null) {
                border.setBottom(createBorderItem(bottom));
                bottom.recycle();
            }
            proxy.recycle();
        }
        return border;
    }

    private static BorderItem[] createBorderItem(ReadableArrayProxy array) {
        int size = array.size();
        BorderItem[] items = new BorderItem[size];
        for (int i = 0; i < size; i++) {
            BorderItem item = new BorderItem();
            items[i] = item;
            ReadableMapProxy obj = array.getMapProxy(i);
            int width = (int) PixelUtil.toPixelFromDIP(obj.optInt("width"));
            item.setWidth(width);
            @ColorInt int color = ColorUtils.parse(obj.optString("color"));
            item.setColor(color);
            item.setType(obj.optString("type"));
            int span = obj.optInt("span");
            item.setSpan(span);
            // Each element proxy is recycled once its fields have been copied into the item.
            obj.recycle();
        }
        return items;
    }
}
