/*
 * Null-fallback readers for fastjson objects: each returns the stored value, or the given default
 * when the getter yields null, such as for a missing key.
 */
package com.torverex.base.utils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

fun JSONObject.optString(key: String, def: String? = ""): String? {
    return getString(key) ?: def
}

fun JSONObject.optBoolean(key: String, def: Boolean = false): Boolean {
    return getBoolean(key) ?: def
}

fun JSONObject.optJSONArray(key: String, def: JSONArray? = null): JSONArray? {
    return getJSONArray(key) ?: def
}

fun JSONObject.optInt(key: String, def: Int = 0): Int {
    return getInteger(key) ?: def
}
