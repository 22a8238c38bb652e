/*
 * Streams one cell object from a fastjson JSONReader and fills a Cell with its position, style,
 * content and server URL, then classifies it with CellAdapterHelper. readCell opens the object and
 * sends each key to a private reader that consumes exactly that value, which keeps the stream
 * aligned. Unknown keys are skipped whole. The sub-readers write into the cell field set by
 * readCell and reuse scratch JSON objects and a list between calls. One instance must therefore
 * finish one cell before starting the next.
 */
package com.torverex.report.module.utils;

import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.utils.ColorUtils;
import com.torverex.report.module.bean.Border;
import com.torverex.report.module.bean.BorderItem;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.model.ViewModel;
import com.torverex.report.module.parser.ViewModelParserFactory;

import java.util.ArrayList;
import java.util.List;

public class CellJsonReader extends BaseJsonReaderHelper {
    /**
     * This is the same stream the base class holds. It is kept here for raw readObject calls whose
     * result the base helpers do not return.
     */
    private JSONReader reader;
    /**
     * The cell being filled, replaced at the start of each readCell call.
     */
    private Cell cell;
    /**
     * These scratch objects are cleared and refilled for each background or font, so values from
     * an earlier cell do not carry over.
     */
    private JSONObject tempBackground = new JSONObject();
    private JSONObject tempFont = new JSONObject();
    /**
     * Scratch buffer for one side's border items, copied to an array before the next side is read.
     */
    private List<BorderItem> list = new ArrayList<>();

    public CellJsonReader(JSONReader reader) {
        super.setReader(reader);
        this.reader = reader;
    }

    public Cell readCell() {
        startObject();
        cell = new Cell();
        // Keys may come in any order. Each case must read its whole value, or the next readString
        // would land in the middle of a value.
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "position":
                    readPosition();
                    break;
                case "style":
                    readStyle();
                    break;
                case "content":
                    readContent();
                    break;
                case "serverUrl":
                    readServerUrl();
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
        // Classification runs after the whole object is read, because it needs both the spans from
        // position and the type from content.
        CellAdapterHelper.makeSureCellAdapterType(cell);
        return cell;
    }

    private void readServerUrl() {
        cell.setBaseUrl(readString());
    }

    private void readContent() {
        startObject();
        String type = null;
        Object value = null;
        // Type and value are collected first and parsed together after the loop, so their order in
        // the JSON does not matter.
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "type":
                    type = readString();
                    break;
                case "value":
                    // The value is kept as a raw parsed object, leaving its shape to the parser
                    // chosen by type.
                    value = reader.readObject();
                    break;
                case "isnumber":
                    cell.setNumber(readBoolean());
                    break;
                default:
                    ignoreData();
            }
        }
        cell.setType(type);
        ViewModel model = ViewModelParserFactory.parse(type, value);
        cell.setViewModel(model);
        endObject();
    }

    private void readStyle() {
        startObject();
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "background":
                    readBackground();
                    break;
                case "border":
                    readBorder();
                    break;
                case "padding":
                    readPadding();
                    break;
                case "font":
                    readFont();
                    break;
                case "verticalAlign":
                    cell.setVerticalAlign(readString());
                    break;
                case "horizontalAlign":
                    cell.setHorizontalAlign(readString());
                    break;
                case "textStyle":
                    cell.setTextStyle(readInt());
                    break;
                case "textDirection":
                    cell.setTextDirection(readInt());
                    break;
                case "isVerticalText":
                    cell.setVerticalText(readBoolean());
                    break;
                case "rotation":
                    cell.setRotation(readInt());
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
    }

    private void readFont() {
        tempFont.clear();
        JSONObject font = (JSONObject) reader.readObject(tempFont);
        cell.setFCTFont(FontParser.parse(font));
    }

    private void readPadding() {
        startObject();
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "left":
                    cell.setPaddingLeft(readInt());
                    break;
                case "top":
                    cell.setPaddingTop(readInt());
                    break;
                case "right":
                    cell.setPaddingRight(readInt());
                    break;
                case "bottom":
                    cell.setPaddingBottom(readInt());
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
    }

    private void readBorder() {
        startObject();
        Border border = new Border();
        // The border is attached before its sides are read. A border object with no known sides
        // therefore still replaces any earlier border with an empty one.
        cell.setBorder(border);
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "left":
                    border.setLeft(readBorderItems());
                    break;
                case "top":
                    border.setTop(readBorderItems());
                    break;
                case "right":
                    border.setRight(readBorderItems());
                    break;
                case "bottom":
                    border.setBottom(readBorderItems());
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
    }

    private BorderItem[] readBorderItems() {
        startArray();
        list.clear();
        while (hasNext()) {
            BorderItem item = readBorderItem();
            list.add(item);
        }
        endArray();
        // The list is copied out because it is cleared on the next call. An empty JSON array gives
        // a zero-length result.
        BorderItem[] items = new BorderItem[list.size()];
        list.toArray(items);
        return items;
    }

    private BorderItem readBorderItem() {
        BorderItem item = new BorderItem();
        startObject();
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "width":
                    // Width arrives in dp and becomes whole pixels. A null width reads as 0.
                    item.setWidth((int) PixelUtil.toPixelFromDIP(readInt()));
                    break;
                case "color":
                    item.setColor(ColorUtils.parse(readString()));
                    break;
                case "type":
                    item.setType(readString());
                    break;
                case "span":
                    item.setSpan(readInt());
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
        return item;
    }

    private void readBackground() {
        tempBackground.clear();
        JSONObject background = (JSONObject) reader.readObject(tempBackground);
        // An empty background object sets no drawable, leaving whatever the cell already had.
        if (!background.isEmpty()) {
            Drawable backgroundDrawable = DrawableFactory.createBackground(CellModelParser.parseDrawableItem(background));
            cell.setBackground(backgroundDrawable);
        }
    }

    private void readPosition() {
        startObject();
        while (hasNext()) {
            String key = readString();
            switch (key) {
                case "row":
                    cell.setRow(readInt());
                    break;
                case "col":
                    cell.setCol(readInt());
                    break;
                case "rowSpan":
                    cell.setRowSpan(readInt());
                    break;
                case "colSpan":
                    cell.setColSpan(readInt());
                    break;
                default:
                    ignoreData();
            }
        }
        endObject();
    }
}
