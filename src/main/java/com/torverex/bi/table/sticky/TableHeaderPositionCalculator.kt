/*
 * Decides which header rows stay pinned for the visible range and where each pinned cell is drawn.
 * Every lookup walks one column by stepping positions by colCount and compares adapter layers,
 * where a higher layer is a deeper header row. getStickyHeaderRows picks rows from the first
 * visible position and initHeaderBounds places each cell; both run in the decoration's draw after
 * it has set colCount.
 */
package com.torverex.bi.table.sticky

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torverex.base.widget.TableLayoutManager
import kotlin.math.min

/**
 * 表头行位置计算
 *
 */
class TableHeaderPositionCalculator(private val adapter: StickyTableHeaderAdapter<*>) {
    /**
     * Stays 1 until onDrawOver sets the real column count.
     */
    var colCount = 1

    /**
     * 从当前 position 向上查找指定层级的表头 position，找不到时返回当前 position
     *
     * @param headerRowPosition 当前表头 position
     * @param layer             要获取的层级
     */
    private fun getFirstHeaderPosition(headerRowPosition: Int, layer: Int): Int {
        // Steps up one row at a time in the same column; e.g. with colCount 3 and layers 2, 1, 0
        // at positions 7, 4, 1, asking from 7 for layer 0 returns 1.
        var pos = headerRowPosition
        while (pos >= 0) {
            if (adapter.getLayer(pos) == layer) {
                return pos
            }
            pos -= colCount
        }
        return headerRowPosition
    }

    /**
     * 添加第一行以下所有父节点
     *
     * @param headerRowPosition 表头行 position
     */
    private fun addAllClosestParentNode(headerRowPosition: Int, lastChildPosition: Int, headers: MutableList<Int>) {
        var layer = adapter.getLayer(headerRowPosition)
        var maxLayer = layer
        var pos = headerRowPosition
        pos += colCount
        // Walks down while the next row is still in the visible range and strictly deeper than the
        // last one, recording a row for each such step.
        while (pos <= lastChildPosition && adapter.getLayer(pos).also { layer = it } > maxLayer) {
            // pos / colCount - 1 is the row just before pos, so the first step records the
            // starting row itself.
            headers.add(pos / colCount - 1)
            maxLayer = layer
            pos += colCount
        }
    }

    /**
     * 获取所有粘性表头所在行
     *
     * @param start   第一个可见 position
     * @param end     最后一个可见 position
     * @param headers 存放表头行号
     */
    fun getStickyHeaderRows(start: Int, end: Int, headers: MutableList<Int>) {
        val itemCount = adapter.itemCount
        var maxLayer = adapter.getLayer(start)
        var layer = 0
        var adjacentParentNodeType: Int
        var posIndex = start
        // Climbs from layer 0 toward the first visible position's layer, adding the nearest row of
        // each layer at or above posIndex.
        while (layer <= maxLayer) {
            //添加第一级父节点
            val firstHeaderPosition: Int = getFirstHeaderPosition(posIndex, layer)
            // Stores a row index, not a cell position.
            headers.add(firstHeaderPosition / colCount)
            posIndex += colCount
            // 已经到达最后一行
            if (posIndex >= itemCount) {
                // Stops once the step passes the last item.
                break
            }
            //检查当前位置的节点层级
            adjacentParentNodeType = adapter.getLayer(posIndex)
            // 与上一次父节点类型相同
            if (adjacentParentNodeType == layer) {
                // The next row is a sibling at this layer, so no deeper rows are added.
                break
            }
            // 当前行是第一级父节点的子节点
            if (adjacentParentNodeType <= layer + 1) {
                //添加所有需要的父节点
                addAllClosestParentNode(posIndex, end, headers)
                // E.g. with colCount 1, layers 0, 1, 2 in rows 0 to 2, start 0 and end 2: row 0 is
                // added, row 1 has layer 1, so addAllClosestParentNode adds row 1, giving [0, 1].
                break
            } else {
                // The next row skips a layer, so the limit rises and the loop looks for the next
                // layer.
                maxLayer = adjacentParentNodeType
                layer += 1
            }
        }
    }

    fun initHeaderBounds(bounds: Rect, parent: RecyclerView, firstView: View, header: View, lastHeaderBottom: Int,
                         headerPosition: Int) {
        // Places the cell at the column's left edge, directly under the previous pinned row, using
        // the header's measured size.
        bounds.set(firstView.left, lastHeaderBottom, firstView.left + header.width, header.height + lastHeaderBottom)

        // 存在顶部重叠的头部
        val itemCount = adapter.itemCount
        // Only when a row exists below can a later header push this one.
        if (headerPosition + colCount < itemCount) {
            val nextHeaderView = getNextHeaderUnObscuredByHeader(parent, headerPosition)
            if (nextHeaderView != null) {
                // min(..., 0) only moves the header up: with bottom 100 and the next header's top
                // at 60 it shifts by -40, while a next header below 100 leaves it in place.
                bounds.offset(0, min(nextHeaderView.top - bounds.bottom, 0))
            }
        }
    }

    /**
     * 获取重叠后该行的表头
     */
    private fun getNextHeaderUnObscuredByHeader(parent: RecyclerView, headerRowPosition: Int): View? {
        // 寻找重叠的同层级头部
        val start = headerRowPosition + colCount
        val layoutManager = parent.layoutManager as TableLayoutManager
        val last: Int = layoutManager.findLastVisibleItemPosition()
        val previousHeaderType = adapter.getLayer(headerRowPosition)
        // Returns the first visible cell further down the column at the same or a shallower layer,
        // where this header's section ends; null if no such cell is visible.
        for (i in start..last step colCount) {
            val type = adapter.getLayer(i)
            if (type <= previousHeaderType) {
                return layoutManager.findViewByPosition(i)
            }
        }
        return null
    }

}
