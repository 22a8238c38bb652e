/*
 * Gives TableLayoutManager the pixel size of each row and column of one pane. PositionTranslate
 * maps a pane row or column to its grid index, and the size is read from the grid's height or
 * width list. An instance built with the no-argument constructor returns 0 for every size.
 */
package com.torverex.report.module;

import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.module.utils.PositionTranslate;

import java.util.List;

public class FCTSpanSizeLookup extends TableLayoutManager.SpanSizeLookup {

    private List<Integer> widthList;

    private List<Integer> heightList;

    private PositionTranslate positionTranslate;

    public FCTSpanSizeLookup(List<Integer> widthList, List<Integer> heightList,
                             PositionTranslate positionTranslate) {
        this.widthList = widthList;
        this.heightList = heightList;
        this.positionTranslate = positionTranslate;
    }

    public FCTSpanSizeLookup() {

    }

    @Override
    public int getSpanHeight(int viewRow) {
        return (heightList == null || positionTranslate == null) ?
                0 : heightList.get(positionTranslate.getRowFromViewRow(viewRow));
    }

    @Override
    public int getSpanWidth(int viewCol) {
        return (widthList == null || positionTranslate == null) ?
                0 : widthList.get(positionTranslate.getColFromViewCol(viewCol));
    }
}
