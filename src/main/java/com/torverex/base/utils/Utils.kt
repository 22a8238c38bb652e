/*
 * Parses a nullable string into a color int through ColorUtils, defaulting to transparent.
 */
package com.torverex.base.utils

import android.graphics.Color

fun String?.toColor(def: Int = Color.TRANSPARENT) = ColorUtils.parse(this, def)
