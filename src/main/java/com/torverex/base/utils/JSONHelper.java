/*
 * Turns React Native bridge data into fastjson structures and reads typed fields from fastjson
 * objects with fallbacks. toJSON and toJSONArray call each other to copy nested maps and arrays to
 * any depth, choosing a branch from the ReadableType of each entry. The opt helpers return a
 * caller-supplied or built-in default when a field has no usable value.
 */
package com.torverex.base.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

/**
 *    简单的JSON类，用于把RN中的数据结构转换为JSON
 */

public class JSONHelper {

    public static int optInt(JSONObject jsonObj, String name) {
        return optInt(jsonObj, name, 0);
    }

    /**
     * getInteger yields null for a missing key, which falls through to def.
     */
    public static int optInt(JSONObject jsonObj, String name, int def) {
        Integer val = jsonObj.getInteger(name);
        return val != null ? val : def;
    }

    public static boolean optBoolean(JSONObject jsonObj, String name) {
        return optBoolean(jsonObj, name, false);
    }

    public static boolean optBoolean(JSONObject jsonObj, String name, boolean def) {
        Boolean val = jsonObj.getBoolean(name);
        return val != null ? val : def;
    }

    public static String optString(JSONObject jsonObj, String name) {
        return optString(jsonObj, name, null);
    }

    /**
     * An empty string counts as missing, so optString(obj, "k", "x") returns "x" when k holds "".
     */
    public static String optString(JSONObject jsonObj, String name, String def) {
        String val = jsonObj.getString(name);
        return !TextUtils.isEmpty(val) ? val : def;
    }

    /**
     * Walks the map's keys once and copies each value by its reported type, recursing into nested
     * maps and arrays.
     */
    public static JSONObject toJSON(ReadableMap readableMap) {
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    jsonObject.put(key, null);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // Every number is read as a double, so an integer 5 from JS arrives as 5.0.
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, toJSON(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, toJSONArray(readableMap.getArray(key)));
                    break;
                default:
                    // Any type outside the six handled ones stops the whole conversion rather than
                    // skipping the key.
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }
        return jsonObject;
    }

    /**
     * Mirrors toJSON element by element, so indexes in the result match the source array.
     */
    public static JSONArray toJSONArray(ReadableArray readableArray) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    jsonArray.add(null);
                    break;
                case Boolean:
                    jsonArray.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    jsonArray.add(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.add(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.add(toJSON(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.add(toJSONArray(readableArray.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
            }
        }
        return jsonArray;
    }

}
