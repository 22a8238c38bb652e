/*
 * Binds a cell whose view model is a BiasComponentModel to an FCTCellBiasView. It copies the cell
 * font's size, color and style plus the model's slash direction and texts onto the view, then
 * invalidates the view so it redraws.
 */
package com.torverex.report.module.holder;

import com.torverex.base.utils.DeviceUtils;
import com.torverex.base.utils.IFApplicationContext;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.BiasComponentModel;
import com.torverex.report.module.widget.FCTCellBiasView;

public class CellBiasWidgetHolder extends CellHolder {

    private FCTCellBiasView biasView;


    public CellBiasWidgetHolder(FCTCellBiasView itemView) {
        super(itemView);
        this.biasView = itemView;
    }


    @Override
    public void bindCellData(Cell cell){
        FCTFont fctFont = cell.getFCTFont();
        BiasComponentModel biasComponentModel = (BiasComponentModel)cell.getViewModel();

        // The font size is converted from sp to pixels through the application context, unlike the
        // widget holders, which pass the size unchanged.
        biasView.setTextSize(DeviceUtils.sp2px(IFApplicationContext.getApplication().getApplicationContext(),fctFont.getSize()));
        biasView.setBackSlash(biasComponentModel.isBackSlash());
        biasView.setData(biasComponentModel.getTexts());
        biasView.setTextColor(fctFont.getColor());
        // Bold-and-italic is checked first because the branches are exclusive; with neither flag
        // set, no style method is called.
        if (fctFont.isBold() && fctFont.isItalic()) {
            biasView.setBoldItalic();
        } else if (fctFont.isBold()) {
            biasView.setBold();
        } else if (fctFont.isItalic()) {
            biasView.setItalic();
        }
        biasView.invalidate();
    }

}
