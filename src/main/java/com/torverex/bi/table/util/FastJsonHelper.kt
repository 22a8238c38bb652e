/*
 * Adds defaulted getters to fastjson's JSONObject that return def when the lookup yields null.
 */
package com.torverex.bi.table.util

import com.alibaba.fastjson.JSONObject

fun JSONObject.optString(key: String, def: String = ""): String{
    return getString(key) ?: def
}

fun JSONObject.optBoolean(key: String, def: Boolean = false): Boolean{
    return getBoolean(key) ?: def
}
