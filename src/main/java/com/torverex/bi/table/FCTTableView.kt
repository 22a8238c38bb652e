/*
 * Sizes come from widthList and heightList, which the span-size lookup reads on every query.
 * swapData replaces the adapter, its sticky-header decoration and the touch listener as one set,
 * because the decoration is built on the adapter's headers and the listener on the decoration.
 * Each position is either a text cell, laid out with its own row and column spans, or a space
 * cell, which is marked virtual and points at the position of the cell it relates to. reactTarget
 * is copied into a holder each time it is bound.
 */
package com.torverex.bi.table

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.torverex.base.widget.TableLayoutManager
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.holder.CellHolder
import com.torverex.bi.table.holder.SpaceHolder
import com.torverex.bi.table.holder.TextHolder
import com.torverex.bi.table.sticky.StickyTableHeaderAdapter
import com.torverex.bi.table.sticky.StickyTableHeadersDecoration
import com.torverex.bi.table.util.CellProvider

/**
 * One quadrant of the cross table: a RecyclerView whose TableLayoutManager lays the cells of a
 * CellProvider out at the given column widths and row heights, with merged cells, optional sticky
 * header rows, and taps sent to the cells (CellClickListener).
 */
class FCTTableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : RecyclerView(context, attrs) {

    private val tableLayoutManager = TableLayoutManager()
    private var widthList: List<Int> = emptyList()
    private var heightList: List<Int> = emptyList()
    private var reactTarget = 0
    private var tableAdapter = TableAdapter(null)
    private var stickyDecoration = StickyTableHeadersDecoration(tableAdapter.headers)
    private var clickListener = CellClickListener(this, stickyDecoration)
    private var supportStickyHeader = false

    init {
        layoutManager = tableLayoutManager
        tableLayoutManager.setSpanSizeLookup(object : TableLayoutManager.SpanSizeLookup() {
            // A column or row past the end of its list gets size 0 instead of throwing an
            // IndexOutOfBoundsException.
            override fun getSpanWidth(col: Int) = widthList.getOrElse(col) { 0 }

            override fun getSpanHeight(row: Int) = heightList.getOrElse(row) { 0 }
        })
        adapter = tableAdapter
        addOnItemTouchListener(clickListener)
    }

    fun setWidthList(list: List<Int>) {
        widthList = list
        tableLayoutManager.getSpanSizeLookup().setSpanDimensionCacheEnabled(true)
    }

    fun setHeightList(list: List<Int>) {
        heightList = list
        tableLayoutManager.getSpanSizeLookup().setSpanDimensionCacheEnabled(true)
    }

    fun getColCount(): Int = tableLayoutManager.colCount

    fun reset() {
        tableLayoutManager.reset()
        stickyDecoration.invalidateHeaders()
    }

    fun setSupportStickyHeader(support: Boolean) {
        // The flag pairs each addItemDecoration with one removeItemDecoration, so these calls do
        // not attach the decoration twice.
        if (support != supportStickyHeader) {
            supportStickyHeader = support
            if (support) addItemDecoration(stickyDecoration) else removeItemDecoration(stickyDecoration)
        }
    }

    fun setReactTarget(target: Int) {
        reactTarget = target
    }

    /**
     * Shows the provider's cells; the sticky headers and the tap listener follow the new adapter.
     */
    fun swapData(provider: CellProvider, removeAndRecycleExistingViews: Boolean) {
        // The column count is set before swapAdapter, so the new adapter's first layout already
        // uses it.
        tableLayoutManager.colCount = provider.colSize
        val newAdapter = TableAdapter(provider)
        // The old listener and decoration are tied to the old adapter's headers. They are taken
        // off before their replacements go on; otherwise they would keep reacting.
        removeOnItemTouchListener(clickListener)
        if (supportStickyHeader) removeItemDecoration(stickyDecoration)
        stickyDecoration = StickyTableHeadersDecoration(newAdapter.headers)
        clickListener = CellClickListener(this, stickyDecoration)
        addOnItemTouchListener(clickListener)
        if (supportStickyHeader) addItemDecoration(stickyDecoration)
        tableAdapter = newAdapter
        swapAdapter(newAdapter, removeAndRecycleExistingViews)
    }

    private inner class TableAdapter(private val provider: CellProvider?)
        : RecyclerView.Adapter<CellHolder>() {

        override fun getItemCount() = provider?.getCellCount() ?: 0

        override fun getItemViewType(position: Int): Int {
            val cell = provider?.getCell(position)
            // A missing cell, or one with a zero span, gets an empty SpaceHolder. For example,
            // rowSpan 2 with colSpan 1 gives TYPE_TEXT, while rowSpan 0 gives TYPE_SPACE.
            return if (cell == null || cell.rowSpan == 0 || cell.colSpan == 0) TYPE_SPACE else TYPE_TEXT
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
            return if (viewType == TYPE_TEXT) createTextHolder(parent) else SpaceHolder(parent.context)
        }

        override fun onBindViewHolder(holder: CellHolder, position: Int) {
            // When there is no provider or no cell at this position, the holder keeps the layout
            // params and data it already had.
            val cell = provider?.getCell(position) ?: return
            val lp = TableLayoutManager.LayoutParams()
            val target = cell.target
            if (holder is SpaceHolder) {
                // A cell covered by another's span points at it, or at -1 outside this quadrant.
                lp.isVirtual = target != null && target !== cell
                lp.relatePosition = if (target == null || target === cell) -1 else relatePosition(target)
            } else {
                lp.columnSpan = cell.colSpan
                lp.rowSpan = cell.rowSpan
            }
            holder.itemView.layoutParams = lp
            bind(holder, position, cell)
        }

        private fun relatePosition(target: Cell): Int {
            val p = provider!!
            val row = p.getRow(target)
            val col = p.getCol(target)
            // The target must lie inside this provider's rows and columns. For example, column 5
            // with colSize 4 gives -1.
            return if (row in 0 until p.rowSize && col in 0 until p.colSize) p.getPosition(target) else -1
        }

        private fun bind(holder: CellHolder, position: Int, cell: Cell) {
            // reactTarget is read at bind time, so setReactTarget only reaches holders that are
            // bound after it is called.
            holder.reactTarget = reactTarget
            // The cell is kept as the view's tag, so code that holds only the view can get the
            // cell back.
            holder.itemView.tag = cell
            holder.onBind(position, cell)
        }

        /**
         * The header rows that StickyTableHeadersDecoration draws: cells of layer 0, 1, ...
         */
        val headers = object : StickyTableHeaderAdapter<CellHolder> {
            override val itemCount: Int
                get() = getItemCount()

            // A position without a cell reports layer -1.
            override fun getLayer(position: Int): Int = provider?.getCell(position)?.layer ?: -1

            // Header rows are drawn with a text holder, even for positions that the table itself
            // shows as space.
            override fun onCreateHeaderViewHolder(parent: ViewGroup): CellHolder? = createTextHolder(parent)

            override fun onBindHeaderViewHolder(holder: CellHolder, position: Int) {
                provider?.getCell(position)?.let { bind(holder, position, it) }
            }
        }

        private fun createTextHolder(parent: ViewGroup) = TextHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.fr_bi_table_cell, parent, false) as ViewGroup)
    }

    companion object {
        private const val TYPE_TEXT = 0
        private const val TYPE_SPACE = 1
    }
}
