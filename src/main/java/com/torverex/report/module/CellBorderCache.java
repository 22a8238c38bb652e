/*
 * Collects the border segments of one cell in four lists, one per side. Each segment is built from
 * BorderItems and placed using the grid's row heights or column widths. A side with one item
 * becomes a single segment. A side with several items is cut along the edge by each item's span,
 * and every piece records its distance from the edge start as pre. draw repaints every segment
 * where it was built, side by side in left, top, right, bottom order. cacheDraw repaints them
 * anchored to a new cell box.
 */
package com.torverex.report.module;

import android.graphics.Canvas;

import com.torverex.report.module.bean.BorderItem;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;

import java.util.ArrayList;
import java.util.List;

public class CellBorderCache {
    private ArrayList<BorderItemCache> leftCache;
    private ArrayList<BorderItemCache> topCache;
    private ArrayList<BorderItemCache> rightCache;
    private ArrayList<BorderItemCache> bottomCache;

    public CellBorderCache() {
        leftCache = new ArrayList<>();
        topCache = new ArrayList<>();
        rightCache = new ArrayList<>();
        bottomCache = new ArrayList<>();
    }

    public void draw(Canvas canvas, float currentScaleXY) {
        if (leftCache != null) {
            drawList(leftCache, canvas, currentScaleXY);
        }

        if (topCache != null) {
            drawList(topCache, canvas, currentScaleXY);
        }

        if (rightCache != null) {
            drawList(rightCache, canvas, currentScaleXY);
        }

        if (bottomCache != null) {
            drawList(bottomCache, canvas, currentScaleXY);
        }
    }

    private void drawList(ArrayList<BorderItemCache> list, Canvas canvas, float currentScaleXY) {
        BorderItemCache item;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            item = list.get(i);
            item.draw(canvas, currentScaleXY);
        }
    }

    /**
     * The parameter order is top, left, right, bottom. Left and top segments are anchored at
     * (left, top), right segments at (right, top), and bottom segments at (left, bottom); each
     * segment then adds its own pre offset.
     */
    public void cacheDraw(Canvas canvas, int top, int left, int right, int bottom, float currentScaleXY) {
        if (leftCache != null) {
            drawList(leftCache, canvas, left, top, currentScaleXY);
        }

        if (topCache != null) {
            drawList(topCache, canvas, left, top, currentScaleXY);
        }

        if (rightCache != null) {
            drawList(rightCache, canvas, right, top, currentScaleXY);
        }

        if (bottomCache != null) {
            drawList(bottomCache, canvas, left, bottom, currentScaleXY);
        }
    }

    private void drawList(ArrayList<BorderItemCache> list, Canvas canvas, float x, float y, float currentScaleXY) {
        if (list.size() > 0) {
            BorderItemCache item;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                item = list.get(i);
                item.cacheDraw(canvas, x, y, currentScaleXY);
            }
        }
    }

    /**
     * One item covers the whole edge with a pre offset of 0. Several items are split by span
     * through verticalCache, and an empty array adds nothing.
     */
    public void cacheLeft(BorderItem[] items, float startX, float startY, float endX, float endY, Cell cell, Grid grid) {
        if (items.length == 1) {
            leftCache.add(new BorderItemCache(items[0], startX, startY, endX, endY, 0, 0));
        } else {
            //pre用来计算加减法
            verticalCache(leftCache, items, startX, startY, cell, grid);
        }
    }

    public void cacheRight(BorderItem[] items, float startX, float startY, float endX, float endY, Cell cell, Grid grid) {
        if (items.length == 1) {
            rightCache.add(new BorderItemCache(items[0], startX, startY, endX, endY, 0, 0));
        } else {
            verticalCache(rightCache, items, startX, startY, cell, grid);
        }
    }

    /**
     * Walks the rows from the cell's row, summing the row heights over each item's span to get
     * that piece's length. For example, starting at row 2 with heights 30, 40 and 50 and spans 1
     * and 2, the pieces are 30 long with pre 0 and 90 long with pre 30.
     */
    private void verticalCache(List<BorderItemCache> cacheList, BorderItem[] items, float startX, float startY, Cell cell, Grid grid) {
        int currentRow = cell.getRow();
        List<Integer> heightList = grid.getHeightList();
        float preLength = 0;
        for (int i = 0; i < items.length; i++) {
            BorderItem borderItem = items[i];
            int span = borderItem.getSpan();
            double currentLength = 0;
            for (int spanIndex = 0; spanIndex < span; spanIndex++) {
                // The cell's row plus all spans must stay inside the grid's height list, or this
                // get throws.
                currentLength += heightList.get(currentRow + spanIndex);
            }
            float currentStartY = startY + preLength;
            float currentEndY = currentStartY + (float) currentLength;
            // Only the y pre offset is set, since the pieces stack down a vertical edge.
            cacheList.add(new BorderItemCache(borderItem, startX, currentStartY, startX, currentEndY, 0, preLength));

            currentRow += borderItem.getSpan();
            preLength += currentLength;
        }
    }

    public void cacheTop(BorderItem[] items, float startX, float startY, float endX, float endY, Cell cell, Grid grid) {
        if (items.length == 1) {
            topCache.add(new BorderItemCache(items[0], startX, startY, endX, endY, 0, 0));
        } else {
            horizontalCache(topCache, items, startX, startY, cell, grid);
        }
    }

    public void cacheBottom(BorderItem[] items, float startX, float startY, float endX, float endY, Cell cell, Grid grid) {
        if (items.length == 1) {
            bottomCache.add(new BorderItemCache(items[0], startX, startY, endX, endY, 0, 0));
        } else {
            horizontalCache(bottomCache, items, startX, startY, cell, grid);
        }
    }

    /**
     * Mirrors verticalCache using column widths from the cell's column. The pre offset goes in x,
     * since the pieces run along a horizontal edge.
     */
    private void horizontalCache(List<BorderItemCache> cacheList, BorderItem[] items, float startX, float startY, Cell cell, Grid grid) {
        int currentCol = cell.getCol();
        List<Integer> widthList = grid.getWidthList();
        float preLength = 0;
        for (int i = 0; i < items.length; i++) {
            BorderItem borderItem = items[i];
            int span = borderItem.getSpan();
            double currentLength = 0;
            for (int spanIndex = 0; spanIndex < span; spanIndex++) {
                currentLength += widthList.get(currentCol + spanIndex);
            }
            float currentStartX = startX + preLength;
            float currentEndX = currentStartX + (float) currentLength;
            cacheList.add(new BorderItemCache(borderItem, currentStartX, startY, currentEndX, startY, preLength, 0));

            currentCol += borderItem.getSpan();
            preLength += currentLength;
        }
    }
}
