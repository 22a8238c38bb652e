package com.torverex.bi.table.util

import android.graphics.Color
import android.view.Gravity
import com.torverex.base.utils.ColorUtils

fun String?.toColor(def: Int = Color.TRANSPARENT) : Int{
    return ColorUtils.parse(this,def)
}

/**
 * Null and unrecognized values align left, matching TEXT_ALIGN_LEFT.
 */
fun String?.toGravity() : Int{
    return when(this){
        "center" -> Gravity.CENTER
        "right" -> Gravity.END or Gravity.CENTER_VERTICAL
        else -> Gravity.START or Gravity.CENTER_VERTICAL
    }
}
