/*
 * Turns style strings into Android values: colours default to transparent, and unknown alignment
 * names become left.
 */
package com.torverex.bi.table.util

import android.graphics.Color
import com.torverex.base.utils.ColorUtils

fun String?.toColor(def: Int = Color.TRANSPARENT) : Int{
    return ColorUtils.parse(this,def)
}

fun String?.toGravity() : Int{
    return when(this){
        "center" -> TEXT_ALIGN_CENTER
        "right" -> TEXT_ALIGN_RIGHT
        else -> TEXT_ALIGN_LEFT
    }
}
