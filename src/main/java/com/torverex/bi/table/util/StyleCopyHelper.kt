package com.torverex.bi.table.util

import com.facebook.react.uimanager.PixelUtil
import com.torverex.bi.table.bean.Border
import com.torverex.bi.table.bean.Style

/**
 * Fields already set on this style win, and style fills the rest. Padding is converted from dp to
 * px on every call, so each style should pass through once.
 */
operator fun Style.plusAssign(style: Style) {
    this.textColor = textColor.to(style.textColor)
    this.background = background.to(style.background)
    this.textAlign = textAlign.to(style.textAlign)
    // Falls back from the cell size to the default size, then to 13f.
    this.textSize = textSize.to(style.textSize).to(DEFAULT_CELL_FONT_SIZE)
    this.paddingLeft = dp2px(paddingLeft.to(style.paddingLeft))
    this.paddingTop = dp2px(paddingTop.to(style.paddingTop))
    this.paddingRight = dp2px(paddingRight.to(style.paddingRight))
    this.paddingBottom = dp2px(paddingBottom.to(style.paddingBottom))
    this.icon = icon.to(style.icon)
    this.iconPosition = iconPosition.to(style.iconPosition)
    this.borderWidth = borderWidth.to(style.borderWidth)
    this.borderStyle = borderStyle.to(style.borderStyle)
    this.borderColor = borderColor.to(style.borderColor)
    // The border is built from the merged values, so it reflects the fallbacks above.
    this.border = Border(
            width = dp2px(borderWidth),
            style = borderStyle,
            color = borderColor.toColor()
    )
}

private fun dp2px(dp: Int): Int {
    return PixelUtil.toPixelFromDIP(dp.toFloat()).toInt()
}

private fun dp2px(dp: Float): Float {
    return PixelUtil.toPixelFromDIP(dp)
}

// Keeps this value unless it is null or blank, otherwise falls back to other.
infix fun String?.to(other: String?): String? {
    return if (this == null || this.isBlank()) {
        other
    } else {
        this
    }
}

// Keeps this value only if it is positive, otherwise falls back to other.
infix fun Int.to(other: Int): Int {
    return if (this <= 0) {
        other
    } else {
        this
    }
}

// Keeps this value only if it is positive, otherwise falls back to other.
infix fun Float.to(other: Float): Float {
    return if (this > 0) {
        this
    } else {
        other
    }
}
