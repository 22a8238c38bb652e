/*
 * Exposes a rectangular window of a report grid as a flat, row-major list of cells. The window is
 * rowSize rows by colSize columns, starting at startRow/startCol. Positions map to grid cells
 * through getGridCellInPosition and back through getLayoutPosition. Each cell's adapter type
 * chooses its holder, and merged-cell placeholders get virtual layout params pointing at their
 * owner's position. A cache extension is attached along with the RecyclerView, told of each
 * recycled holder, and freed by release().
 */
package com.torverex.report.module;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.holder.CellHolder;
import com.torverex.report.module.utils.CellAdapterHelper;
import com.torverex.report.module.utils.ReportCacheExtension;

import java.util.List;

/**
 * Simple table inner adapter.
 */
public class SimpleAdapter extends RecyclerView.Adapter<CellHolder> {

    private ReportCacheExtension cacheExtension = new ReportCacheExtension();

    /**
     * Used to record the beginning of the table row in the total Grid.
     */
    private int startRow;
    /**
     * Used to record the beginning of the table column in the total Grid.
     */
    private int startCol;
    /**
     * Number of rows covered by this adapter.
     */
    private int rowSize;
    /**
     * Number of columns covered by this adapter.
     */
    private int colSize;


    /**
     * The total number of items (rows * columns).
     */
    private int totalSize;

    /**
     * All grids within the report reference.
     */
    private Grid grid;

    /**
     * Handed to every holder at bind time.
     */
    private int targetTag;

    public SimpleAdapter(int startRow, int startCol, int rowSize, int colSize, Grid grid, int targetTag) {
        this.grid = grid;
        this.startRow = startRow;
        this.startCol = startCol;
        this.rowSize = rowSize;
        this.colSize = colSize;
        // Fixed at construction, so later changes to the grid do not change the item count.
        this.totalSize = rowSize * colSize;
        this.targetTag = targetTag;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        cacheExtension.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(CellHolder holder) {
        super.onViewRecycled(holder);
        cacheExtension.onViewRecycled(holder);
    }

    public void release() {
        cacheExtension.release();
    }

    /**
     * Notify the corresponding view to refresh when the data source data changes.
     */
    public boolean notifyCellChanged(Cell cell) {
        int row = cell.getRow();
        int col = cell.getCol();
        int position = getLayoutPosition(row, col);
        // A cell outside this adapter's window returns false without notifying. Callers can tell
        // whether this adapter shows the cell.
        if (position == -1) {
            return false;
        }

        notifyItemChanged(position);
        return true;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CellAdapterHelper.createViewHolder(parent.getContext(), viewType);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // Guards the division and modulo by colSize in getGridCellInPosition.
        if (colSize == 0) {
            return;
        }

        holder.setTargetTag(targetTag);

        Cell cell = getGridCellInPosition(position);
        if (cell == null) {
            return;
        }

        int type = getItemViewType(position);
        // CELL_SPACE is the placeholder holder of a merged cell
        if (type == CellAdapterHelper.CELL_SPACE) {
            // The cast requires holders of type CELL_SPACE to be SpaceViewHolder, otherwise a
            // ClassCastException is thrown.
            this.onBindViewHolder((SpaceViewHolder) holder, cell);
        } else {
            this.onBindViewHolder(holder, cell);
        }
    }

    private void onBindViewHolder(CellHolder holder, @NonNull Cell cell) {
        // Existing layout params are reused when present; only the spans are overwritten.
        TableLayoutManager.LayoutParams lp = (TableLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if (lp == null) {
            lp = new TableLayoutManager.LayoutParams();
        }
        lp.setColumnSpan(cell.getColSpan());
        lp.setRowSpan(cell.getRowSpan());
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setBackground(cell.getBackground());
        // Cell padding is in dp and converted to pixels, and the int cast drops fractions.
        int paddingLeft = (int) PixelUtil.toPixelFromDIP(cell.getPaddingLeft());
        int paddingRight = (int) PixelUtil.toPixelFromDIP(cell.getPaddingRight());
        int paddingTop = (int) PixelUtil.toPixelFromDIP(cell.getPaddingTop());
        int paddingBottom = (int) PixelUtil.toPixelFromDIP(cell.getPaddingBottom());
        holder.itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        holder.bindCellData(cell);
    }

    private void onBindViewHolder(SpaceViewHolder holder, @NonNull Cell cell) {
        Cell target = cell.getTarget();
        // When the target is null or itself virtual, the holder's layout params are left as they
        // were.
        if (target != null && !target.isVirtual()) {
            TableLayoutManager.LayoutParams lp = new TableLayoutManager.LayoutParams();
            lp.setColumnSpan(1);
            lp.setRowSpan(1);
            lp.setVirtual(true);
            // Links the placeholder to the owning cell's adapter position. This is -1 when the
            // owner lies outside this window.
            lp.setRelatePosition(getLayoutPosition(target.getRow(), target.getCol()));
            holder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cell cell = this.getGridCellInPosition(position);
        // Each cell's adapter type decides which holder kind is created and how it is bound.
        return cell.getAdapterType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * According to the location of view, the corresponding Cell data is obtained.
     */
    private Cell getGridCellInPosition(int position) {
        // With colSize 4, startRow 2, startCol 1, position 9 gives row 2 and col 1. That is grid
        // cell (4, 2).
        int row = position / colSize;
        int col = position % colSize;
        int cellRow = row + startRow;
        int cellCol = col + startCol;
        List<Cell> rowData = grid.getRowData(cellRow);
        return rowData.get(cellCol);
    }

    private int getLayoutPosition(int cellRow, int cellCol) {
        if (cellRow < startRow || cellRow >= startRow + rowSize
                || cellCol < startCol || cellCol >= startCol + colSize) {
            return -1;
        }

        // Inverse of getGridCellInPosition: cell (4, 2) with the same window gives (4-2)*4 + 2-1 =
        // 9.
        return (cellRow - startRow) * colSize + cellCol - startCol;
    }

    /**
     * Holder for merged-cell placeholders: it binds no data, and the adapter sets its layout
     * params instead.
     */
    public static class SpaceViewHolder extends CellHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindCellData(Cell cell) {

        }
    }

    @Override
    public int getItemCount() {
        return totalSize;
    }
}
