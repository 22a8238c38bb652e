/*
 * Describes an icon as either a font glyph with size and color, or an image uri with dimensions;
 * the other kind's fields stay empty or zero.
 */
package com.torverex.base.bean

import com.torverex.base.utils.toColor

data class Icon(
        val font: String,
        val size: Int,
        val color: Int,
        val uri: String,
        val width: Int,
        val height: Int
) {

    constructor(key: String, size: Int, color: String)
            : this(key, size, color.toColor(), "", 0, 0)

    constructor(uri: String, width: Int, height: Int)
            : this("", 0, 0, uri, width, height)
}
