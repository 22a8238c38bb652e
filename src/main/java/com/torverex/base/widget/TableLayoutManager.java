/*
 * Arranges adapter items for a RecyclerView as a table: an item's row is its position divided by
 * the column count and its column is the remainder. Column widths and row heights come from a
 * pluggable SpanSizeLookup. The visible views are kept as a list of row spans. A full layout picks
 * an anchor cell, snaps it back to a cell edge, scraps every view and fills rows downward from the
 * anchor. A scroll first computes how far the existing content already reaches past the edge. It
 * then recycles views that will leave the screen, adds rows or columns on the leading edge, and
 * finally shifts the views. Cells marked virtual pull in the view of a related position, which
 * stays attached outside the spans until its own cell is laid out.
 */
package com.torverex.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the table state shared by the layout and scroll paths: the column count, the visible row
 * spans, one reusable LayoutState and AnchorInfo, and the pending scroll request. These objects
 * are reused across calls, so this class is only meant for use on the layout thread.
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = "TwoDimensionLayoutManag";

    /**
     * Marks a scroll request without a pixel offset. updateAnchorFromPendingData then places the
     * target cell at the padding corner.
     */
    public static final int INVALID_OFFSET = Integer.MIN_VALUE;

    public static final int NO_POSITION = -1;

    /**
     * These sizes are used only by DefaultSpanSizeLookup, so each column is 200 px wide and each
     * row 80 px tall until another lookup is set.
     */
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 80;

    /**
     * BOTH enables both axes. HORIZONTAL disables vertical scrolling and VERTICAL disables
     * horizontal scrolling.
     */
    public static final int BOTH = 0;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    /**
     * getRow, getCol and getPosition divide or multiply by this value, so it must be positive
     * before any layout runs. The scrollbar methods return 0 when it is not.
     */
    private int colCount = 1;
    private int scrollOrientation = BOTH;

    /**
     * Supplies per-column widths and per-row heights. ensureLayoutParams, the virtual-size helpers
     * and the anchor adjustment all read it.
     */
    private SpanSizeLookup spanSizeLookup = new DefaultSpanSizeLookup();

    /**
     * One Span per visible row, ordered top to bottom, with each span's views ordered left to
     * right. Vertical layout inserts whole spans at the front or back. Horizontal layout prepends
     * or appends a view to each existing span. The first view of the first span is therefore the
     * top-left visible cell.
     */
    private List<Span> mSpans = new ArrayList<>();

    /**
     * Reused by onLayoutChildren and by every scroll. Its remain list also keeps views that are
     * attached but belong to no span.
     */
    private LayoutState mLayoutState;
    private final AnchorInfo mAnchorInfo = new AnchorInfo();
    /**
     * Written by scrollToPosition and consumed by the next real layout pass. The two offsets are
     * pixel distances from the padding corner, or INVALID_OFFSET.
     */
    private int mPendingScrollPosition = NO_POSITION;
    private int mPendingScrollPositionOffsetX = INVALID_OFFSET;
    private int mPendingScrollPositionOffsetY = INVALID_OFFSET;

    private List<OnLayoutCompletedListener> mOnLayoutCompletedListeners = new ArrayList<>();

    public interface OnLayoutCompletedListener {
        void onLayoutCompleted(TableLayoutManager layoutManager);
    }

    /**
     * These scratch objects are reused by the layout and recycle passes to avoid allocating per
     * frame. Each method clears them before use, so their contents never carry meaning between
     * calls.
     */
    private BorderPool borderPool = new BorderPool();
    private List<View> tempViewList = new ArrayList<>();
    private List<View> tempRecyclingViewList = new ArrayList<>();
    private List<Integer> tempDeleteIndexList = new ArrayList<>();
    private List<Rect> cachedBorders = new ArrayList<>();
    /**
     * Records the positions fetched during the current row or column. This lets
     * prefetchRelateChild skip a related position that was already loaded in the same pass.
     */
    private LoadedPosCache loadedPosCache = new LoadedPosCache();


    public TableLayoutManager() {
        init();
    }

    /**
     * The caller picks the column count and which axes scroll. The defaults are one column and
     * both axes.
     */
    public TableLayoutManager(int colCount, int scrollOrientation) {
        this.colCount = colCount;
        this.scrollOrientation = scrollOrientation;
        init();
    }

    private void init() {
        mLayoutState = new LayoutState();
    }

    /**
     * Returns this class's LayoutParams so every child can carry its row, column, span and virtual
     * data. getLayoutParams later casts to this type.
     */
    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * Keeps an instance that is already the right type. Otherwise it copies margins when the
     * source has them, and only width and height when it does not.
     */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams
                ? (LayoutParams) lp
                : lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new LayoutParams(lp);
    }


    public int getColCount() {
        return colCount;
    }

    /**
     * A changed count clears every span, because each position maps to a different row and column.
     * Layout state and all cached sizes are dropped in either case. The method does not call
     * requestLayout, so the caller has to trigger a new layout.
     */
    public void setColCount(int colCount) {
        if (this.colCount != colCount) {
            reset();
        }

        this.colCount = colCount;
        mLayoutState.reset();
        spanSizeLookup.invalidateSpanDimensionCache();
    }

    /**
     * Counts the row spans currently held, not the rows in the adapter.
     */
    public int getVisibleRowSize() {
        return mSpans.size();
    }

    /**
     * Counts the views in the top span only. Spans can differ in length after column recycling.
     */
    public int getVisibleColSize() {
        return !mSpans.isEmpty() ? mSpans.get(0).size() : 0;
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollOrientation != VERTICAL;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollOrientation != HORIZONTAL;
    }

    /**
     * Returns the distance actually scrolled, which can be smaller than dy at the first or last
     * row. The vertical offset records the request and the horizontal one is cleared.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        }

        mLayoutState.mVerticalScrollingOffset = dy;
        mLayoutState.mHorizontalScrollingOffset = 0;

        return scrollBy(dy, recycler, state, dy > 0 ? LayoutState.LAYOUT_BOTTOM : LayoutState.LAYOUT_TOP);
    }

    /**
     * Mirrors scrollVerticallyBy on the x axis. A positive dx lays out new columns on the right,
     * and a negative dx lays them out on the left.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0 || getChildCount() == 0) {
            return 0;
        }

        mLayoutState.mHorizontalScrollingOffset = dx;
        mLayoutState.mVerticalScrollingOffset = 0;

        return scrollBy(dx, recycler, state, dx > 0 ? LayoutState.LAYOUT_RIGHT : LayoutState.LAYOUT_LEFT);
    }

    /**
     * The consumed space is the overhang that existing content already had past the edge, plus
     * what fill newly laid out. For example, dy 50 with the last row reaching 20 px past the
     * bottom gives a scrolling offset of 20 and 30 px available. An 80 px row makes fill return
     * 80, so the total is 100 and the full 50 is scrolled. With no rows left, fill returns 0 and
     * only 20 is scrolled.
     */
    private int scrollBy(int dt, RecyclerView.Recycler recycler, RecyclerView.State state, int layoutDirection) {
        int absDt = Math.abs(dt);
        updateLayoutState(layoutDirection, absDt);
        mLayoutState.mRecycle = true;
        final int consumed = mLayoutState.mScrollingOffset
                + fill(recycler, state, mLayoutState);

        if (consumed <= 0) {
            return 0;
        }
        int dtConsumed;
        if (absDt > consumed) {
            // The sign of the clamped distance follows the direction constant: LEFT and TOP are
            // negative, RIGHT and BOTTOM positive.
            dtConsumed = consumed * (layoutDirection > 0 ? 1 : -1);
        } else {
            dtConsumed = dt;
        }

        // Offset the non finished views
        if (mLayoutState.isLayoutHorizontal()) {
            // Children move against the scroll delta, so positive scrolling shifts content left or
            // up.
            offsetChildrenHorizontal(-dtConsumed);
        } else {
            offsetChildrenVertical(-dtConsumed);
        }

        return dtConsumed;
    }

    /**
     * Scrollbar values here are measured in cells, not pixels. This offset is the column of the
     * top-left visible view, for example column 3 for position 23 with 10 columns.
     */
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        int position = 0;

        View firstView = findFirstVisibleView();
        if (firstView != null) {
            int pos = getPosition(firstView);
            position = Math.max(0, getCol(pos));
        }

        return position;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        int position = findFirstVisibleItemPosition();

        // row of the first visible item
        return Math.max(0, position / colCount);
    }

    /**
     * The last visible item is the last view of the bottom span. With 10 columns, first position
     * 23 and last position 57, the extent is 7 - 3 + 1 = 5 columns.
     */
    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        int firstPosition = findFirstVisibleItemPosition();
        int lastPosition = findLastVisibleItemPosition();

        if (firstPosition >= 0 && lastPosition >= 0) {
            return getCol(lastPosition) - getCol(firstPosition) + 1; // visible col count
        }

        return 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        int firstPosition = findFirstVisibleItemPosition();
        int lastPosition = findLastVisibleItemPosition();

        if (firstPosition >= 0 && lastPosition >= 0) {
            return getRow(lastPosition) - getRow(firstPosition) + 1; // visible row count
        } else {
            return 0;
        }
    }

    /**
     * The range in columns is simply colCount, which matches the cell units of the offset and
     * extent.
     */
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        return colCount;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {

        if (getChildCount() == 0 || state.getItemCount() == 0 || colCount <= 0) {
            return 0;
        }

        // Integer division counts only full rows. For example, 25 items in 10 columns give a range
        // of 2.
        return state.getItemCount() / colCount;
    }


    /**
     * The override also shifts each span's cached edges and the remain-list views along with the
     * span views. It does not call super, so only views tracked in a span or in the remain list
     * move.
     */
    @Override
    public void offsetChildrenVertical(int delta) {
        int spanSize = mSpans.size();
        for (int i = 0; i < spanSize; ++i) {
            Span span = mSpans.get(i);
            span.onOffset(0, delta);

            for (int j = 0, size = span.mViews.size(); j < size; j++) {
                View child = span.mViews.get(j);
                child.offsetTopAndBottom(delta);
            }
        }

        SparseArray<View> remainList = mLayoutState.mRemainList;

        for (int i = 0; i < remainList.size(); i++) {
            View view = remainList.valueAt(i);
            view.offsetTopAndBottom(delta);
        }
    }

    /**
     * Same as offsetChildrenVertical on the x axis. The span caches and remain-list views must
     * move together with the views, or later recycle bounds would read stale edges.
     */
    @Override
    public void offsetChildrenHorizontal(int delta) {
        int spanSize = mSpans.size();
        for (int i = 0; i < spanSize; ++i) {
            Span span = mSpans.get(i);
            span.onOffset(delta, 0);

            for (int j = 0, size = span.mViews.size(); j < size; j++) {
                View child = span.mViews.get(j);
                child.offsetLeftAndRight(delta);
            }
        }

        SparseArray<View> remainList = mLayoutState.mRemainList;

        for (int i = 0; i < remainList.size(); i++) {
            View view = remainList.valueAt(i);
            view.offsetLeftAndRight(delta);
        }
    }


    // layoutDirection > 0, layout toward right or bottom
    // layoutDirection < 0, layout toward left or top
    private void updateLayoutState(int layoutDirection, int requiredSpaceOffset) {

        // Prepares mLayoutState for fill from the current visible block. It picks the next
        // position to lay out, the edge to start from, the space to fill on each axis, and the
        // overhang that existing content already has past the edge. If no view is visible, only
        // the direction is updated.
        mLayoutState.mLayoutDirection = layoutDirection;

        View firstView = findFirstVisibleView();
        View lastView = findLastVisibleView();

        if (firstView == null || lastView == null) {
            return;
        }

        final int firstPos = getPosition(firstView);
        final int lastPos = getPosition(lastView);
        final int left = getDecoratedLeft(firstView);
        final int top = getDecoratedTop(firstView);
        // The right and bottom edges use the column width and row height from the lookup rather
        // than measured sizes. A spanning view therefore counts only its own column and row here.
        final int right = getVirtualRight(lastView);
        final int bottom = getVirtualBottom(lastView);

        int scrollingOffset;

        if (layoutDirection == LayoutState.LAYOUT_LEFT) {

            // Column 0 means nothing is left to reveal on the left, and an invalid position makes
            // hasMore stop fill at once. Otherwise the next column starts one cell left of the
            // first visible cell, in the first visible row, because layoutCol fills existing spans
            // from that row down.
            if (getCol(firstPos) == 0) {
                mLayoutState.mCurrentPosition = LayoutState.INVALID_POSITION;
            } else {
                mLayoutState.mCurrentPosition = firstPos - 1;
            }

            mLayoutState.mHorizontalOffset = left;
            mLayoutState.mVerticalOffset = top;

            // The overhang is how far the first visible view already extends left of the padding.
            // The available width is whatever the scroll asks for beyond that. The cross-axis
            // space is the height of the visible block.
            scrollingOffset = getPaddingLeft() - left;
            mLayoutState.mHorizontalAvailable = requiredSpaceOffset - scrollingOffset;
            mLayoutState.mVerticalAvailable = bottom - top;
        } else if (layoutDirection == LayoutState.LAYOUT_TOP) {

            // The cell directly above the first visible one. This can go negative on the top row,
            // and then hasMore stops fill.
            mLayoutState.mCurrentPosition = firstPos - colCount;
            mLayoutState.mHorizontalOffset = left;
            mLayoutState.mVerticalOffset = top;

            scrollingOffset = getPaddingTop() - top;
            mLayoutState.mHorizontalAvailable = right - left;
            mLayoutState.mVerticalAvailable = requiredSpaceOffset - scrollingOffset;

        } else if (layoutDirection == LayoutState.LAYOUT_RIGHT) {

            // With 10 columns, first position 23 and last position 57, the next column is 2 * 10 +
            // 7 + 1 = 28. That is the column right after the last visible one, in the first
            // visible row.
            if (getCol(lastPos) == colCount - 1) {
                mLayoutState.mCurrentPosition = LayoutState.INVALID_POSITION;
            } else {
                mLayoutState.mCurrentPosition = getRow(firstPos) * colCount + getCol(lastPos) + 1;
            }

            mLayoutState.mHorizontalOffset = right;
            mLayoutState.mVerticalOffset = top;

            scrollingOffset = right - getRightAfterPadding();
            mLayoutState.mHorizontalAvailable = requiredSpaceOffset - scrollingOffset;
            mLayoutState.mVerticalAvailable = bottom - top;
        } else {
            // Stops when the last visible row is the row of the final item. Otherwise, with the
            // same example, the next row starts at (5 + 1) * 10 + 3 = 63, under the first visible
            // column.
            if (getRow(lastPos) == getRow(getItemCount() - 1)) {
                mLayoutState.mCurrentPosition = LayoutState.INVALID_POSITION;
            } else {
                mLayoutState.mCurrentPosition = (getRow(lastPos) + 1) * colCount + getCol(firstPos);
            }
            mLayoutState.mHorizontalOffset = left;
            mLayoutState.mVerticalOffset = bottom;

            scrollingOffset = bottom - getBottomAfterPadding();
            mLayoutState.mHorizontalAvailable = right - left;
            mLayoutState.mVerticalAvailable = requiredSpaceOffset - scrollingOffset;
        }
        mLayoutState.mScrollingOffset = scrollingOffset;
    }

    /**
     * The virtual right is the decorated left plus the lookup width of the child's column. The
     * column comes from ensureLayoutParams, so it is valid only after that has run for the child.
     */
    private int getVirtualRight(View child) {
        return getDecoratedLeft(child) + getVirtualWidth(child);
    }

    private int getVirtualBottom(View child) {
        return getDecoratedTop(child) + getVirtualHeight(child);
    }

    private int getVirtualWidth(View child) {
        return spanSizeLookup.getCacheWidth(getLayoutParams(child).column);
    }

    private int getVirtualHeight(View child) {
        return spanSizeLookup.getCacheHeight(getLayoutParams(child).row);
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPosition(position, INVALID_OFFSET, INVALID_OFFSET);
    }

    /**
     * Scroll to the specified adapter position.
     *
     * @param position     Index (starting at 0) of the reference item.
     * @param offsetX      Horizontal pixel offsetX at which the reference item should be displayed.
     * @param offsetY      Vertical pixel offsetY at which the reference item should be displayed.
     */
    public void scrollToPosition(int position, int offsetX, int offsetY) {
        mPendingScrollPosition = position < 0 ? NO_POSITION : position;
        mPendingScrollPositionOffsetX = offsetX;
        mPendingScrollPositionOffsetY = offsetY;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // no items
        if (getItemCount() == 0) {
            // With no items, every attached view is recycled and the spans are left as they were.
            removeAndRecycleAllViews(recycler);
            return;
        }

        // Ignore precomputing
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        // Clears offsets and the remain list. mRecycle is false so fill does not recycle views
        // while building a fresh layout.
        mLayoutState.reset();

        mLayoutState.mRecycle = false;

        // operate anchor mAnchorInfo
        mAnchorInfo.reset();

        // The anchor is resolved in adapter position and pixels, then moved back to a cell whose
        // top-left is at or before the padding corner.
        updateAnchorInfoForLayout(recycler, state, mAnchorInfo);

        adjustAnchorInfo(mAnchorInfo);

        // All views go to scrap before the spans are cleared. fill then fetches them again through
        // the recycler, which returns the scrapped views for the same positions.
        detachAndScrapAttachedViews(recycler);

        reset();

        // A fresh layout always grows rows downward from the anchor and fills to the right and
        // bottom padding edges.
        updateLayoutStateWidthAnchor(mAnchorInfo);

        fill(recycler, state, mLayoutState);

        // Runs after fill so that, when the content ends before the right or bottom edge, it can
        // be scrolled back to close the gap.
        scrollToEndIfNeeded(recycler, state);

        // The pending position survives a pre-layout so the real layout that follows can still use
        // it.
        if (!state.isPreLayout()) {
            mPendingScrollPosition = NO_POSITION;
        }
    }

    /**
     * Scrolls toward the start when the last visible view's virtual right or bottom lies inside
     * the padded area. For example, a right edge at 900 in a 1000 px wide view gives dx -100.
     * Columns are then added on the left and the content shifts right by as much as could be
     * filled.
     */
    private void scrollToEndIfNeeded(RecyclerView.Recycler recycler, RecyclerView.State state) {
        View lastView = findLastVisibleView();
        if (lastView == null) {
            return;
        }

        int dx = getVirtualRight(lastView) - getRightAfterPadding();
        int dy = getVirtualBottom(lastView) - getBottomAfterPadding();

        if (dx < 0) {
            scrollHorizontallyBy(dx, recycler, state);
        }

        if (dy < 0) {
            scrollVerticallyBy(dy, recycler, state);
        }
    }

    /**
     * Every adapter change clears all dimension caches. The multi-span totals are keyed by adapter
     * position, and positions can shift after any change.
     */
    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);

        spanSizeLookup.invalidateSpanDimensionCache();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);

        spanSizeLookup.invalidateSpanDimensionCache();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        super.onItemsMoved(recyclerView, from, to, itemCount);

        spanSizeLookup.invalidateSpanDimensionCache();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);

        spanSizeLookup.invalidateSpanDimensionCache();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload);

        spanSizeLookup.invalidateSpanDimensionCache();
    }

    /**
     * Sources are tried in order: a pending scroll request, then an attached child, then position
     * 0 at the padding corner.
     */
    private void updateAnchorInfoForLayout(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {

        if (updateAnchorFromPendingData(state, anchorInfo)) {
            return;
        }

        if (updateAnchorFromChildren(recycler, state, anchorInfo)) {
            return;
        }

        anchorInfo.mPosition = 0;
        anchorInfo.mOffsetX = getPaddingLeft();
        anchorInfo.mOffsetY = getPaddingTop();
    }

    /**
     * A focused child is preferred so it stays on screen across the layout. Otherwise the top-left
     * visible view is used. Views that are removed or have no layout position cannot be anchors.
     */
    private boolean updateAnchorFromChildren(RecyclerView.Recycler recycler, RecyclerView.State state, AnchorInfo anchorInfo) {
        if (getChildCount() == 0) {
            return false;
        }

        View anchor = getFocusedChild();
        if (anchor != null && anchorInfo.isViewValidAsAnchor(anchor, state)) {
            anchorInfo.assignFromViewAndKeepVisibleRect(anchor);
            return true;
        }

        anchor = findFirstVisibleView();

        if (anchor != null && anchorInfo.isViewValidAsAnchor(anchor, state)) {
            anchorInfo.assignFromView(anchor);
            return true;
        }

        return false;
    }

    private boolean updateAnchorFromPendingData(RecyclerView.State state, AnchorInfo anchorInfo) {
        // Pending data is ignored in pre-layout. An out-of-range request is cleared so it does not
        // apply to a later layout.
        if (state.isPreLayout() || mPendingScrollPosition == NO_POSITION) {
            return false;
        }

        if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount()) {
            mPendingScrollPosition = NO_POSITION;
            mPendingScrollPositionOffsetX = INVALID_OFFSET;
            mPendingScrollPositionOffsetY = INVALID_OFFSET;

            return false;
        }

        anchorInfo.mPosition = mPendingScrollPosition;
        // Both offsets must be given for either to be used. When they are, they are added to the
        // padding, so offset (0, 0) puts the target at the padding corner.
        if (mPendingScrollPositionOffsetX == INVALID_OFFSET || mPendingScrollPositionOffsetY == INVALID_OFFSET) {
            anchorInfo.mOffsetX = getPaddingLeft();
            anchorInfo.mOffsetY = getPaddingTop();
        } else {
            anchorInfo.mOffsetX = getPaddingLeft() + mPendingScrollPositionOffsetX;
            anchorInfo.mOffsetY = getPaddingTop() + mPendingScrollPositionOffsetY;
        }

        return true;
    }

    /**
     * Available space runs from the anchor's pixel offsets to the padded right and bottom edges.
     * For example, a 1000 px width without padding and an anchor at x -50 leaves 1050 px to fill.
     */
    private void updateLayoutStateWidthAnchor(AnchorInfo anchorInfo) {
        mLayoutState.mHorizontalAvailable = getRightAfterPadding() - anchorInfo.mOffsetX;
        mLayoutState.mVerticalAvailable = getBottomAfterPadding() - anchorInfo.mOffsetY;

        mLayoutState.mLayoutDirection = LayoutState.LAYOUT_BOTTOM;
        mLayoutState.mCurrentPosition = anchorInfo.mPosition;
        mLayoutState.mHorizontalOffset = anchorInfo.mOffsetX;
        mLayoutState.mVerticalOffset = anchorInfo.mOffsetY;
    }

    /**
     * Walks the anchor back one cell at a time while an offset is positive, so the first laid-out
     * cell begins at or above the top-left. For example, with 10 columns of 200 by 80, anchor 23
     * at (150, 30) moves to 22 at x -50, then to 12 at y -50. At column or row 0, a remaining
     * positive offset is set to 0.
     */
    private void adjustAnchorInfo(AnchorInfo anchorInfo) {

        if (anchorInfo.mPosition == NO_POSITION) {
            return;
        }

        // move the anchor back by whole cells until the offsets are no longer positive
        int position = anchorInfo.mPosition;
        while (anchorInfo.mOffsetX > 0) {
            int col = getCol(position);
            if (col <= 0) {
                anchorInfo.mOffsetX = 0;
                break;
            } else {
                int w = spanSizeLookup.getCacheWidth(col - 1);
                anchorInfo.mOffsetX -= w;
                position--;
            }
        }

        while (anchorInfo.mOffsetY > 0) {
            int row = getRow(position);
            if (row <= 0) {
                anchorInfo.mOffsetY = 0;
                break;
            } else {
                int h = spanSizeLookup.getCacheHeight(row - 1);
                anchorInfo.mOffsetY -= h;
                position -= getColCount();
            }
        }

        anchorInfo.mPosition = position;
    }


    /**
     * Empties each span and the span list. The views themselves stay attached, so callers detach
     * or recycle them separately.
     */
    public void reset() {
        for (Span span : mSpans) {
            span.clear();
        }
        mSpans.clear();
    }

    // fill the available space in the direction given by LayoutState::mLayoutDirection
    // (left at -2, top at -1, right at 1, bottom at 2), returns the consumed space
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState) {
        // The starting availability is kept so the return value is the space newly consumed along
        // the layout axis. This value can exceed the starting availability when the last chunk
        // overshoots.
        int startX = layoutState.mHorizontalAvailable;
        int startY = layoutState.mVerticalAvailable;

        // A nonzero scrolling offset means this is a scroll. When the overhang alone already
        // covers the request, availability is negative and adding it reduces the offset to the
        // scroll distance. For example, a 60 px overhang with dy 20 gives -40, so views are
        // recycled only within 20 px of the trailing edge.
        if (layoutState.mScrollingOffset != 0) {
            if (layoutState.isLayoutVertical()) {
                if (layoutState.mVerticalAvailable < 0) {
                    layoutState.mScrollingOffset += layoutState.mVerticalAvailable;
                }
            } else {
                if (layoutState.mHorizontalAvailable < 0) {
                    layoutState.mScrollingOffset += layoutState.mHorizontalAvailable;
                }
            }
            recycleInvisibleViews(recycler, layoutState);
        }

        int horizontalAvailable = layoutState.mHorizontalAvailable;
        int verticalAvailable = layoutState.mVerticalAvailable;

        // Consume the available space if:
        // * layoutChunk did not request to be stopped
        // * Recycler has more data to provide
        LayoutChunkResult layoutChunkResult = new LayoutChunkResult();
        int currentPosition;

        // layout vertical scroll
        if (layoutState.isLayoutVertical()) {

            // Each pass lays out one row. The next row starts colCount positions up or down from
            // where this row started, in the same column. The start is saved first because
            // layoutRow moves mCurrentPosition to the last cell it fetched. For example, a row
            // from 63 going down is followed by one from 73.
            while (verticalAvailable > 0 && layoutState.hasMore(state)) {

                layoutChunkResult.reset();
                currentPosition = layoutState.mCurrentPosition;

                layoutRow(recycler, state, layoutState, layoutChunkResult);

                if (layoutChunkResult.mFinished) {
                    break;
                }

                verticalAvailable -= layoutChunkResult.mConsumedY;
                layoutState.mVerticalAvailable -= layoutChunkResult.mConsumedY;
                layoutState.mVerticalOffset += (layoutState.mLayoutDirection > 0 ? 1 : -1) * layoutChunkResult.mConsumedY;
                layoutState.mCurrentPosition = currentPosition + ((layoutState.mLayoutDirection == LayoutState.LAYOUT_TOP ? -1 : 1) * colCount);
            }
        } else { // layout horizontal scroll

            // Each pass lays out one column down the visible rows and moves by one position. For
            // example, from 28 going right the next is 29.
            while (horizontalAvailable > 0 && layoutState.hasMore(state)) {

                layoutChunkResult.reset();
                currentPosition = layoutState.mCurrentPosition;

                layoutCol(recycler, state, layoutState, layoutChunkResult);

                if (layoutChunkResult.mFinished) {
                    break;
                }

                horizontalAvailable -= layoutChunkResult.mConsumedX;
                layoutState.mHorizontalAvailable -= layoutChunkResult.mConsumedX;
                layoutState.mHorizontalOffset += (layoutState.mLayoutDirection > 0 ? 1 : -1) * layoutChunkResult.mConsumedX;

                // The loop stops after column 0 or the last column. Stepping one more position
                // would wrap into the neighbouring row.
                boolean isArriveEdge;
                if (layoutState.isLayoutEnd()) {
                    isArriveEdge = getCol(currentPosition) == colCount - 1;
                } else {
                    isArriveEdge = getCol(currentPosition) == 0;
                }

                if (isArriveEdge) {
                    break;
                }

                layoutState.mCurrentPosition = currentPosition + ((layoutState.mLayoutDirection == LayoutState.LAYOUT_LEFT ? -1 : 1));
            }

        }

        if (layoutState.isLayoutHorizontal()) {
            return startX - layoutState.mHorizontalAvailable;
        }

        return startY - layoutState.mVerticalAvailable;
    }

    // layout a row
    private void layoutRow(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState, LayoutChunkResult result) {

        // Lays out one row in two passes. The first pass fetches, sizes and places cells from the
        // starting column until the row's width covers the available width, the columns run out,
        // or the items end. The second pass attaches the views in order and builds the row's span.
        // The row height is the tallest cell's consumed height.
        final int top = layoutState.mVerticalOffset;
        int left = layoutState.mHorizontalOffset;
        // layout item
        int currRow = getRow(layoutState.mCurrentPosition);
        int col = getCol(layoutState.mCurrentPosition);


        tempViewList.clear();
        cachedBorders.clear();

        loadedPosCache.reset();

        // first loop, get the views of the row and calculate their borders until the width is filled
        for (int i = col; i < colCount; i++) {

            int pos = getPosition(currRow, i);
            // A last row with fewer cells than colCount ends at the last item.
            if (pos >= state.getItemCount()) {
                break;
            }
            // mCurrentPosition is advanced so getView fetches this cell. It is left at the row's
            // last fetched cell, and fill restores the row start from its saved copy.
            layoutState.mCurrentPosition = pos;
            View item = layoutState.getView(recycler);

            ensureLayoutParams(item);

            tempViewList.add(item);

            loadedPosCache.add(pos);

            // The rect comes from the pool and is returned in the second pass once the view has
            // been laid out.
            Rect border = borderPool.create();
            calculateBorder(item, layoutState, left, top, border);

            cachedBorders.add(border);

            LayoutParams lp = getLayoutParams(item);
            // A virtual cell pulls in its related view right away, placed relative to this cell's
            // border.
            if (lp.isVirtual()) {
                prefetchRelateChild(item, border, loadedPosCache, recycler, layoutState);
            }

            // A multi-column cell advances the row by only one column width, so its view extends
            // over the cells that follow.
            final int w = getDecoratedVirtualWidth(item);

            int h = getDecoratedVirtualHeight(item);

            left += w;

            result.mConsumedX += w;

            result.mConsumedY = Math.max(result.mConsumedY, h);

            // The row ends once its width covers the horizontal space: the visible block's width
            // when scrolling, or the screen from the anchor in a full layout.
            if (result.mConsumedX >= layoutState.mHorizontalAvailable) {
                break;
            }
        }

        // second loop, add and lay out the views
        int size = tempViewList.size();
        Span span = new Span();

        for (int i = 0; i < size; i++) {
            View item = tempViewList.get(i);

            span.append(item);

            addView(item);

            Rect r = cachedBorders.get(i);

            layoutDecorated(item, r.left, r.top, r.right, r.bottom);

            borderPool.recycle(r);
        }

        cachedBorders.clear();

        // Rows laid out upward go to the front so mSpans stays ordered top to bottom.
        if (layoutState.isLayoutStart()) {
            mSpans.add(0, span);
        } else {
            mSpans.add(span);
        }

    }

    /**
     * Derives row and column from the adapter position, raises spans below 1 to 1, and sets width
     * and height to the total of the spanned columns and rows. measureChildWithMargins then gets
     * exact sizes. For example, position 23 with 10 columns and a column span of 2 under default
     * sizes gets column 3, row 2 and width 400.
     */
    private void ensureLayoutParams(View item) {
        if (colCount > 0) {
            LayoutParams lp = getLayoutParams(item);
            int pos = getPosition(item);
            lp.column = pos % colCount;
            lp.row = pos / colCount;

            lp.rowSpan = lp.rowSpan >= 1 ? lp.rowSpan : 1;
            lp.columnSpan = lp.columnSpan >= 1 ? lp.columnSpan : 1;

            lp.width = spanSizeLookup.getTotalWidth(lp.column, lp.columnSpan, pos);
            lp.height = spanSizeLookup.getTotalHeight(lp.row, lp.rowSpan, pos);
        }
    }

    // layout a col
    private void layoutCol(RecyclerView.Recycler recycler, RecyclerView.State state, LayoutState layoutState, LayoutChunkResult result) {

        // Lays out one column from the row of mCurrentPosition downward. Each cell goes into the
        // span at index i - currRow, so the starting row must be the first visible row, which
        // updateLayoutState ensures. Views are attached and laid out one by one, unlike the
        // two-pass row layout.
        int top = layoutState.mVerticalOffset;
        final int left = layoutState.mHorizontalOffset;

        // layout item
        final int currRow = getRow(layoutState.mCurrentPosition);
        final int col = getCol(layoutState.mCurrentPosition);

        View firstVisibleView = findFirstVisibleView();
        View lastVisibleView = findLastVisibleView();
        // With no visible rows there are no spans to extend, so nothing is laid out.
        if (firstVisibleView == null || lastVisibleView == null) {
            return;
        }

        loadedPosCache.reset();

        final int size = getItemCount();
        // Running past the last item sets mFinished, and fill then leaves its loop without
        // counting this column. Otherwise the column stops once its height covers the vertical
        // space.
        for (int i = currRow; ; i++) {
            final int pos = getPosition(i, col);
            if (pos >= size) {
                result.mFinished = true;
                break;
            }

            layoutState.mCurrentPosition = pos;
            View item = layoutState.getView(recycler);

            ensureLayoutParams(item);

            Span span = mSpans.get(i - currRow);
            // Columns added on the left are prepended so each span stays ordered left to right.
            if (layoutState.isLayoutStart()) {
                span.prepend(item);
            } else {
                span.append(item);
            }

            loadedPosCache.add(pos);

            Rect border = borderPool.create();

            calculateBorder(item, layoutState, left, top, border);

            addView(item);

            layoutDecorated(item, border.left, border.top, border.right, border.bottom);

            LayoutParams lp = getLayoutParams(item);
            if (lp.isVirtual()) {
                prefetchRelateChild(item, border, loadedPosCache, recycler, layoutState);
            }

            borderPool.recycle(border);

            final int w = getDecoratedVirtualWidth(item);
            final int h = getDecoratedVirtualHeight(item);

            top += h;

            result.mConsumedY += h;

            // The column width is the widest cell's consumed width, and fill moves the horizontal
            // offset by it.
            result.mConsumedX = Math.max(result.mConsumedX, w);

            if (result.mConsumedY >= layoutState.mVerticalAvailable) {
                break;
            }
        }
    }

    private boolean prefetchRelateChild(View virtualView, Rect virtualRect, LoadedPosCache cache, RecyclerView.Recycler recycler, LayoutState state) {
        // the related view is laid out from its own cell, shifted back from the virtual view's border
        // by the widths and heights of the cols and rows between them

        LayoutParams vlp = getLayoutParams(virtualView);
        // A virtual cell refers to another adapter position whose view is drawn from that
        // position's own cell. That view is fetched, measured and positioned here, then stored in
        // the remain list rather than in a span. The method returns true only when a view was
        // added. It skips an invalid related position, one already fetched in this chunk, or one
        // already found attached.
        if (!vlp.isVirtual()) {
            return false;
        }

        int relatePosition = vlp.getRelatePosition();

        if (relatePosition < 0 || relatePosition >= getItemCount()) {
            return false;
        }

        if (cache.has(relatePosition)) {
            return false;
        }

        View existingView = findViewByPosition(relatePosition);
        if (existingView != null) {
            return false;
        }

        final View view = state.getView(recycler, relatePosition);
        if (view == null) {
            return false;
        }

        ensureLayoutParams(view);

        cache.add(relatePosition);

        // The remain list keeps the view moving with offsets and visible to findViewByPosition and
        // the recycle passes. When its own position is laid out normally, getView takes it from
        // this list and it joins a span.
        state.mRemainList.put(relatePosition, view);

        measureChildWithMargins(view, 0, 0);

        final int w = getDecoratedMeasurementHorizontal(view);
        final int h = getDecoratedMeasurementVertical(view);

        LayoutParams lp = getLayoutParams(view);

        int maxWidthOffset = 0;
        int maxHeightOffset = 0;

        // The view is shifted left and up by the widths of the columns and the heights of the rows
        // between its cell and the virtual cell. For example, related cell (col 2, row 1) and
        // virtual cell (col 4, row 3) under default sizes give 400 and 160.
        for (int i = lp.column; i < vlp.column; i++) {
            maxWidthOffset += spanSizeLookup.getCacheWidth(i);
        }

        for (int i = lp.row; i < vlp.row; i++) {
            maxHeightOffset += spanSizeLookup.getCacheHeight(i);
        }

        final int l = virtualRect.left - maxWidthOffset;
        final int r = l + w;
        final int t = virtualRect.top - maxHeightOffset;
        final int b = t + h;

        addView(view);

        layoutDecorated(view, l, t, r, b);

        return true;
    }

    /**
     * Measures the view and writes its rect relative to the edge the chunk grows from. Growing up
     * or left, the cell is placed one virtual height or width before that edge. For example, a top
     * edge of 300 with a virtual height of 80 gives t = 220. Growing right or down, the cell
     * starts at the edge.
     */
    private void calculateBorder(View view, LayoutState state, int left, int top, Rect rect) {

        // measure item
        measureChildWithMargins(view, 0, 0);

        final int w = getDecoratedMeasurementHorizontal(view);
        final int h = getDecoratedMeasurementVertical(view);

        final int vw = getDecoratedVirtualWidth(view);
        final int vh = getDecoratedVirtualHeight(view);

        int l, r, t, b;
        // layout item
        if (state.mLayoutDirection == LayoutState.LAYOUT_TOP) {
            l = left;
            r = left + w;
            t = top - vh;
            b = t + h;
        } else if (state.mLayoutDirection == LayoutState.LAYOUT_BOTTOM) {
            l = left;
            r = left + w;
            t = top;
            b = t + h;
        } else if (state.mLayoutDirection == LayoutState.LAYOUT_LEFT) {
            l = left - vw;
            r = l + w;
            t = top;
            b = t + h;
        } else {
            l = left;
            r = left + w;
            t = top;
            b = t + h;
        }

        rect.set(l, t, r, b);
    }

    /**
     * The cast holds because checkLayoutParams and generateLayoutParams ensure every child carries
     * this class's LayoutParams.
     */
    private LayoutParams getLayoutParams(View child) {
        return (LayoutParams) child.getLayoutParams();
    }

    /**
     * Returns the adapter position of the first visible item view. No visible item, return
     * {@link #NO_POSITION}.
     *
     * @return The adapter position of the first visible item view. No visible item, return
     * {@link #NO_POSITION}.
     */
    public int findFirstVisibleItemPosition() {
        // Reads the first view of the top span, which is the top-left cell of the visible block.
        if (mSpans.isEmpty()) {
            return NO_POSITION;
        }

        Span span = mSpans.get(0);
        return span.findFirstItemPosition();
    }

    /**
     * Returns the adapter position of the last visible item view. No visible item, return
     * {@link #NO_POSITION}.
     *
     * @return The adapter position of the last visible item view. No visible item, return
     * {@link #NO_POSITION}.
     */
    public int findLastVisibleItemPosition() {
        // Reads the last view of the bottom span, which is the bottom-right cell of the visible
        // block.
        if (mSpans.isEmpty()) {
            return NO_POSITION;
        }

        Span span = mSpans.get(mSpans.size() - 1);
        return span.findLastItemPosition();
    }

    @Nullable
    public View findFirstVisibleView() {
        if (mSpans.isEmpty()) {
            return null;
        }

        Span span = mSpans.get(0);
        return span.findFirstItem();
    }

    @Nullable
    public View findLastVisibleView() {
        if (mSpans.isEmpty()) {
            return null;
        }

        Span span = mSpans.get(mSpans.size() - 1);
        return span.findLastItem();
    }

    @Override
    public View findViewByPosition(int position) {
        if (getChildCount() == 0) {
            return null;
        }

        // try to search from remain list
        View view = mLayoutState.mRemainList.get(position);
        // The position check guards against a kept view whose holder has since been bound to
        // another position.
        if (view != null && getPosition(view) == position) {
            return view;
        }

        // try to fast search
        final View firstVisibleView = findFirstVisibleView();
        final View lastVisibleView = findLastVisibleView();

        if (firstVisibleView == null || lastVisibleView == null) {
            return null;
        }

        int firstPos = getPosition(firstVisibleView);
        int lastPos = getPosition(lastVisibleView);

        // The fast path assumes every span starts at the same column as the first visible view. If
        // a span is shorter or shifted, the final position check fails and the slower search of
        // the base class is used.
        if (firstPos <= position && position <= lastPos) {

            int row = getRow(position) - getRow(firstPos);
            int col = getCol(position) - getCol(firstPos);

            if (row >= 0 && row < mSpans.size() && col >= 0) {

                Span span = mSpans.get(row);
                if (col < span.mViews.size()) {
                    View child = span.mViews.get(col);
                    if (getPosition(child) == position) {
                        return child;
                    }
                }
            }
        }

        return super.findViewByPosition(position);
    }

    /**
     * Recycles on the side opposite to the layout direction, using the scroll distance that fill
     * settled on. Nothing is recycled during a fresh layout because mRecycle is false.
     */
    private void recycleInvisibleViews(RecyclerView.Recycler recycler, LayoutState layoutState) {
        if (getChildCount() == 0) {
            return;
        }

        if (!layoutState.mRecycle) {
            return;
        }

        if (layoutState.mLayoutDirection == LayoutState.LAYOUT_LEFT) {
            recycleViewsFromRight(recycler, layoutState.mScrollingOffset);
        } else if (layoutState.mLayoutDirection == LayoutState.LAYOUT_TOP) {
            recycleViewsFromBottom(recycler, layoutState.mScrollingOffset);
        } else if (layoutState.mLayoutDirection == LayoutState.LAYOUT_RIGHT) {
            recycleViewsFromLeft(recycler, layoutState.mScrollingOffset);
        } else {
            recycleViewsFromTop(recycler, layoutState.mScrollingOffset);
        }
    }


    // recycle the views scrolled out on the left side
    private void recycleViewsFromLeft(RecyclerView.Recycler recycler, int without) {

        // The bound is the scroll distance measured from x = 0. Views entirely left of it will be
        // off screen after the shift. In each span, views are scanned from the left until one
        // starts at or past the bound. A view whose virtual right is before the bound leaves the
        // span. If its drawn right still crosses the bound, as a spanning view does, it is kept in
        // the remain list instead of being recycled.
        if (without < 0) {
            return;
        }

        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        View firstView = findFirstVisibleView();
        View lastView = findLastVisibleView();

        tempRecyclingViewList.clear();

        if (firstView == null || lastView == null) {
            return;
        }

        int recyclingLowerBounder = without;
        int i = 0;
        tempDeleteIndexList.clear();

        SparseArray<View> remainList = mLayoutState.mRemainList;
        for (i = 0; i < remainList.size(); i++) {
            View view = remainList.valueAt(i);
            if (getDecoratedRight(view) < recyclingLowerBounder) {
                tempRecyclingViewList.add(view);
                tempDeleteIndexList.add(i);
            }
        }

        // remove invalid data from remain layout list
        for (i = tempDeleteIndexList.size() - 1; i >= 0; i--) {
            remainList.removeAt(tempDeleteIndexList.get(i));
        }

        for (i = 0; i < mSpans.size(); i++) {
            Span span = mSpans.get(i);

            tempDeleteIndexList.clear();

            int j;
            for (j = 0; j < span.mViews.size(); j++) {
                View view = span.mViews.get(j);
                if (getDecoratedLeft(view) >= recyclingLowerBounder) {
                    break;
                } else if (getVirtualRight(view) < recyclingLowerBounder) {
                    if (getDecoratedRight(view) > recyclingLowerBounder) {
                        keepChild(view);
                    } else {
                        tempRecyclingViewList.add(view);
                    }
                    span.invalidateCache();
                    tempDeleteIndexList.add(j);
                }
            }

            for (j = tempDeleteIndexList.size() - 1; j >= 0; j--) {
                span.mViews.remove(tempDeleteIndexList.get(j).intValue());
            }
        }

        tempDeleteIndexList.clear();

        recycleChildren(recycler, tempRecyclingViewList);

        tempRecyclingViewList.clear();
    }

    private void recycleViewsFromRight(RecyclerView.Recycler recycler, int without) {

        if (without < 0) {
            return;
        }

        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        View firstView = findFirstVisibleView();
        View lastView = findLastVisibleView();

        if (firstView == null || lastView == null) {
            return;
        }

        // Views starting at or right of this bound will pass the padded right edge after the
        // scroll. For example, a 1000 px edge and a 30 px scroll give 970.
        int recycledBounder = getRightAfterPadding() - without;
        tempRecyclingViewList.clear();
        tempDeleteIndexList.clear();

        SparseArray<View> remainList = mLayoutState.mRemainList;
        int i, j;

        for (i = 0; i < remainList.size(); i++) {
            View view = remainList.valueAt(i);
            if (getDecoratedLeft(view) >= recycledBounder) {
                tempRecyclingViewList.add(view);
                tempDeleteIndexList.add(i);
            }
        }

        // remove invalid data from remain layout list
        for (i = tempDeleteIndexList.size() - 1; i >= 0; i--) {
            remainList.removeAt(tempDeleteIndexList.get(i));
        }

        // Spans are walked bottom to top so removing an empty span does not shift the spans still
        // to visit. Each span is trimmed from its end until a view starts left of the bound.
        for (i = mSpans.size() - 1; i >= 0; i--) {
            Span span = mSpans.get(i);

            tempDeleteIndexList.clear();

            ArrayList<View> views = span.mViews;
            if (views.isEmpty()) {
                mSpans.remove(i);
                continue;
            }
            for (j = views.size() - 1; j >= 0; j--) {
                View view = views.get(j);
                if (getDecoratedLeft(view) < recycledBounder) {
                    break;
                } else {
                    tempRecyclingViewList.add(view);
                    span.invalidateCache();
                    views.remove(j);
                }
            }
        }

        tempDeleteIndexList.clear();

        recycleChildren(recycler, tempRecyclingViewList);

        tempRecyclingViewList.clear();
    }

    private void recycleViewsFromTop(RecyclerView.Recycler recycler, int without) {
        if (without < 0) {
            return;
        }

        // The bound is the scroll distance from y = 0. A remain-list view whose bottom is at or
        // above it is recycled.
        int recyclingLowerBounder = without;
        int i = 0;

        tempRecyclingViewList.clear();
        tempDeleteIndexList.clear();

        SparseArray<View> tempList = mLayoutState.mRemainList;
        for (i = 0; i < tempList.size(); i++) {
            View view = tempList.valueAt(i);
            if (getDecoratedBottom(view) <= recyclingLowerBounder) {
                tempRecyclingViewList.add(view);
                tempDeleteIndexList.add(i);
            }
        }

        // remove invalid data from remain layout list
        for (i = tempDeleteIndexList.size() - 1; i >= 0; i--) {
            tempList.removeAt(tempDeleteIndexList.get(i));
        }

        // do the normal recycling process
        tempDeleteIndexList.clear();

        // Spans are scanned from the top and the scan stops at the first one starting at or below
        // the bound. A span whose bottom is above the bound is removed whole. Its views that still
        // reach past the bound, such as row-spanning cells, are kept in the remain list and the
        // rest are recycled. An empty span reports INVALID_LINE edges, so it is removed here too.
        for (i = 0; i < mSpans.size(); i++) {
            Span span = mSpans.get(i);

            if (span.getTop() >= recyclingLowerBounder) {
                break;
            } else if (span.getBottom() < recyclingLowerBounder) {
                int j;
                for (j = 0; j < span.mViews.size(); j++) {
                    View view = span.mViews.get(j);
                    if (getDecoratedBottom(view) > recyclingLowerBounder) {
                        keepChild(view);
                    } else {
                        tempRecyclingViewList.add(view);
                    }
                }
                span.invalidateCache();
                tempDeleteIndexList.add(i);
            }
        }

        for (i = tempDeleteIndexList.size() - 1; i >= 0; i--) {
            mSpans.remove(tempDeleteIndexList.get(i).intValue());
        }

        recycleChildren(recycler, tempRecyclingViewList);

        tempRecyclingViewList.clear();
    }

    private void recycleViewsFromBottom(RecyclerView.Recycler recycler, int without) {

        if (without < 0) {
            return;
        }

        // Spans are dropped from the bottom while their top lies at or below this bound. The first
        // span that starts above it ends the scan.
        int recycledBounder = getBottomAfterPadding() - without;
        tempRecyclingViewList.clear();
        tempDeleteIndexList.clear();

        SparseArray<View> tempList = mLayoutState.mRemainList;
        // collect the remain views below the bound
        for (int i = 0; i < tempList.size(); i++) {
            View view = tempList.valueAt(i);
            if (getDecoratedTop(view) >= recycledBounder) {
                tempRecyclingViewList.add(view);
                tempDeleteIndexList.add(i);
            }
        }

        // remove invalid data from remain layout list
        for (int i = tempDeleteIndexList.size() - 1; i >= 0; i--) {
            tempList.removeAt(tempDeleteIndexList.get(i));
        }

        // do the normal recycling process
        tempDeleteIndexList.clear();

        for (int i = mSpans.size() - 1; i >= 0; i--) {
            Span span = mSpans.get(i);

            if (span.getTop() < recycledBounder) {
                break;
            } else {
                tempRecyclingViewList.addAll(span.mViews);
                span.clear();
                mSpans.remove(i);
            }
        }

        recycleChildren(recycler, tempRecyclingViewList);

        tempRecyclingViewList.clear();
    }

    /**
     * Detaches and recycles each view, then empties the list so the caller's scratch list is ready
     * for the next pass.
     */
    private void recycleChildren(RecyclerView.Recycler recycler, List<View> list) {
        if (list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            removeAndRecycleView(v, recycler);
        }

        list.clear();
    }

    /**
     * Recycles children by index between the two bounds in either order. It always works from the
     * higher index down, so each removal leaves the remaining indices unchanged.
     */
    private void recycleChildren(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return;
        }
        if (endIndex > startIndex) {
            for (int i = endIndex - 1; i >= startIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = startIndex; i > endIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    /**
     * Keyed by adapter position, so keeping a second view for the same position replaces the first
     * entry.
     */
    private void keepChild(View view) {
        mLayoutState.mRemainList.put(getPosition(view), view);
    }

    private void keepChildren(List<View> list) {
        if (list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            keepChild(v);
        }
    }


    /**
     * For a multi-row cell, only the top margin, top decoration and one row height count toward
     * the row flow. For example, a rowSpan of 3 over 80 px rows measures 240 but advances by 80,
     * so the view overlaps the rows below. A single-row cell uses its full decorated height with
     * margins.
     */
    private int getDecoratedVirtualHeight(View child) {
        LayoutParams lp = getLayoutParams(child);
        if (lp.rowSpan > 1) {
            return lp.topMargin + getTopDecorationHeight(child) + getVirtualHeight(child);
        }
        return getDecoratedMeasurementVertical(child);
    }

    private int getDecoratedVirtualWidth(View child) {
        LayoutParams lp = getLayoutParams(child);
        if (lp.columnSpan > 1) {
            return lp.leftMargin + getLeftDecorationWidth(child) + getVirtualWidth(child);
        }
        return getDecoratedMeasurementHorizontal(child);
    }

    /**
     * Decorated measured size plus both margins, which is the space the view takes up along that
     * axis.
     */
    private int getDecoratedMeasurementHorizontal(View view) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin
                + lp.rightMargin;
    }

    private int getDecoratedMeasurementVertical(View view) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin
                + lp.bottomMargin;
    }

    private int getRightAfterPadding() {
        return getWidth() - getPaddingRight();
    }

    private int getBottomAfterPadding() {
        return getHeight() - getPaddingBottom();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * For example, position 23 with 10 columns is row 2, column 3, and getPosition(2, 3) maps it
     * back to 23.
     */
    private int getRow(int position) {
        return position / colCount;
    }

    private int getCol(int position) {
        return position % colCount;
    }

    private int getPosition(int row, int col) {
        return colCount * row + col;
    }

    /**
     * Listeners run after each completed layout pass, in the order they were added.
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        notifyOnLayoutCompleted();
    }

    private void notifyOnLayoutCompleted() {
        for (OnLayoutCompletedListener listener : mOnLayoutCompletedListeners) {
            listener.onLayoutCompleted(this);
        }
    }

    /**
     * There is no removal method here, and adding the same listener twice makes it run twice.
     */
    public void addOnLayoutCompletedListener(OnLayoutCompletedListener listener) {
        mOnLayoutCompletedListeners.add(listener);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        /**
         * The spans are set by adapter code before layout and are raised to at least 1 by
         * ensureLayoutParams.
         */
        int columnSpan = 1;
        int rowSpan = 1;
        /**
         * Stay at -1 until ensureLayoutParams assigns them from the adapter position. The
         * virtual-size helpers read them to look up widths and heights.
         */
        int row = -1;
        int column = -1;
        /**
         * A virtual cell stands in for the view at relatePosition, which prefetchRelateChild lays
         * out when the virtual cell is placed.
         */
        boolean isVirtual;
        int relatePosition = -1;

        public LayoutParams() {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public int getColumnSpan() {
            return columnSpan;
        }

        public void setColumnSpan(int columnSpan) {
            this.columnSpan = columnSpan;
        }

        public int getRowSpan() {
            return rowSpan;
        }

        public void setRowSpan(int rowSpan) {
            this.rowSpan = rowSpan;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public boolean isVirtual() {
            return isVirtual;
        }

        public void setVirtual(boolean aVirtual) {
            isVirtual = aVirtual;
        }

        public int getRelatePosition() {
            return relatePosition;
        }

        public void setRelatePosition(int relatePosition) {
            this.relatePosition = relatePosition;
        }
    }

    /**
     * Used when no lookup is set: every column is 200 px wide and every row 80 px tall.
     */
    private static class DefaultSpanSizeLookup extends SpanSizeLookup {

        @Override
        public int getSpanWidth(int col) {
            return DEFAULT_WIDTH;
        }

        @Override
        public int getSpanHeight(int row) {
            return DEFAULT_HEIGHT;
        }
    }

    /**
     * Subclasses give the width of each column and the height of each row. Results are cached by
     * column or row index, and multi-span totals by adapter position. -1 marks a missing entry, so
     * a stored size of -1 is looked up again on every call.
     */
    public static abstract class SpanSizeLookup {

        private SparseIntArray mWidthCache = new SparseIntArray();
        private SparseIntArray mHeightCache = new SparseIntArray();
        private SparseIntArray mMultiWidthCache = new SparseIntArray();
        private SparseIntArray mMultiHeightCache = new SparseIntArray();

        private boolean enableCacheSpanDimension = true;

        /**
         * Returns the width in pixels of the given col position.
         *
         * @param col Suggested position for layout, index starting from 0.
         * @return The width in pixels of the given col position.
         */
        public abstract int getSpanWidth(int col);

        /**
         * Returns the height in pixels of the given row position.
         *
         * @param row Suggested position for layout, index starting from 0.
         * @return The height in pixels of the given row position.
         */
        public abstract int getSpanHeight(int row);

        /**
         * Sets whether should cache span dimension for every col and row.
         * If caching span dimension, every col and row's dimension only need calculating once after layout,
         * otherwise, {@link #getSpanWidth(int)} and {@link #getSpanHeight(int)}  will be called any time to
         * calculate dimension.
         *
         * @param enabled True if caching span dimension, false otherwise.
         */
        public void setSpanDimensionCacheEnabled(boolean enabled) {
            // The caches are cleared whether caching is turned on or off, so no old size survives
            // the switch.
            this.enableCacheSpanDimension = enabled;
            invalidateSpanDimensionCache();
        }

        /**
         * Without caching, each spanned column is asked for its width on every call. A single
         * column uses the per-column cache. A multi-column total is computed once per adapter
         * position. For example, column 3 spanning 2 default columns caches 400 under that
         * position.
         */
        int getTotalWidth(int col, int colSpan, int pos) {
            if (!enableCacheSpanDimension) {
                int w = 0;
                for (int i = col, c = col + colSpan; i < c; i++) {
                    w += getSpanWidth(i);
                }
                return w;
            } else if (colSpan == 1) {
                return getCacheWidth(col);
            } else {
                int total = mMultiWidthCache.get(pos, -1);
                if (total == -1) {
                    total = 0;
                    for (int i = col, c = col + colSpan; i < c; i++) {
                        total += getCacheWidth(i);
                    }
                    mMultiWidthCache.put(pos, total);
                }
                return total;
            }
        }

        /**
         * Works like getTotalWidth over rows. The multi-row total is also keyed by position, so it
         * stays valid only until the next adapter change clears it.
         */
        int getTotalHeight(int row, int rowSpan, int pos) {
            if (!enableCacheSpanDimension) {
                int h = 0;
                for (int i = row, r = row + rowSpan; i < r; i++) {
                    h += getSpanHeight(i);
                }
                return h;
            } else if (rowSpan == 1) {
                return getCacheHeight(row);
            } else {
                int total = mMultiHeightCache.get(pos, -1);
                if (total == -1) {
                    total = 0;
                    for (int i = row, r = row + rowSpan; i < r; i++) {
                        total += getCacheHeight(i);
                    }
                    mMultiHeightCache.put(pos, total);
                }
                return total;
            }
        }

        /**
         * Computes a row height once and keeps it until the caches are invalidated, unless caching
         * is off.
         */
        int getCacheHeight(int row) {
            if (!enableCacheSpanDimension) {
                return getSpanHeight(row);
            }
            int h = mHeightCache.get(row, -1);
            if (h == -1) {
                h = getSpanHeight(row);
                mHeightCache.put(row, h);
            }
            return h;
        }

        int getCacheWidth(int col) {
            if (!enableCacheSpanDimension) {
                return getSpanWidth(col);
            }
            int w = mWidthCache.get(col, -1);
            if (w == -1) {
                w = getSpanWidth(col);
                mWidthCache.put(col, w);
            }
            return w;
        }

        /**
         * Empties all four caches, so every size is requested from the subclass again.
         */
        void invalidateSpanDimensionCache() {
            mWidthCache.clear();
            mHeightCache.clear();
            mMultiWidthCache.clear();
            mMultiHeightCache.clear();
        }
    }

    /**
     * One visible row of views ordered left to right, with lazily computed edges. Left and top
     * come from the first view's decorated edges. Right and bottom come from the last view's
     * virtual edges. onOffset shifts cached edges during scrolling so they need not be recomputed.
     */
    private class Span {

        /**
         * Marks an edge that has not been computed. An empty span keeps returning it, because the
         * calculate methods leave it unchanged when the span has no views.
         */
        static final int INVALID_LINE = Integer.MIN_VALUE;
        ArrayList<View> mViews = new ArrayList<View>();

        int mCachedTop = INVALID_LINE;
        int mCachedBottom = INVALID_LINE;

        int mCachedLeft = INVALID_LINE;
        int mCachedRight = INVALID_LINE;


        boolean isEmpty() {
            return mViews.isEmpty();
        }

        // operator
        int getLeft() {
            if (mCachedLeft != INVALID_LINE) {
                return mCachedLeft;
            }
            calculateCachedLeft();
            return mCachedLeft;
        }

        private void calculateCachedLeft() {
            if (isEmpty()) {
                return;
            }
            View startView = mViews.get(0);
            mCachedLeft = getDecoratedLeft(startView);
        }

        int getRight() {
            if (mCachedRight != INVALID_LINE) {
                return mCachedRight;
            }
            calculateCachedRight();
            return mCachedRight;
        }

        private void calculateCachedRight() {
            if (isEmpty()) {
                return;
            }
            View endView = mViews.get(mViews.size() - 1);
            mCachedRight = getVirtualRight(endView);
        }

        public int getTop() {
            if (mCachedTop != INVALID_LINE) {
                return mCachedTop;
            }
            calculateCachedTop();
            return mCachedTop;
        }

        void calculateCachedTop() {
            if (isEmpty()) {
                return;
            }
            View startView = mViews.get(0);
            mCachedTop = getDecoratedTop(startView);
        }

        public int getBottom() {
            if (mCachedBottom != INVALID_LINE) {
                return mCachedBottom;
            }
            calculateCachedBottom();
            return mCachedBottom;
        }

        void calculateCachedBottom() {
            if (isEmpty()) {
                return;
            }
            View endView = mViews.get(mViews.size() - 1);
            mCachedBottom = getVirtualBottom(endView);
        }

        /**
         * Only the left edge changes when a view goes to the front. The right edge is reset as
         * well when this is the span's only view.
         */
        void prepend(View view) {
            mViews.add(0, view);
            mCachedLeft = INVALID_LINE;
            if (mViews.size() == 1) {
                mCachedRight = INVALID_LINE;
            }
        }

        /**
         * Only the right edge changes when a view is added at the end. The left edge is reset as
         * well when this is the span's only view.
         */
        void append(View view) {
            mViews.add(view);
            mCachedRight = INVALID_LINE;
            if (mViews.size() == 1) {
                mCachedLeft = INVALID_LINE;
            }
        }

        /**
         * Removing the first view resets the left edge. Removing the last remaining view resets
         * the right edge too.
         */
        void popStart() {
            int size = mViews.size();
            if (size == 0) {
                return;
            }
            mViews.remove(0);
            if (size == 1) {
                mCachedRight = INVALID_LINE;
            }
            mCachedLeft = INVALID_LINE;
        }

        void popEnd() {
            int size = mViews.size();
            if (size == 0) {
                return;
            }
            mViews.remove(size - 1);
            if (size == 1) {
                mCachedLeft = INVALID_LINE;
            }
            mCachedRight = INVALID_LINE;
        }

        void clear() {
            mViews.clear();
            invalidateCache();
        }

        void invalidateCache() {
            mCachedLeft = INVALID_LINE;
            mCachedRight = INVALID_LINE;
            mCachedTop = INVALID_LINE;
            mCachedBottom = INVALID_LINE;
        }

        /**
         * Edges that are not cached stay INVALID_LINE rather than being shifted, so they are
         * computed from the views the next time they are read.
         */
        void onOffset(int dx, int dy) {
            if (mCachedLeft != INVALID_LINE) {
                mCachedLeft += dx;
            }
            if (mCachedRight != INVALID_LINE) {
                mCachedRight += dx;
            }
            if (mCachedTop != INVALID_LINE) {
                mCachedTop += dy;
            }
            if (mCachedBottom != INVALID_LINE) {
                mCachedBottom += dy;
            }
        }

        @Nullable
        View findFirstItem() {
            return mViews.isEmpty() ? null : mViews.get(0);
        }

        int findFirstItemPosition() {
            View view = findFirstItem();
            return view == null ? NO_POSITION : getPosition(view);
        }

        @Nullable
        View findLastItem() {
            return mViews.isEmpty() ? null : mViews.get(mViews.size() - 1);
        }

        int findLastItemPosition() {
            View view = findLastItem();
            return view == null ? NO_POSITION : getPosition(view);
        }

        int size() {
            return mViews.size();
        }
    }

    /**
     * Direction constants have a sign for start or end and a magnitude for the axis: 1 is
     * vertical, 2 is horizontal. fill relies on a positive value meaning right or bottom when
     * moving offsets.
     */
    private static class LayoutState {
        final static int INVALID_POSITION = -1;

        final static int LAYOUT_LEFT = -2;
        final static int LAYOUT_TOP = -1;
        final static int LAYOUT_RIGHT = 1;
        final static int LAYOUT_BOTTOM = 2;

        /**
         * The offsets are the edge where the next row or column starts. The available values are
         * the space still to fill on each axis. The scrolling offset is how far existing content
         * already reaches past the edge before any new view is laid out.
         */
        int mHorizontalOffset;
        int mVerticalOffset;
        int mHorizontalAvailable;
        int mVerticalAvailable;

        int mHorizontalScrollingOffset;
        int mVerticalScrollingOffset;

        boolean mRecycle = true;

        int mCurrentPosition;

        int mLayoutDirection;

        int mScrollingOffset;

        /**
         * Attached views that belong to no span, keyed by adapter position: prefetched related
         * views and kept spanning views.
         */
        SparseArray<View> mRemainList = new SparseArray<>();

        private boolean isLayoutVertical() {
            return mLayoutDirection == LAYOUT_TOP || mLayoutDirection == LAYOUT_BOTTOM;
        }

        private boolean isLayoutHorizontal() {
            return !isLayoutVertical();
        }

        private boolean isLayoutStart() {
            return mLayoutDirection == LAYOUT_LEFT || mLayoutDirection == LAYOUT_TOP;
        }

        private boolean isLayoutEnd() {
            return !isLayoutStart();
        }

        /**
         * A negative or past-the-end position means nothing more can be laid out in this
         * direction.
         */
        private boolean hasMore(RecyclerView.State state) {
            return mCurrentPosition >= 0 && mCurrentPosition < state.getItemCount();
        }

        /**
         * Resets offsets, the direction and the remain list. The available space, the current
         * position and mRecycle are set separately by each caller.
         */
        private void reset() {
            mHorizontalOffset = 0;
            mVerticalOffset = 0;
            mHorizontalScrollingOffset = 0;
            mVerticalScrollingOffset = 0;
            mLayoutDirection = LAYOUT_BOTTOM;
            mScrollingOffset = 0;

            mRemainList.clear();
        }

        private View getView(RecyclerView.Recycler recycler) {
            return getView(recycler, mCurrentPosition);
        }

        /**
         * Takes a view from the remain list first, so a related view that is already attached
         * moves into its span and is not fetched a second time. Otherwise the recycler supplies
         * one.
         */
        private View getView(RecyclerView.Recycler recycler, int position) {
            View res;
            if (mRemainList.size() > 0) {
                int index = mRemainList.indexOfKey(position);
                if (index >= 0) {
                    res = mRemainList.valueAt(index);
                    mRemainList.removeAt(index);
                    return res;
                }
            }

            res = recycler.getViewForPosition(position);
            return res;
        }
    }

    /**
     * Holds the adapter position of the cell a layout starts from and its pixel offsets on each
     * axis.
     */
    private class AnchorInfo {

        int mPosition;
        int mOffsetX;
        int mOffsetY;

        public AnchorInfo() {
            reset();
        }

        void reset() {
            mPosition = NO_POSITION;
            mOffsetX = INVALID_OFFSET;
            mOffsetY = INVALID_OFFSET;
        }

        private boolean isViewValidAsAnchor(View child, RecyclerView.State state) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            return !lp.isItemRemoved() && lp.getViewLayoutPosition() >= 0;
        }

        /**
         * Takes row and column from the view's LayoutParams and clamps them to the last column and
         * the last full row. A clamped axis gets offset 0. For example, 25 items in 10 columns
         * give 2 full rows, so an anchor at position 22 becomes position 12 at y 0.
         */
        private void assignFromView(View child) {
            LayoutParams params = getLayoutParams(child);

            int itemCount = getItemCount();
            int col = params.column;
            int row = params.row;

            int rowCount = getRow(itemCount);

            mOffsetX = getDecoratedLeft(child);
            mOffsetY = getDecoratedTop(child);

            int colCount = getColCount();

            // clamp the anchor to the last valid col and row
            if (col >= colCount) {
                col = colCount - 1;
                mOffsetX = 0;
            }

            if (row >= rowCount) {
                row = rowCount - 1;
                mOffsetY = 0;
            }

            mPosition = Math.min(itemCount, getPosition(row, col));
        }

        /**
         * Delegates to assignFromView, so a focused anchor is placed the same way as the first
         * visible view.
         */
        private void assignFromViewAndKeepVisibleRect(View child) {
            assignFromView(child);
        }
    }

    /**
     * Collects the width and height consumed by one row or column. mFinished tells fill to stop
     * without counting that chunk.
     */
    private static class LayoutChunkResult {
        int mConsumedX;
        int mConsumedY;
        boolean mFinished;

        private void reset() {
            mConsumedX = 0;
            mConsumedY = 0;
            mFinished = false;
        }
    }

    /**
     * A set of positions stored as a sparse array mapped to one shared marker object. It is
     * cleared at the start of each row or column.
     */
    private static class LoadedPosCache {
        private static final Object LOADED = new Object();
        private SparseArray<Object> cache = new SparseArray<>();

        public void reset() {
            cache.clear();
        }

        public void add(int pos) {
            cache.put(pos, LOADED);
        }

        public boolean has(int pos) {
            return cache.get(pos) == LOADED;
        }
    }

    /**
     * Reuses up to 10 Rect objects. A reused rect is emptied before it is handed out. When the
     * pool is already full, release returns false and the rect is not kept.
     */
    private static class BorderPool {
        private Pools.SimplePool<Rect> pool = new Pools.SimplePool<>(10);

        public Rect create() {
            Rect rect = pool.acquire();
            if (rect == null) {
                rect = new Rect();
            } else {
                rect.setEmpty();
            }
            return rect;
        }

        public void recycle(Rect rect) {
            pool.release(rect);
        }
    }

}
