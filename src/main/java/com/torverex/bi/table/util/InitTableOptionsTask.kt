/*
 * Parses a grid from JSON on a background thread. It merges each cell's style with the grid
 * default and links spanned cells to the cell that covers them, then passes the result to the
 * callback on the main thread.
 */
package com.torverex.bi.table.util

import android.os.AsyncTask
import com.google.gson.JsonParseException
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Grid
import com.google.gson.Gson

class InitTableOptionsTask(
        private val onDataLoaded: OnGirdDataLoaded
) : AsyncTask<String, Void, Grid?>() {

    interface OnGirdDataLoaded {
        fun onGridLoaded(grid: Grid?)
    }

    override fun doInBackground(vararg params: String): Grid? {
        // A JsonParseException produces a null grid, which reaches onGridLoaded unchanged.
        return try {
            Gson().fromJson<Grid>(params[0], Grid::class.java)?.also {
                preProcess(it)
            }
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }

    private fun preProcess(grid: Grid) {
        applyCellStyle(grid)
        initVirtualCell(grid)
    }

    private fun applyCellStyle(grid: Grid) {
        grid.data.forEach { row ->
            row.forEach { cell ->
                if (cell.style == null) {
                    // Such cells share the default Style object itself, not a copy.
                    cell.style = grid.defaultStyle
                } else {
                    // Blank or non-positive fields take the default's values, and paddings and
                    // border width are converted from dp to px.
                    cell.style!!.plusAssign(grid.defaultStyle)
                }
            }
        }
    }

    /**
     * A cell with a zero span covers an empty range, so it keeps the target set by its covering
     * cell.
     */
    private fun initVirtualCell(grid: Grid) {
        grid.data.forEach { row ->
            row.forEach { cell ->
                relateCell(cell, grid)
            }
        }
    }

    // Points every cell covered by this cell's row/col span back to it.
    private fun relateCell(cell: Cell, grid: Grid) {
        (cell.row until (cell.row + cell.rowSpan))
                .forEach { row ->
                    (cell.col until (cell.col + cell.colSpan)).forEach { col -> grid.data[row][col].target = cell }
                }
    }

    private fun isVirtual(cell: Cell): Boolean {
        return cell.colSpan == 0 || cell.rowSpan == 0
    }

    override fun onPostExecute(result: Grid?) {
        onDataLoaded.onGridLoaded(result)
    }
}
