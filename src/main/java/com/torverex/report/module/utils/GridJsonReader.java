/*
 * Reads a grid's JSON as a stream with fastjson's JSONReader. Top-level keys are routed to readers
 * for style, cells, size info and frozen info. Each cell is read by a CellJsonReader that shares
 * the same reader. A single scratch JSONObject is cleared and refilled for each small object read.
 * After parsing, cells that span several rows or columns are linked to the cells they cover. An
 * instance holds one grid and one reader, and readGrid closes that reader.
 */
package com.torverex.report.module.utils;

import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.IFLogger;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;

import java.util.ArrayList;
import java.util.List;

public class GridJsonReader extends BaseJsonReaderHelper{

    /**
     * Filled as the stream is read and returned by readGrid.
     */
    private Grid grid = new Grid();

    private CellJsonReader cellReader;

    /**
     * Reused for each small nested object: it is cleared, then filled in place by readObject. Its
     * contents must be used before the next such read.
     */
    private JSONObject tempJSON = new JSONObject();

    private JSONReader reader;

    public GridJsonReader(String json) {
        reader = new JSONReader(new DefaultJSONParser(json));
        setReader(reader);
        cellReader = new CellJsonReader(reader);
    }


    /**
     * Any parse error is logged and returns null. The reader is closed in every case. Spans are
     * linked only after a successful parse, since they need both the cells and the row and column
     * counts.
     */
    public Grid readGrid() {
        try {
            reader.startObject();
            while (reader.hasNext()) {
                String key = reader.readString();
                switch (key) {
                    case "style":
                        readStyle();
                        break;
                    case "cells":
                        readAllCells();
                        break;
                    case "sizeInfo":
                        readSizeInfo();
                        break;
                    case "frozenInfo":
                        readFrozenInfo();
                        break;
                    default:
                        ignoreData();
                        break;
                }
            }
            reader.endObject();
        } catch (Exception e) {
            IFLogger.e("Gird 解析失败", e);
            return null;
        } finally {
            reader.close();
        }
        initVirtualCell();
        return grid;
    }


    private void readStyle() {
        startObject();
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "background":
                    tempJSON.clear();
                    // readObject fills tempJSON in place, so backgroundJSON is that same scratch
                    // object. An empty background object leaves the grid background unchanged.
                    JSONObject backgroundJSON = (JSONObject) reader.readObject(tempJSON);
                    if (!backgroundJSON.isEmpty()) {
                        Drawable background = DrawableFactory.createBackground(CellModelParser.parseDrawableItem(backgroundJSON));
                        grid.setBackground(background);
                    }
                    break;
                default:
                    ignoreData();
                    break;
            }
        }
        endObject();
    }

    private void readFrozenInfo() {
        tempJSON.clear();
        JSONObject jsonObject = (JSONObject) reader.readObject(tempJSON);
        grid.setFrozenColumn(jsonObject.getIntValue("column"));
        grid.setFrozenRow(jsonObject.getIntValue("row"));
    }

    /**
     * Reads an array of row arrays, adding one list of cells to the grid data per row, in stream
     * order.
     */
    private void readAllCells() {
        reader.startArray();
        while (reader.hasNext()) {
            readRowCells();
        }
        reader.endArray();
    }

    private void readRowCells() {
        reader.startArray();
        List<Cell> rowCells = new ArrayList<>();
        // The row list is added to the grid before its cells are read, so row index i matches the
        // i-th array in the JSON.
        grid.getData().add(rowCells);
        while (reader.hasNext()) {
            Cell cell = cellReader.readCell();
            rowCells.add(cell);
        }
        reader.endArray();
    }

    /**
     * Column widths and row heights are added to the grid's own lists; the counts are set
     * directly. Unknown keys are skipped.
     */
    private void readSizeInfo() {
        reader.startObject();

        List<Integer> rowHeight = grid.getHeightList();
        List<Integer> colWidth = grid.getWidthList();
        while (reader.hasNext()) {
            String key = reader.readString();
            switch (key) {
                case "colWidth":
                    readList(colWidth);
                    break;
                case "rowHeight":
                    readList(rowHeight);
                    break;
                case "colCount":
                    grid.setColCount(readInt());
                    break;
                case "rowCount":
                    grid.setRowCount(readInt());
                    break;
                default:
                    ignoreData();
                    break;
            }
        }
        reader.endObject();
    }

    private void readList(List<Integer> list) {
        reader.startArray();
        while (reader.hasNext()) {
            // Converts each DIP value to pixels and truncates it. For example, 20.5 DIP at density
            // 2 gives 41 pixels, and at density 1.5 it gives 30.75, stored as 30.
            int size = (int) PixelUtil.toPixelFromDIP(readDouble());
            list.add(size);
        }
        reader.endArray();
    }


    /**
     * Loops over rowCount by colCount as read from sizeInfo, not over the cell lists. Positions
     * that return no cell are skipped.
     */
    private void initVirtualCell() {
        int colCount = grid.getColCount();
        int rowCount = grid.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                Cell cell = grid.get(i, j);
                if (cell != null) {
                    relateCell(cell);
                }
            }
        }
    }

    /**
     * A cell whose spans are both 1 is left alone. Otherwise every cell in its covered block gets
     * it as target, including the spanning cell itself. For example, a cell at row 2, column 1
     * with rowSpan 2 and colSpan 3 marks the six cells in rows 2 to 3 and columns 1 to 3. A span
     * of 0 makes that loop run zero times.
     */
    private void relateCell(Cell targetCell) {
        if (targetCell.getRowSpan() != 1 || targetCell.getColSpan() != 1) {
            for (int i = targetCell.getRow(), n = targetCell.getRow() + targetCell.getRowSpan(); i < n; i++) {
                for (int j = targetCell.getCol(), m = targetCell.getCol() + targetCell.getColSpan(); j < m; j++) {
                    Cell cell = grid.get(i, j);
                    if (cell != null) {
                        cell.setTarget(targetCell);
                    }
                }
            }
        }
    }


}
