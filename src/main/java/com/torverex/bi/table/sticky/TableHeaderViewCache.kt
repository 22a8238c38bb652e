/*
 * Keeps one created, bound and measured CellHolder per cell position, so header cells are built
 * once and reused across frames and hit tests. On a miss the adapter creates and binds a holder,
 * which is measured exactly to its column's span width and row's span height and laid out at 0,0.
 * invalidate clears every entry so later calls rebuild them.
 */
package com.torverex.bi.table.sticky

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.holder.CellHolder

/**
 * 表头行缓存
 *
 */
class TableHeaderViewCache(private val adapter: StickyTableHeaderAdapter<CellHolder>) {
    private val mHeaderViewHolders: SparseArray<CellHolder> = SparseArray()

    fun invalidate() {
        mHeaderViewHolders.clear()
    }

    fun getHeader(parent: RecyclerView, position: Int): CellHolder {
        var holder: CellHolder? = mHeaderViewHolders[position]
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent)
            adapter.onBindHeaderViewHolder(holder!!, position)
            mHeaderViewHolders.put(position, holder)
            val header: View = holder.itemView
            val layoutManager = parent.layoutManager as TableLayoutManager
            val spanSizeLookup = layoutManager.getSpanSizeLookup()
            // Column and row come from the row-major position; e.g. position 7 with colCount 3 is
            // column 1, row 2.
            val spanWidth = spanSizeLookup.getSpanWidth(position % layoutManager.colCount)
            val spanHeight = spanSizeLookup.getSpanHeight(position / layoutManager.colCount)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(spanWidth, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(spanHeight, View.MeasureSpec.EXACTLY)
            header.measure(widthSpec, heightSpec)
            header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        }
        return holder
    }

}
