/*
 * Bundles a table's rows of cells with its default style, frozen and size counts defaulting to 0,
 * width and height lists defaulting to empty, and page settings.
 */
package com.torverex.bi.table.bean

data class Grid(
    val defaultStyle: Style,
    val data: List<List<Cell>>,
    val frozenRow: Int=0,
    val frozenCol: Int=0,
    val rowSize:Int=0,
    val colSize:Int=0,
    val widthList:List<Float> = emptyList(),
    val heightList:List<Float> = emptyList(),
    val page:PageConfig
)
