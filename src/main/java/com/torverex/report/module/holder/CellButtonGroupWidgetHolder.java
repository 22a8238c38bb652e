/*
 * Binds a cell holding a ButtonGroupWidgetModel to a ButtonGroupCellView and reports item checks
 * back to React Native. bindCellData remembers the cell and applies alignment and font. It then
 * pushes visibility, enabled state, items, selection mode, validity and layout before calling
 * update. The view calls back onItemChecked, which sends the remembered cell's row, column, index
 * and selection state as an onSendCellMessage event.
 */
package com.torverex.report.module.holder;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.ButtonGroupWidgetModel;
import com.torverex.trigger.ButtonGroupCellView;
import com.torverex.trigger.OnItemCheckedListener;
import com.torverex.trigger.data.DataItem;

public class CellButtonGroupWidgetHolder extends CellHolder implements OnItemCheckedListener {
    private ButtonGroupCellView buttonGroupView;
    /**
     * This is the cell bound last, and onItemChecked reads it, so bindCellData must have run
     * before any check event arrives.
     */
    private Cell currentCell;


    public CellButtonGroupWidgetHolder(@NonNull ButtonGroupCellView itemView) {
        super(itemView);
        this.buttonGroupView = itemView;
        // The holder registers itself as listener only once, and that same listener serves every
        // cell later bound to this view.
        buttonGroupView.setOnItemCheckedListener(this);
    }

    @Override
    public void bindCellData(Cell cell) {
        currentCell = cell;
        initViewStyleFromCell(cell);
        ButtonGroupWidgetModel buttonGroupWidgetModel = (ButtonGroupWidgetModel) cell.getViewModel();

        this.buttonGroupView.setVisibility(buttonGroupWidgetModel.isVisible() ? View.VISIBLE : View.GONE);
        this.buttonGroupView.setEnabled(buttonGroupWidgetModel.isEnabled());
        this.buttonGroupView.setItems(buttonGroupWidgetModel.getItems());
        this.buttonGroupView.setSelectMode(buttonGroupWidgetModel.isMultiSelect(), buttonGroupWidgetModel.hasChooseAll());
        this.buttonGroupView.setValid(buttonGroupWidgetModel.isValid());
        this.buttonGroupView.setAdaptive(buttonGroupWidgetModel.isAdaptive());
        this.buttonGroupView.setColumnsInRow(buttonGroupWidgetModel.getColumnsInRow());
        this.buttonGroupView.update();
    }
    private void initViewStyleFromCell(Cell cell) {
        // 初始化控件相关属性
        buttonGroupView.setGravity(this.initWidgetGravity(cell));
        FCTFont font = cell.getFCTFont();
        if (font != null) {
            buttonGroupView.setTextSize(font.getSize());
            buttonGroupView.setTextColor(font.getColor());
            initWidgetPaint(buttonGroupView.getTextPaint(), font);
        }
    }

    @Override
    public void onItemChecked(@NonNull View view, @NonNull DataItem dataItem, int index) {
        // An index of -1 is replaced by the model's chosen-all key before it is sent.
        if (index == -1) {
            ButtonGroupWidgetModel model = (ButtonGroupWidgetModel)currentCell.getViewModel();
            index = model.getChosenAllKey();
        }
        WritableMap data = Arguments.createMap();
        data.putInt("index", index);
        data.putBoolean("isSelected", dataItem.isSelected());

        // The base click map's empty data map is replaced by one holding index and isSelected.
        WritableMap clickParas = this.createClickParas(currentCell);
        clickParas.putMap("data", data);

        fireTargetOnClick((ReactContext) itemView.getContext(), clickParas);
    }
}
