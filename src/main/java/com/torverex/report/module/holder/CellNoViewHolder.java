/*
 * Binds a report cell onto a CellNoViewComponent that shows the text of a NoneViewWidgetModel.
 * bindCellData first applies gravity and font from the cell. It then copies the text, watermark,
 * visibility, enabled and valid flags from the model. Last, it installs a click listener that
 * fires a click event to React and clears the parent's focus.
 */
package com.torverex.report.module.holder;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.NoneViewWidgetModel;
import com.torverex.report.module.utils.FocusUtil;
import com.torverex.report.module.widget.CellNoViewComponent;

public class CellNoViewHolder extends CellHolder {

    private CellNoViewComponent noViewComponent;

    public CellNoViewHolder(CellNoViewComponent itemView) {
        super(itemView);
        this.noViewComponent = itemView;
    }

    @Override
    public void bindCellData(final Cell cell) {
        if (noViewComponent != null) {
            initViewStyleFromCell(cell);

            // The cast requires the cell's view model to be a NoneViewWidgetModel; any other model
            // type throws ClassCastException here.
            NoneViewWidgetModel viewModel = (NoneViewWidgetModel) cell.getViewModel();
            noViewComponent.setViewText(viewModel.getText());
            noViewComponent.setWatermark(viewModel.getWatermark());
            // The component takes an "invisible" flag, so the model's visible flag is negated:
            // visible true becomes setViewInvisible(false).
            noViewComponent.setViewInvisible(!viewModel.isVisible());
            noViewComponent.setEnabled(viewModel.isEnabled());
			noViewComponent.setValid(viewModel.isValid());

            // A new listener is built on each bind so that the click reports the cell passed to
            // this call, not one from an earlier bind.
            setCellClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's context must be a ReactContext, or this cast throws on click.
                    fireTargetOnClick((ReactContext) view.getContext(), createClickParas(cell));

                    FocusUtil.clearParentFocus(view);
                }
            });
        }
    }

    private void initViewStyleFromCell(Cell cell) {
        noViewComponent.setTextGravity(initWidgetGravity(cell));

        FCTFont fctFont = cell.getFCTFont();
        // A cell without a font leaves size, color and paint as they already were on the
        // component.
        if (fctFont != null) {
            // The size is passed without DIP conversion.
            noViewComponent.setTextSize(fctFont.getSize());
            noViewComponent.setTextColor(fctFont.getColor());
            initWidgetPaint(noViewComponent.getPaint(), fctFont);
        }
    }

}
