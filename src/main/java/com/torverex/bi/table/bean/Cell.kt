/*
 * One table cell with its text, nullable style, position, spans, nullable target cell and a layer
 * defaulting to 0.
 */
package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

data class Cell(val text: String,
                @JSONField(name = "style")var style: Style?,
                val row: Int,val col:Int,val rowSpan:Int,val colSpan:Int,var target:Cell?,
                val layer: Int = 0) {
    /**
     * Overrides the data-class default so that printing a cell shows only its text.
     */
    override fun toString(): String {
        return text
    }
}
