package com.torverex.bi.table.sticky

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * 分层处理主要原理是：子节点的层级一定大于父节点。
 * 例如：层级为1的行为表头的第二行，层级为0的行为表头的第一行
 */
interface StickyTableHeaderAdapter<VH : RecyclerView.ViewHolder> {
    /**
     * Counts flat cell positions, not rows; callers step through positions by the column count and
     * treat any position at or past this count as off the end.
     */
    val itemCount: Int

    /**
     * 返回表头行号所在层级
     *
     * @param position 位置
     * @return 层级（0表示第一层级）
     */
    fun getLayer(position: Int): Int

    /**
     * onCreateViewHolder.
     *
     * @param parent parent view group.
     * @return view holder.
     */
    fun onCreateHeaderViewHolder(parent: ViewGroup): VH?

    /**
     * onBindViewHolder.
     *
     * @param holder   view holder.
     * @param position adapter position
     */
    fun onBindHeaderViewHolder(holder: VH, position: Int)
}
