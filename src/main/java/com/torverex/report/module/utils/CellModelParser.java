/*
 * Applies a map of cell options sent from React Native to a cell already in a Grid, and turns
 * parsed JSON background data into a DrawableItem. updateCell finds the cell by its "position" row
 * and column. It then runs the position and style steps on that cell. Content is applied
 * afterwards, possibly to a different cell: when the found cell is virtual and has a target, the
 * content goes to the target cell. Each nested ReadableMapProxy is recycled after its last read.
 */
package com.torverex.report.module.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.JSONHelper;
import com.torverex.base.utils.ReadableMapProxy;
import com.torverex.report.module.bean.Border;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.DrawableItem;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.model.ViewModel;
import com.torverex.report.module.parser.ViewModelParserFactory;

import java.util.List;

public class CellModelParser {

    private CellModelParser() {
    }

    /**
     * 更新cell
     */
    public static Cell updateCell(Grid grid, ReadableMap options) {
        // Stays null if the position falls outside the grid's rows or that row's length. For
        // example, row 3 in a grid with three rows returns null and changes nothing.
        Cell target = null;
        ReadableMapProxy mapProxy = ReadableMapProxy.create(options);

        // The row and column read here only locate the cell. initPosition reads the same map again
        // to write the position and spans onto the cell.
        ReadableMapProxy cellPositionProxy = mapProxy.optMapProxy("position");
        int row = cellPositionProxy.optInt("row");
        int col = cellPositionProxy.optInt("col");

        List<List<Cell>> cellDataList = grid.getData();
        // A negative row or column, or a row past the end of the data list, skips the update and
        // leaves target null.
        if (row >= 0 && col >= 0 && row < cellDataList.size()) {
            List<Cell> rowList = cellDataList.get(row);
            if (col < rowList.size()) {
                target = rowList.get(col);

                if (target != null) {
                    initPosition(target, mapProxy);
                    initStyle(target, mapProxy);
                    // Position and style stay on the slot that was found, but for a virtual slot
                    // the content goes to the target cell that covers it. That target cell is also
                    // what gets returned.
                    if (target.isVirtual() && target.getTarget() != null) {
                        target = target.getTarget();
                    }
                    initCellContent(target, mapProxy);
                    // target 可能为虚格 虚格单独处理了 不再处理虚格的cellAdapter
                    CellAdapterHelper.makeSureCellAdapterType(target);
                }
                mapProxy.recycle();
            }
        }
        return target;
    }

    /**
     * Copies row, col, rowSpan and colSpan from "position" onto the cell, so a span change in the
     * options changes the area the cell covers.
     */
    private static void initPosition(Cell target, ReadableMapProxy mapProxy) {
        ReadableMapProxy cellPositionProxy = mapProxy.optMapProxy("position");
        if (cellPositionProxy != null) {
            int row = cellPositionProxy.optInt("row");
            int rowSpan = cellPositionProxy.optInt("rowSpan");
            int col = cellPositionProxy.optInt("col");
            int colSpan = cellPositionProxy.optInt("colSpan");
            target.setRow(row);
            target.setCol(col);
            target.setRowSpan(rowSpan);
            target.setColSpan(colSpan);
            cellPositionProxy.recycle();
        }
    }

    /**
     * Sets the content type, then builds the view model from the "value" entry. A string is passed
     * as-is. A map is converted to JSON. Any other type leaves the value null. A conversion
     * failure is logged and also leaves the value null, so the parser still runs with that type.
     */
    private static void initCellContent(Cell target, ReadableMapProxy mapProxy) {
        ReadableMapProxy contentProxy = mapProxy.optMapProxy("content");
        if (contentProxy != null) {
            target.setType(contentProxy.optString("type"));
            Object value = null;
            ReadableType readableType = contentProxy.getType("value");
            if (readableType == ReadableType.String) {
                value = contentProxy.optString("value");
            } else if (readableType == ReadableType.Map) {
                try {
                    value = JSONHelper.toJSON(contentProxy.optMap("value"));
                } catch (Exception e) {
                    IFLogger.e("cell value解析失败", e);
                }
            }

            ViewModel viewModel = ViewModelParserFactory.
                    parse(target.getType(), value);
            target.setViewModel(viewModel);

            // The "isnumber" flag is read separately from the view model and stored on the cell.
            target.setNumber(contentProxy.optBoolean("isnumber"));
            contentProxy.recycle();
        }
    }

