/*
 * Binds a cell holding a CheckboxWidgetModel to an FCTCheckboxComponent and reports toggles to
 * React Native. The holder listens to the checkbox for its whole life and keeps the last bound
 * cell. onDataChange writes the new state into that cell's model and sends row, column and
 * isSelected as an onSendCellMessage event.
 */
package com.torverex.report.module.holder;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.torverex.checkbox.FCTCheckboxComponent;
import com.torverex.checkbox.OnDataChangeListener;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.CheckboxWidgetModel;

public class CellCheckboxHolder extends CellHolder implements OnDataChangeListener {

    private FCTCheckboxComponent checkboxView;
    private Cell currentCell;




    public CellCheckboxHolder(@NonNull FCTCheckboxComponent itemView) {
        super(itemView);
        this.checkboxView = itemView;
        // The listener is registered only once; through currentCell it serves every cell bound
        // later.
        checkboxView.setDataChangeListener(this);

    }

    @Override
    public void bindCellData(Cell cell) {
        currentCell = cell;
        initViewStyleFromCell(cell);
        CheckboxWidgetModel checkboxWidgetModel = (CheckboxWidgetModel) cell.getViewModel();
        this.checkboxView.setChecked(checkboxWidgetModel.isChecked());
        this.checkboxView.setEnabled(checkboxWidgetModel.isEnabled());
        this.checkboxView.setViewVisibility(checkboxWidgetModel.isVisible() ? View.VISIBLE : View.GONE);
        this.checkboxView.setText(checkboxWidgetModel.getText());
    }

    private void initViewStyleFromCell(Cell cell) {
        checkboxView.setGravity(this.initWidgetGravity(cell));
        FCTFont font = cell.getFCTFont();
        if (font != null) {
            // Font size is passed without pixel conversion.
            checkboxView.setTextSize(font.getSize());
            checkboxView.setTextColor(font.getColor());
            initWidgetPaint(checkboxView.getPaint(), font);
        }
    }

    @Override
    public void onDataChange(boolean checked) {
        // Changes that arrive before any cell is bound are ignored.
        if (currentCell != null) {
            CheckboxWidgetModel checkboxWidgetModel = (CheckboxWidgetModel) currentCell.getViewModel();

            // The model is updated first so that rebinding this cell later shows the new state
            // rather than the old one.
            checkboxWidgetModel.setChecked(checked);

            WritableMap data = Arguments.createMap();
            data.putBoolean("isSelected",checked);

            // The map is built here rather than with createClickParas so the data map can carry
            // isSelected; its keys match that method's.
            WritableMap tmpClickMap = Arguments.createMap();
            tmpClickMap.putInt("column", currentCell.getCol());
            tmpClickMap.putInt("row", currentCell.getRow());
            tmpClickMap.putMap("data", data);

            fireTargetOnClick((ReactContext) itemView.getContext(), tmpClickMap);
        }
    }
}
