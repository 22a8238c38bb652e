/*
 * Binds an HTML text cell onto a CellShowHtmlView by loading the model's text as a page. It
 * installs the same click listener as the other holders, which sends the cell to React and clears
 * the parent's focus.
 */
package com.torverex.report.module.holder;

import android.os.Build;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.torverex.report.module.CellShowHtmlView;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.model.TextComponentModel;
import com.torverex.report.module.utils.FocusUtil;

public class CellShowHtmlHolder extends CellHolder {

    private CellShowHtmlView showHtmlView;

    public CellShowHtmlHolder(CellShowHtmlView itemView) {
        super(itemView);
        this.showHtmlView = itemView;

        // On API level 19 and below, this view is given a software layer instead of a hardware
        // one.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            showHtmlView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void bindCellData(final Cell cell) {
        if (showHtmlView != null) {

            // The cast requires the view model to be a TextComponentModel.
            TextComponentModel viewModel = (TextComponentModel) cell.getViewModel();
            String html = viewModel.getText();

            // The cell's base URL is the base against which relative links in the HTML resolve.
            // The content is sent as UTF-8 text/html, and no history URL is given.
            showHtmlView.loadDataWithBaseURL(cell.getBaseUrl(), html, "text/html", "UTF-8", null);

            setCellClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireTargetOnClick((ReactContext) view.getContext(), createClickParas(cell));

                    FocusUtil.clearParentFocus(view);
                }
            });
        }
    }


}
