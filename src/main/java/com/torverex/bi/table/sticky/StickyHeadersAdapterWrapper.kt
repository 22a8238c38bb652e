/*
 * Forwards every StickyTableHeaderAdapter call to a wrapped adapter that can be replaced or
 * cleared; while it is null, layers read as -1, the count as 0, holder creation returns null and
 * binding does nothing.
 */
package com.torverex.bi.table.sticky

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * [StickyTableHeaderAdapter] 装饰器
 *
 */
class StickyHeadersAdapterWrapper<VH : RecyclerView.ViewHolder>(var adapter: StickyTableHeaderAdapter<VH>?)
    : StickyTableHeaderAdapter<VH> {

    override fun getLayer(position: Int): Int {
        return adapter?.getLayer(position) ?: -1
    }

    override val itemCount: Int
        get() = adapter?.itemCount ?: 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup): VH? {
        return adapter?.onCreateHeaderViewHolder(parent)
    }

    override fun onBindHeaderViewHolder(holder: VH, position: Int) {
        adapter?.onBindHeaderViewHolder(holder, position)
    }
}
