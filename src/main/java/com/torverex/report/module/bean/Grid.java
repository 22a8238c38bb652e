/*
 * Models a report grid as a row-major list of rows of Cell, with per-column widths, per-row
 * heights, counts, frozen row and column values and a background drawable. Cells are read either
 * by row and column or by a flat position that is split using the stored column count. For
 * position lookups to work, colCount must be set to match the data first.
 */
package com.torverex.report.module.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class Grid {
    private int rowCount;
    private int colCount;
    private int frozenColumn;
    private int frozenRow;
    private List<Integer> widthList = new ArrayList<>();
    private List<Integer> heightList = new ArrayList<>();
    /**
     * The outer list indexes rows and the inner lists hold columns; a row may be shorter than
     * colCount.
     */
    private List<List<Cell>> data;
    private Drawable background;

    public Grid() {
        this.data = new ArrayList<>();

    }

    public List<Integer> getWidthList() {
        return widthList;
    }

    public void setWidthList(List<Integer> widthList) {
        this.widthList = widthList;
    }

    public List<Integer> getHeightList() {
        return heightList;
    }

    public void setHeightList(List<Integer> heightList) {
        this.heightList = heightList;
    }

    public List<List<Cell>> getData() {
        return data;
    }

    public void setData(List<List<Cell>> data) {
        this.data = data;
    }

    public List<Cell> getRowData(int row) {
        return data.get(row);
    }

    public Cell get(int row, int col) {
        Cell cell = null;

        // Negative indices and rows past the data return null instead of throwing, and so does a
        // column beyond this row's length.
        if (row < 0 || col < 0 || row >= data.size()) {
            return cell;
        }

        List<Cell> rowData = data.get(row);
        int rl = rowData.size();
        if (col < rl) {
            cell = rowData.get(col);
        }
        return cell;
    }

    public Cell get(int position) {
        if (position < 0) {
            return null;
        }
        int colSize = getColCount();
        // The split is row-major: with colCount 4, position 9 gives row 2, col 1. A colCount of 0
        // makes this division throw ArithmeticException.
        int row = position / colSize;
        int col = position % colSize;
        return get(row, col);
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public int getFrozenColumn() {
        return frozenColumn;
    }

    public void setFrozenColumn(int frozenColumn) {
        this.frozenColumn = frozenColumn;
    }

    public int getFrozenRow() {
        return frozenRow;
    }

    public void setFrozenRow(int frozenRow) {
        this.frozenRow = frozenRow;
    }

    public Drawable getBackground(){
        return background;
    }
    public void setBackground(Drawable background){
        this.background = background;
    }


}
