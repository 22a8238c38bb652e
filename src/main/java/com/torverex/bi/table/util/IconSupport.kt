/*
 * Draws a named icon as a glyph in the icon font, applying the icon's size and colour. An unknown
 * name clears the text but keeps the icon typeface.
 */
package com.torverex.bi.table.util

import android.widget.TextView
import com.torverex.base.utils.IconPool

fun TextView.loadIcon(name: String?) {
    typeface = IconPool.getIconTypeFace(context)
    val icon = IconPool.getIconByName(name)
    if(icon == null){
        text = ""
    }else {
        textSize = icon.size.toFloat()
        setTextColor(icon.color)
        text = icon.font
    }
}
