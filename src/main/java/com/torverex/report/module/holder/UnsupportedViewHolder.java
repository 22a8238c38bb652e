/*
 * Holder for cells that have no supported view. Its bind does nothing, so the view keeps its
 * initial state.
 */
package com.torverex.report.module.holder;

import android.view.View;

import com.torverex.report.module.bean.Cell;

public class UnsupportedViewHolder extends CellHolder {

    public UnsupportedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindCellData(Cell cell) {

    }

}
