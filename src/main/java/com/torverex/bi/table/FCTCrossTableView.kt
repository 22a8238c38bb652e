/*
 * Lays out a table with frozen rows and columns as four FCTTableView panes: a corner for cells
 * that are both frozen, a left pane for frozen columns, a top pane for frozen rows and the
 * scrolling body. onGridLoaded splits the grid's column widths and row heights at the frozen
 * counts and converts them to pixels. It then hands each pane its slice through a
 * FrozenableCellProvider and records the frozen pixel totals. onMeasure and onLayout use those
 * totals to size and place the panes, and layout requests are also forwarded to a
 * NativeRootViewHelper.
 */
package com.torverex.bi.table

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.react.NativeRootViewHelper
import com.torverex.base.utils.MultiColSyncScrollManager
import com.torverex.bi.table.bean.Grid
import com.torverex.bi.table.util.FrozenableCellProvider
import com.torverex.bi.table.util.InitTableOptionsTask

class FCTCrossTableView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr), InitTableOptionsTask.OnGirdDataLoaded {

    private val mLeftHeadView: FCTTableView
    private val mLeftView: FCTTableView
    private val mRightHeadView: FCTTableView
    private val mRightView: FCTTableView

    private var mFrozenWidth: Int = 0
    private var mFrozenHeight: Int = 0

    // Still null while the super constructor runs, which may already call requestLayout
    private var nativeRootViewHelper: NativeRootViewHelper? = null

    init {
        // Assigned before inflate adds the children, so the layout requests that adding views
        // triggers already reach the helper.
        nativeRootViewHelper = NativeRootViewHelper(this)
        ViewGroup.inflate(context, R.layout.fr_bi_table_view, this)
        // The casts depend on the inflated layout holding the four panes in this order: corner,
        // left, top, body. Any other order or child type fails with ClassCastException during
        // construction.
        mLeftHeadView = getChildAt(0) as FCTTableView
        mLeftView = getChildAt(1) as FCTTableView
        mRightHeadView = getChildAt(2) as FCTTableView
        mRightView = getChildAt(3) as FCTTableView

        MultiColSyncScrollManager(mLeftHeadView, mLeftView, mRightHeadView, mRightView)
    }

    override fun onGridLoaded(grid: Grid?) {
        if (grid != null) {
            val unfrozenRow = grid.rowSize - grid.frozenRow
            val unfrozenCol = grid.colSize - grid.frozenCol

            // Density-independent sizes become pixels truncated to Int. For example, widths [80,
            // 100, 120] with frozenCol 1 on a density-2 screen become [160, 200, 240], giving a
            // frozen slice [160] and a rest slice [200, 240].
            val widthList = grid.widthList.map { PixelUtil.toPixelFromDIP(it).toInt() }
            val heightList = grid.heightList.map { PixelUtil.toPixelFromDIP(it).toInt() }

            val frozenWidthList = widthList.take(grid.frozenCol)
            mLeftHeadView.setWidthList(frozenWidthList)
            mLeftView.setWidthList(frozenWidthList)
            mFrozenWidth = frozenWidthList.sum()

            val frozenHeightList = heightList.take(grid.frozenRow)
            mLeftHeadView.setHeightList(frozenHeightList)
            mRightHeadView.setHeightList(frozenHeightList)
            mFrozenHeight = frozenHeightList.sum()

            val restWidthList = widthList.drop(grid.frozenCol)
            mRightHeadView.setWidthList(restWidthList)
            mRightView.setWidthList(restWidthList)

            val restHeightList = heightList.drop(grid.frozenRow)
            mLeftView.setHeightList(restHeightList)
            mRightView.setHeightList(restHeightList)

            // Only the two lower panes get sticky-header support, and only when at least one row
            // is frozen.
            mLeftView.setSupportStickyHeader(grid.frozenRow != 0)
            mRightView.setSupportStickyHeader(grid.frozenRow != 0)

            // Panes are reset only when a column count no longer matches the new grid; with
            // unchanged shapes only the data is swapped.
            if (mLeftHeadView.getColCount() != grid.frozenCol
                    || mLeftView.getColCount() != grid.frozenCol
                    || mRightHeadView.getColCount() != unfrozenCol
                    || mRightView.getColCount() != unfrozenCol) {
                mLeftHeadView.reset()
                mLeftView.reset()
                mRightHeadView.reset()
                mRightView.reset()
            }

            // Each provider covers a sub-rectangle of the grid: rowSize by colSize cells starting
            // at (startRow, startCol). The body pane, for instance, starts at (frozenRow,
            // frozenCol).
            swapData(mLeftHeadView, grid, grid.frozenRow, grid.frozenCol)
            swapData(mLeftView, grid, unfrozenRow, grid.frozenCol, grid.frozenRow)
            swapData(mRightHeadView, grid, grid.frozenRow, unfrozenCol, startCol = grid.frozenCol)
            swapData(mRightView, grid, unfrozenRow, unfrozenCol, grid.frozenRow, grid.frozenCol)
        }

        // Runs even for a null grid, which leaves the previous sizes and data in place.
        requestLayout()
    }

    private fun swapData(table: FCTTableView,
                         grid: Grid,
                         rowSize: Int,
                         colSize: Int,
                         startRow: Int = 0,
                         startCol: Int = 0) {
        // Each pane is given this view's id as its React target.
        table.setReactTarget(id)
        table.swapData(FrozenableCellProvider(grid, rowSize, colSize, startRow, startCol), false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // For example, a 1000 px wide spec with mFrozenWidth 160 leaves 840 px for the two right
        // panes. Every pane is measured with an EXACTLY spec of its share.
        val unfrozenWidth = width - mFrozenWidth
        val unfrozenHeight = height - mFrozenHeight

        mLeftHeadView.measure(makeChildSpec(mFrozenWidth), makeChildSpec(mFrozenHeight))
        mLeftView.measure(makeChildSpec(mFrozenWidth), makeChildSpec(unfrozenHeight))
        mRightHeadView.measure(makeChildSpec(unfrozenWidth), makeChildSpec(mFrozenHeight))
        mRightView.measure(makeChildSpec(unfrozenWidth), makeChildSpec(unfrozenHeight))
        // Sets this view's own measured size, which onLayout reads back as measuredWidth and
        // measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun makeChildSpec(size: Int): Int {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        mLeftHeadView.layout(0, 0, mFrozenWidth, mFrozenHeight)
        mLeftView.layout(0, mFrozenHeight, mFrozenWidth, measuredHeight)
        mRightHeadView.layout(mFrozenWidth, 0, measuredWidth, mFrozenHeight)
        mRightView.layout(mFrozenWidth, mFrozenHeight, measuredWidth, measuredHeight)

        // Once the panes are placed, the traversal scheduled by requestLayout or forceLayout is
        // cancelled.
        nativeRootViewHelper?.unscheduleTraversals()
    }

    override fun requestLayout() {
        super.requestLayout()

        // Besides the normal request, the helper is asked to schedule traversals.
        nativeRootViewHelper?.scheduleTraversals()
    }

    override fun forceLayout() {
        super.forceLayout()

        nativeRootViewHelper?.scheduleTraversals()
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        // Reports the scrollability of the body pane, the only pane holding both unfrozen rows and
        // unfrozen columns.
        return mRightView.canScrollHorizontally(direction)
    }

}
