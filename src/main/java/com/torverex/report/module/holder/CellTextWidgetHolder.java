/*
 * Binds a text widget cell onto an FCTTextCellComponent. The style is applied first, then the
 * component is tagged with the target and the cell's position, then it is handed the
 * TextWidgetModel itself. No click listener is installed here.
 */
package com.torverex.report.module.holder;

import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.TextWidgetModel;
import com.torverex.report.module.widget.FCTTextCellComponent;

public class CellTextWidgetHolder extends CellHolder {

    private FCTTextCellComponent textView;

    public CellTextWidgetHolder(FCTTextCellComponent itemView) {
        super(itemView);
        this.textView = itemView;
    }

    @Override
    public void bindCellData(Cell cell) {
        if (textView != null) {
            initViewStyleFromCell(cell);

            // Passes the holder's target tag along with the column and row, so the component has a
            // record of which cell it belongs to.
            textView.setTargetTagWithCellPosition(getTargetTag(), cell.getCol(), cell.getRow());
			
			// The cast requires a TextWidgetModel.
			TextWidgetModel textWidgetModel = (TextWidgetModel) cell.getViewModel();
			textView.setViewModel(textWidgetModel);
        }
    }

    private void initViewStyleFromCell(Cell cell) {
        textView.setTextGravity(initWidgetGravity(cell));

        FCTFont fctFont = cell.getFCTFont();
        if (fctFont != null) {
            // As in the no-view holder, the size is passed without DIP conversion.
            textView.setTextSize(fctFont.getSize());
            textView.setTextColor(fctFont.getColor());
            // Both the main paint and the show-text paint receive the same font setup, so the two
            // stay consistent.
            initWidgetPaint(textView.getPaint(), fctFont);
            initWidgetPaint(textView.getShowTextPaint(), fctFont);
        }
    }
}
