package com.torverex.bi.table.sticky

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * [StickyTableHeaderAdapter] 装饰器
 *
 */
class StickyHeadersAdapterWrapper<VH : RecyclerView.ViewHolder>(var adapter: StickyTableHeaderAdapter<VH>?)
    : StickyTableHeaderAdapter<VH> {

    /**
     * With no adapter set, the layer is -1, below the first real layer 0, and the item count is 0,
     * so no header rows are found.
     */
    override fun getLayer(position: Int): Int {
        return if (adapter == null) -1 else adapter!!.getLayer(position)
    }

    override val itemCount: Int
        get() = if (adapter == null) 0 else adapter!!.itemCount

    override fun onCreateHeaderViewHolder(parent: ViewGroup): VH? {
        if (adapter != null) {
            return adapter!!.onCreateHeaderViewHolder(parent)
        }
        return null
    }

    override fun onBindHeaderViewHolder(holder: VH, position: Int) {
        adapter?.onBindHeaderViewHolder(holder, position)
    }
}
