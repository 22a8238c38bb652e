/*
 * Binds a cell holding a ButtonWidgetModel to an FCTButtonComponent. It applies the cell's
 * alignment and font, then the model's text, colors, icon and enabled state. It also installs a
 * cell click listener that sends the cell's row and column to React Native and then calls
 * FocusUtil.clearParentFocus on the button.
 */
package com.torverex.report.module.holder;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.torverex.base.utils.ImageTools;
import com.torverex.base.utils.StringUtils;
import com.torverex.button.FCTButtonComponent;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.ButtonWidgetModel;
import com.torverex.report.module.utils.FocusUtil;

public class CellButtonWidgetHolder extends CellHolder {
    private FCTButtonComponent buttonView;

    public CellButtonWidgetHolder(@NonNull FCTButtonComponent itemView) {
        super(itemView);
        this.buttonView = itemView;
    }

    @Override
    public void bindCellData(Cell cell) {
        initViewStyleFromCell(cell);
        ButtonWidgetModel buttonWidgetModel = (ButtonWidgetModel) cell.getViewModel();
        this.buttonView.setWidgetVisible(buttonWidgetModel.isVisible());
        this.buttonView.setText(buttonWidgetModel.getText());
        // The model's text size and color are set after initViewStyleFromCell, so they override
        // the cell font's size and color.
        this.buttonView.setTextSize(buttonWidgetModel.getFontSize());
        this.buttonView.setTextColor(buttonWidgetModel.getTextColor());
        Bitmap icon = buttonWidgetModel.getIcon();
        String iconString = buttonWidgetModel.getIconString();
        // The icon bitmap is decoded only when none is cached. If the string has a comma that is
        // not at either end, only the part after the first comma is decoded; otherwise the whole
        // string is. For example, "a,bc" decodes "bc", while ",bc" and "abc," are decoded whole.
        if (icon == null && StringUtils.isNotEmpty(iconString)) {
            int index = iconString.indexOf(",");
            if (index > 0 && index < iconString.length() - 1) {
                icon = ImageTools.createBitmapWithString(iconString.substring(index + 1, iconString.length()));
            } else {
                icon = ImageTools.createBitmapWithString(iconString);
            }
            // The decode result is cached on the model even when it is null, and a null icon means
            // decoding is tried again on the next bind.
            buttonWidgetModel.setIcon(icon);
        }
        this.buttonView.setIcon(icon);
        this.buttonView.setNormalBackgroundColor(buttonWidgetModel.getNormalBackgroundColor());
        this.buttonView.setPressBackgroundColor(buttonWidgetModel.getPressBackgroundColor());
        this.buttonView.setEnabled(buttonWidgetModel.isEnabled());

        // The listener is replaced on every bind so a click uses the current cell. It runs only
        // when onCellClicked is called.
        this.setCellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTargetOnClick((ReactContext) v.getContext(), createClickParas(cell));
                FocusUtil.clearParentFocus(buttonView);
            }
        });
    }

    private void initViewStyleFromCell (Cell cell) {
        buttonView.setTextGravity(this.initWidgetGravity(cell));
        FCTFont font = cell.getFCTFont();
        if (font != null) {
            buttonView.setTextSize(font.getSize());
            buttonView.setTextColor(font.getColor());
            initWidgetPaint(buttonView.getPaint(), font);
        }
    }
}
