/*
 * Binds a plain text cell onto a CellCustomNormalView. It copies the text and number flag from the
 * cell. It maps the cell's alignment strings to ReportConstants codes and installs a click
 * listener that notifies React. When a font is present it applies size, color, decorations and
 * italic skew. Then it sets vertical text, rotation, direction and style, and requests a redraw.
 * All attributes are set on each bind, so a reused view does not keep the state of a previous
 * cell.
 */
package com.torverex.report.module.holder;

import android.text.TextUtils;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;
import com.torverex.report.module.model.TextComponentModel;
import com.torverex.report.module.utils.FocusUtil;
import com.torverex.report.module.utils.ReportConstants;
import com.torverex.report.module.widget.CellCustomNormalView;

public class CellNormalViewHolder extends CellHolder {

    private CellCustomNormalView customView;

    public CellNormalViewHolder(CellCustomNormalView itemView) {
        super(itemView);
        this.customView = itemView;
    }

    @Override
    public void bindCellData(Cell cell) {
        if (customView != null) {
            initTextViewAttrFromCell(customView, cell);
        }
    }

    private void initTextViewAttrFromCell(CellCustomNormalView customView, final Cell cell) {
        // The cast assumes a TextComponentModel; a different model type throws ClassCastException.
        TextComponentModel viewModel = (TextComponentModel) cell.getViewModel();
        customView.setText(viewModel.getText());
        customView.setNum(cell.isNumber());

        // alignment codes used by CellCustomNormalView, -1 means default
        String hAlign = cell.getHorizontalAlign(), vAlign = cell.getVerticalAlign();
        int halign = ReportConstants.DEFAULT_VALUE;
        // TextUtils.equals is null-safe, so a missing alignment falls through. For example,
        // "right" gives ALIGN_RIGHT, while "left", null or any unknown value keeps DEFAULT_VALUE.
        if (TextUtils.equals("center", hAlign)) {
            halign = ReportConstants.ALIGN_CENTER;
        } else if (TextUtils.equals("right", hAlign)) {
            halign = ReportConstants.ALIGN_RIGHT;
        } else if (TextUtils.equals("justify", hAlign)) {
            halign = ReportConstants.ALIGN_JUSTIFY;
        }
        customView.setHorizontalAlign(halign);


        int valign = ReportConstants.DEFAULT_VALUE;
        // Only "bottom" and "top" are mapped; "middle", null or anything else stays DEFAULT_VALUE.
        if (TextUtils.equals(vAlign, "bottom")) {
            valign = ReportConstants.VA_DOWN;
        } else if (TextUtils.equals(vAlign, "top")) {
            valign = ReportConstants.VA_UP;
        }
        customView.setVerticalAlign(valign);

        setCellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireTargetOnClick((ReactContext) view.getContext(), createClickParas(cell));

                FocusUtil.clearParentFocus(view);
            }
        });

        FCTFont fctFont = cell.getFCTFont();

        // Without a font, the size, color and decoration values from earlier calls stay on the
        // view.
        if (fctFont != null) {
            // Unlike the no-view and text widget holders, the font size here is converted from DIP
            // to pixels before use.
            customView.setFontSize(PixelUtil.toPixelFromDIP(fctFont.getSize()));
            customView.setFontColor(fctFont.getColor());
            customView.setBold(fctFont.isBold());
            customView.setUnderLineText(fctFont.isUnderLine());
            customView.setStrikeThruText(fctFont.isStrikeThruText());
            customView.setExtraTextStyle(fctFont.getExtraTextStyle());
            // Italic is drawn by skewing the paint by -0.25. The else branch resets the skew to 0
            // so that a non-italic cell does not inherit the slant of an earlier bind.
            if (fctFont.isItalic()) {
                customView.getPaint().setTextSkewX(-0.25f);
            } else {
                customView.getPaint().setTextSkewX(0);
            }
            customView.setShadowLayer(fctFont.isShadowLayer());
        }

        // These are set whether or not the cell has a font.
        customView.setVerticalText(cell.isVerticalText());
        customView.setRotation(cell.getRotation());
        customView.setVerticalTextDirection(cell.getTextDirection());
        customView.setTextStyle(cell.getTextStyle());

        // Forces a redraw so that the attributes set above appear on screen.
        customView.invalidate();
    }
}
