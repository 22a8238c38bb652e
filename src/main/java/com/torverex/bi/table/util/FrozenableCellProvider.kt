/*
 * Exposes a rectangular window of a grid, offset by startRow and startCol, as a CellProvider. Its
 * positions and row and column indices are relative to that window, not to the whole grid.
 */
package com.torverex.bi.table.util

import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Grid

class FrozenableCellProvider(override val grid: Grid,
                             override val rowSize: Int,
                             override val colSize: Int,
                             val startRow: Int = 0,
                             val startCol: Int = 0) : CellProvider {

    /**
     * Computed once at construction, since rowSize and colSize are read-only.
     */
    private val count: Int = rowSize * colSize

    override fun getCell(position: Int): Cell? {
        // With startRow 1, startCol 2 and colSize 3, position 4 maps to grid row 2, col 3.
        val row = position / colSize + startRow
        val col = position % colSize + startCol
        return grid.data.getOrNull(row)?.getOrNull(col)
    }

    override fun getRow(cell: Cell): Int {
        return cell.row - startRow
    }

    override fun getCol(cell: Cell): Int {
        return cell.col - startCol
    }

    override fun getCellCount(): Int {
        return count
    }

    override fun getPosition(cell: Cell): Int {
        return (cell.row - startRow) * colSize + cell.col - startCol
    }
}
