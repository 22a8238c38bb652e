/*
 * Maps a flat position to a grid cell in row-major order and back, using colSize as the width of
 * each row.
 */
package com.torverex.bi.table.util

import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Grid

interface CellProvider {

    val rowSize: Int

    val colSize: Int

    val grid: Grid

    /**
     * With colSize 4, position 9 gives row 2, col 1. A row or column outside the data returns null
     * rather than throwing.
     */
    fun getCell(position: Int): Cell? {
        val row = position / colSize
        val col = position % colSize
        return grid.data.getOrNull(row)?.getOrNull(col)
    }

    fun getCellCount(): Int {
        return rowSize * colSize
    }

    fun getRow(cell: Cell): Int {
        return cell.row
    }

    fun getCol(cell: Cell): Int {
        return cell.col
    }

    fun getPosition(cell: Cell): Int {
        return cell.row * colSize + cell.col
    }
}
