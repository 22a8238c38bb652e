/*
 * Four Int insets, left, top, right and bottom, each mapped by fastjson to a key of its own name.
 */
package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

data class Padding(
        @JSONField(name = "left")
        val left: Int,
        @JSONField(name = "top")
        val top: Int,
        @JSONField(name = "right")
        val right: Int,
        @JSONField(name = "bottom")
        val bottom: Int
)
