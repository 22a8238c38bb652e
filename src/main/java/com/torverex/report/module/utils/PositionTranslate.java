/*
 * Converts positions inside a scrolled window of a grid into absolute grid coordinates. The window
 * starts at startRow and startCol and is colSize columns wide, so a flat view position is split
 * into a row and column by dividing by colSize and then offset. The result can be flattened again
 * using the full grid width.
 */
package com.torverex.report.module.utils;

/**
 * Translate position between grid position and view (RecyclerView) position
 * 坐标转换
 */
public class PositionTranslate {

    private int startRow = 0;
    private int startCol = 0;
    private int rowSize = 0;
    private int colSize = 0;

    public PositionTranslate(int startRow, int startCol, int rowSize, int colSize) {
        this.startRow = startRow;
        this.startCol = startCol;
        this.rowSize = rowSize;
        this.colSize = colSize;
    }

    /**
     * A colSize of zero makes the division throw ArithmeticException.
     */
    private int getColFromViewPosition(int position) {
        int col = position % colSize;
        col += startCol;
        return col;
    }

    private int getRowFromViewPosition(int position) {
        int row = position / colSize;
        row += startRow;
        return row;
    }

    /**
     * 计算指定位置的坐标
     */
    public int getPositionFromViewPosition(int viewPosition, int totalCol) {
        int col = viewPosition % colSize;
        col += startCol;
        int row = viewPosition / colSize;
        row += startRow;

        // For example, take startRow 2, startCol 1, colSize 3 and viewPosition 4: col is 1+1=2 and
        // row is 1+2=3, so with totalCol 10 the result is 32.
        return row * totalCol + col;
    }

    public int getColFromViewCol(int viewCol) {
        return startCol + viewCol;
    }

    public int getRowFromViewRow(int viewRow) {
        return startRow + viewRow;
    }
}
