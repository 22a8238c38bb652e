/*
 * Draws pinned header cells over a grid RecyclerView laid out by TableLayoutManager, where a cell
 * position is row * colCount + column. On each frame, onDrawOver asks
 * TableHeaderPositionCalculator which rows to pin. For each visible column it then takes each
 * pinned cell's measured holder from TableHeaderViewCache, stacks it under the previous one and
 * draws it with its border. The rects and positions drawn are kept so findHeaderViewUnder and
 * stickyHeight answer for the last frame.
 */
package com.torverex.bi.table.sticky

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.R
import com.torverex.bi.table.bean.Border
import com.torverex.bi.table.holder.CellHolder
import kotlin.math.max

/**
 * 粘性表头行装饰类
 *
 */
class StickyTableHeadersDecoration(adapter: StickyTableHeaderAdapter<CellHolder>) : RecyclerView.ItemDecoration() {
    /**
     * Header bounds keyed by cell position, reused between frames. findHeaderViewUnder reads the
     * rects written during the last onDrawOver.
     */
    private val mHeaderRect: SparseArray<Rect> = SparseArray()
    /**
     * Largest bottom of any column's header stack in the last full draw; exposed as stickyHeight.
     */
    private var mTotalStickyHeaderHeight = 0
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
    }
    private var mHeaderProvider: TableHeaderViewCache
    private var mHeaderPositionCalculator: TableHeaderPositionCalculator
    /**
     * Row indexes to pin, refilled on every frame.
     */
    private val headerRows = mutableListOf<Int>()
    /**
     * Cell positions drawn in the last frame, in draw order; findHeaderViewUnder hit-tests only
     * these.
     */
    private val renderHeaders = mutableListOf<Int>()

    init {
        mHeaderProvider = TableHeaderViewCache(adapter)
        mHeaderPositionCalculator = TableHeaderPositionCalculator(adapter)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        if (childCount <= 0 || state.itemCount <= 0) {
            return
        }
        val layoutManager = parent.layoutManager as TableLayoutManager
        // 列数
        val colCount = layoutManager.colCount
        // 修正 colCount
        mHeaderPositionCalculator.colCount = colCount
        //获取当前显示范围的子项
        val firstChildPosition = layoutManager.findFirstVisibleItemPosition()
        val lastChildPosition = layoutManager.findLastVisibleItemPosition()
        // Nothing is drawn when the layout manager reports no visible position.
        if (firstChildPosition == TableLayoutManager.NO_POSITION || lastChildPosition == TableLayoutManager.NO_POSITION) {
            return
        }
        // 行
        val rowPosition = firstChildPosition / colCount
        // Columns come from the remainders; e.g. with colCount 4, positions 9 to 22 give row 2 and
        // columns 1 to 2.
        val firstCol = firstChildPosition % colCount
        val lastCol = lastChildPosition % colCount
        mTotalStickyHeaderHeight = 0
        headerRows.clear()
        renderHeaders.clear()
        //获取粘性表头所在行
        mHeaderPositionCalculator.getStickyHeaderRows(firstChildPosition, lastChildPosition, headerRows)
        for (colPosition in firstCol..lastCol) {
            val currentPosition = rowPosition * colCount + colPosition
            var lastBottom = 0
            // Cell of the first visible row in this column; only its left edge is used, to line
            // the header up with the column.
            val firstView = layoutManager.findViewByPosition(currentPosition)
            for (headerRow in headerRows) {
                val headerPosition = headerRow * colCount + colPosition
                renderHeaders.add(headerPosition)
                // Rects are kept per header position and reused across frames.
                var previousHeaderBound = mHeaderRect[headerPosition]
                val header = mHeaderProvider.getHeader(parent, headerPosition)
                if (previousHeaderBound == null) {
                    previousHeaderBound = Rect()
                    mHeaderRect.put(headerPosition, previousHeaderBound)
                }
                // Bounds start at lastBottom, so each pinned row sits under the one above it in
                // the same column, and may then be shifted up by the next header.
                mHeaderPositionCalculator.initHeaderBounds(previousHeaderBound, parent, firstView, header.itemView,
                        lastBottom, headerPosition)
                c.save()
                // Clipping from lastBottom rather than the bounds' top hides the part of a
                // pushed-up header that would cover the row above it.
                c.clipRect(previousHeaderBound.left, lastBottom, previousHeaderBound.right,
                        previousHeaderBound.bottom)
                // The cache laid the header out at 0,0, so this translate puts it at its bounds in
                // parent coordinates.
                c.translate(previousHeaderBound.left.toFloat(), previousHeaderBound.top.toFloat())
                header.itemView.draw(c)
                drawHeaderBorder(c, header.itemView)
                c.restore()

                // 计算总体的高度
                lastBottom = previousHeaderBound.bottom
                // Columns can end at different heights, so the tallest stack sets the total.
                mTotalStickyHeaderHeight = max(mTotalStickyHeaderHeight, lastBottom)
            }
        }
    }

    private fun drawHeaderBorder(c: Canvas, head: View) {
        // The border style is whatever the binder stored in the view's tag; without the tag no
        // border is drawn.
        val border: Border? = head.getTag(R.id.fr_bi_table_tag_border) as? Border
        border?.let {
            paint.color = it.color
            paint.strokeWidth = it.width.toFloat()
            // Drawn in the header's own coordinates after the translate, with the right edge
            // pulled in by one pixel.
            c.drawRect(
                    head.left.toFloat(),
                    head.top.toFloat(),
                    head.right.toFloat() - 1,
                    head.bottom.toFloat(), paint)
        }
    }

    /**
     * Set only by a full onDrawOver; when a draw returns early, the previous frame's value stays.
     */
    val stickyHeight: Int
        get() = mTotalStickyHeaderHeight

    fun findHeaderViewUnder(parent: RecyclerView, x: Float, y: Float, bounds: Rect): CellHolder? {
        // Checks the last frame's rects, which are in parent coordinates, in draw order; the first
        // hit is copied into bounds and its cached holder returned.
        for (renderHeader in renderHeaders) {
            val rect = mHeaderRect[renderHeader]
            if (rect.contains(x.toInt(), y.toInt())) {
                bounds.set(rect)
                return mHeaderProvider.getHeader(parent, renderHeader)
            }
        }
        return null
    }

    /**
     * 失效 header 实例缓存
     */
    fun invalidateHeaders() {
        // Drops all cached holders so the next draw creates, binds and measures them again; the
        // stored rects stay.
        mHeaderProvider.invalidate()
    }
}
