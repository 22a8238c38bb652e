/*
 * Process-wide holder for the icon font and a name-to-icon registry. The typeface is loaded from
 * assets on first request and then reused, registering an existing name replaces its icon, and
 * null or blank names find nothing.
 */
package com.torverex.base.utils

import android.content.Context
import android.graphics.Typeface

import com.torverex.base.bean.Icon

object IconPool {

    private var iconFont: Typeface? = null

    private val iconMap = mutableMapOf<String, Icon>()


    fun getIconTypeFace(context: Context): Typeface {
        return iconFont ?: let {
            Typeface.createFromAsset(context.assets, "fonts/Ionicons.ttf").apply {
                iconFont = this
            }
        }
    }

    fun getIconByName(name: String?): Icon? {
        name?.takeIf { it.isNotBlank() }?.let { iconName ->
            return iconMap.get(iconName)
        }
        return null
    }

    fun registerIcon(name:String,icon:Icon){
        iconMap[name] = icon
    }


}
