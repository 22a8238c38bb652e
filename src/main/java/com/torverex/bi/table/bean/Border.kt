/*
 * Holds a border's width, nullable style and Int color under same-named Gson keys.
 */
package com.torverex.bi.table.bean

import com.google.gson.annotations.SerializedName

data class Border(@SerializedName("width")
                  var width: Float,
                  @SerializedName("style")
                  var style: String?,
                  @SerializedName("color")var color: Int)