    /**
     * Used for fastjson input during grid parsing. Returns null when data is null or has no "type"
     * key. For an "image" item it reads both the "data" string and the "layout"; the other known
     * types fill only the fields they need. "IntervalColorBackground" and unknown types return an
     * item with only its type set.
     */
    static DrawableItem parseDrawableItem(JSONObject data) {
        DrawableItem drawableItem = null;
        if (data != null && data.containsKey("type")) {
            drawableItem = DrawableItem.create();
            String type = data.getString("type");
            drawableItem.setType(type);
            switch (type) {
                case "color":
                    drawableItem.setValue(data.getString("value"));
                    break;
                case "image":
                    JSONObject imgObject = data.getJSONObject("value");
                    if (imgObject != null) {
                        drawableItem.setValue(imgObject.getString("data"));
                        drawableItem.setLayout(imgObject.getString("layout"));
                    }
                    break;
                case "TextureBackground":
                case "PatternBackground":
                    JSONObject patternObj = data.getJSONObject("value");
                    if (patternObj != null) {
                        String src = patternObj.getString("src");
                        // Pattern and texture images may arrive under "src" or "image"; "image" is
                        // read only when "src" is missing or empty.
                        if (TextUtils.isEmpty(src)) {
                            src = patternObj.getString("image");
                        }
                        drawableItem.setValue(src);
                    }
                    break;
                case "gradient":
                    JSONObject gradientObject = data.getJSONObject("value");
                    if (gradientObject != null) {
                        drawableItem.setDirection(gradientObject.getString("direction"));
                        drawableItem.setStartColor(gradientObject.getString("beginColor"));
                        drawableItem.setEndColor(gradientObject.getString("endColor"));
                    }
                    break;
                case "IntervalColorBackground":
                    break;
            }
        }
        return drawableItem;
    }

    /**
     * Reads the "style" map. The background is replaced only when a background map is present.
     * Border and font are always set, from whatever the parsers return for a missing map;
     * FontParser, for one, returns a default FCTFont.
     */
    private static void initStyle(Cell target, ReadableMapProxy mapProxy) {
        ReadableMapProxy styleProxy = mapProxy.optMapProxy("style");
        if (styleProxy != null) {
            ReadableMap background = styleProxy.optMap("background");
            if (background != null) {
                Drawable backgroundDrawable = DrawableFactory.createBackground(background);
                target.setBackground(backgroundDrawable);
            }

            Border border = BorderParser.parse(styleProxy.optMap("border"));
            target.setBorder(border);

            ReadableMapProxy paddingProxy = styleProxy.optMapProxy("padding");
            if (paddingProxy != null) {
                target.setPaddingLeft(paddingProxy.optInt("left"));
                target.setPaddingTop(paddingProxy.optInt("top"));
                target.setPaddingRight(paddingProxy.optInt("right"));
                target.setPaddingBottom(paddingProxy.optInt("bottom"));
                paddingProxy.recycle();
            }

            FCTFont font = FontParser.parse(styleProxy.optMap("font"));
            target.setFCTFont(font);

            target.setVerticalAlign(styleProxy.optString("verticalAlign"));
            target.setHorizontalAlign(styleProxy.optString("horizontalAlign"));
            target.setTextStyle(styleProxy.optInt("textStyle"));
            target.setTextDirection(styleProxy.optInt("textDirection"));
            target.setRotation(styleProxy.optInt("rotation"));
            final boolean verticalText = styleProxy.optBoolean("isVerticalText");
            target.setVerticalText(verticalText);
            styleProxy.recycle();
        }
    }

}
