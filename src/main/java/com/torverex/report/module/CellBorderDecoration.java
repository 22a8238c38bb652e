/*
 * Draws table cell borders over RecyclerView children laid out by a TableLayoutManager. For each
 * visible non-virtual child, the view position is translated into a grid position, and that Cell's
 * Border supplies line arrays for each edge. The resulting drawing is kept in a SparseArray keyed
 * by grid position, so later frames replay it against the child's current bounds. Item offsets are
 * forced to zero so the borders overlay the cells instead of spacing them apart.
 */
package com.torverex.report.module;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.module.bean.Border;
import com.torverex.report.module.bean.BorderItem;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.utils.PositionTranslate;

public class CellBorderDecoration extends RecyclerView.ItemDecoration {

    private Grid mGrid;

    /**
     * Border drawings keyed by grid position; an entry is stored only when the cell has a non-null
     * Border, so cells without one are checked again every frame.
     */
    private SparseArray<CellBorderCache> borderCacheMap;

    private PositionTranslate positionTranslate;

    /**
     * Reused on every frame so drawing allocates no Rect.
     */
    private Rect clipBounds;

    public CellBorderDecoration(Grid grid, PositionTranslate translate) {
        mGrid = grid;
        clipBounds = new Rect();
        borderCacheMap = new SparseArray<>(128);
        positionTranslate = translate;
        borderCacheMap.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets only under TableLayoutManager, so the borders overlay the cells rather than
        // adding gaps between them.
        if (parent.getLayoutManager() instanceof TableLayoutManager) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Skips pre-layout, empty and pending-update passes, where child positions may not match
        // the grid.
        if (state.isPreLayout() || parent.getChildCount() == 0 || parent.hasPendingAdapterUpdates() || !(parent.getLayoutManager() instanceof TableLayoutManager)) {
            return;
        }
        int colSize = mGrid == null ? 0 : mGrid.getColCount();
        if (mGrid == null || mGrid.getRowCount() == 0 || colSize == 0) {
            return;
        }
        canvas.getClipBounds(clipBounds);
        if (clipBounds.width() == 0 || clipBounds.height() == 0) {
            return;
        }
        int leftMargin = parent.getPaddingLeft();
        int rightMargin = parent.getWidth() - parent.getPaddingRight();
        int topMargin = parent.getPaddingTop();
        int bottomMargin = parent.getHeight() - parent.getPaddingBottom();

        // Narrows the clip to the padded content area so borders of partly scrolled-out cells stay
        // off the padding; for example, width 400 with padding 16 on each side and a full-canvas
        // clip gives left 16 and right 384.
        canvas.save();
        clipBounds.left = Math.max(leftMargin, clipBounds.left);
        clipBounds.top = Math.max(topMargin, clipBounds.top);
        clipBounds.right = Math.min(rightMargin, clipBounds.right);
        clipBounds.bottom = Math.min(bottomMargin, clipBounds.bottom);
        canvas.clipRect(clipBounds);

        final float currentScaleXY = parent.getScaleX();
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = parent.getChildAt(i);
            if (child == null) {
                return;
            }
            final TableLayoutManager.LayoutParams lp = (TableLayoutManager.LayoutParams) child.getLayoutParams();
            if (lp.isVirtual()) {
                continue;
            }
            int viewPosition = lp.getViewLayoutPosition();
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();


            // The grid position, not the adapter position, keys both the cache and the mGrid
            // lookup; the translator uses the column count to map view order to cell order.
            int gridPosition = positionTranslate.getPositionFromViewPosition(viewPosition, colSize);
            CellBorderCache borderCache = borderCacheMap.get(gridPosition);
            if (borderCache != null) {
                // Cache hit: replays the stored borders at this frame's child bounds, which may
                // have shifted through scrolling.
                borderCache.cacheDraw(canvas, top, left, right, bottom, currentScaleXY);
            } else {
                Cell cell = mGrid.get(gridPosition);
                if (cell != null && !cell.isVirtual()) {
                    borderCache = new CellBorderCache();
                    Border border = cell.getBorder();
                    if (border != null) {
                        BorderItem[] borderLefts = border.getLeft();
                        if (borderLefts != null) {
                            // Each edge is passed as a segment: the left and right edges are
                            // vertical (same x at both ends), and the top and bottom edges are
                            // horizontal (same y).
                            borderCache.cacheLeft(borderLefts, left, top, left, bottom, cell, mGrid);
                        }
                        BorderItem[] borderTops = border.getTop();
                        if (borderTops != null) {
                            borderCache.cacheTop(borderTops, left, top, right, top, cell, mGrid);
                        }
                        BorderItem[] borderRights = border.getRight();
                        if (borderRights != null) {
                            borderCache.cacheRight(borderRights, right, top, right, bottom, cell, mGrid);
                        }
                        BorderItem[] borderBottoms = border.getBottom();
                        if (borderBottoms != null) {
                            borderCache.cacheBottom(borderBottoms, left, bottom, right, bottom, cell, mGrid);
                        }
                        // The first time a cell is seen it is drawn directly, then stored, so
                        // later frames take the cacheDraw path.
                        borderCache.draw(canvas, currentScaleXY);
                        borderCacheMap.put(gridPosition, borderCache);
                    }
                }
            }
        }
        canvas.restore();
    }
}
