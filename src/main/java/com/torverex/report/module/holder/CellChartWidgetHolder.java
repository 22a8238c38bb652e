/*
 * Binds a cell holding a ChartComponentModel to an FCTChartCellComponent. The model's action picks
 * either a full load or a refresh. A refresh targets one sub-chart by index, or refreshes with new
 * options, or else falls back to a full load. The options-based paths load the HTML page instead
 * when the view has not loaded before. A gesture handler set in the constructor lets the chart
 * claim zoom gestures by notifying the nearest NestedZoomListener ancestor.
 */
package com.torverex.report.module.holder;

import android.view.ViewParent;

import com.torverex.base.utils.StringUtils;
import com.torverex.chart.ChartGestureHandler;
import com.torverex.chart.FCTChartCellComponent;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.model.ChartComponentModel;
import com.torverex.report.module.utils.NestedZoomListener;

public class CellChartWidgetHolder extends CellHolder {
    private FCTChartCellComponent chartView;

    public CellChartWidgetHolder(FCTChartCellComponent itemView) {
        super(itemView);
        this.chartView = itemView;
        itemView.setGestureHandler(new ChartGestureHandler(itemView.getContext(), itemView) {
            @Override
            public void preventParentZoom() {
                CellChartWidgetHolder.this.onPreventParentZoom();
            }
        });
    }

    @Override
    public void bindCellData(Cell cell) {
        ChartComponentModel chartComponentModel = (ChartComponentModel) cell.getViewModel();

        chartView.setTargetTagWithCellPosition(getTargetTag(), cell.getCol(), cell.getRow());
        String action = chartComponentModel.getAction();
        // Actions other than load and refresh leave the chart unchanged.
        if (ChartComponentModel.ACTION_LOAD.equals(action)) {
            doLoadChart(chartComponentModel);
        } else if (ChartComponentModel.ACTION_REFRESH.equals(action)) {
            doRefreshChart(chartComponentModel);
        }
    }

    private void doRefreshChart(ChartComponentModel model) {
        String subChartAttr = model.getSubChartAttr();
        int subChartIndex = model.getSubChartIndex();

        // A non-negative index refreshes just that sub-chart and takes priority over the attribute
        // check; any negative index moves on.
        if (subChartIndex >= 0) {
            chartView.refreshChart(subChartIndex, subChartAttr);
        } else if (subChartAttr != null) {
            if (chartView.isHasLoadedOnce()) {
                chartView.refreshChart(subChartAttr);
            } else {
                // Before the first load, the new options are set and the whole page is loaded
                // rather than refreshed.
                chartView.setOptions(subChartAttr);
                String baseServerUrl = model.getServerUrl();
                if (StringUtils.isNotEmpty(baseServerUrl)) {
                    chartView.setBaseServer(baseServerUrl);
                }
                chartView.loadHtml();
            }
        } else {
            doLoadChart(model);
        }
    }

    private void doLoadChart(ChartComponentModel model) {
        String chartAttr = model.getChartAttr();
        // A null chartAttr makes the load do nothing.
        if (chartAttr != null) {
            chartView.setOptions(chartAttr);
            String baseServerUrl = model.getServerUrl();
            if (StringUtils.isNotEmpty(baseServerUrl)) {
                chartView.setBaseServer(baseServerUrl);
            }
            if (chartView.isHasLoadedOnce()) {
                chartView.loadChart(chartAttr);
            } else {
                chartView.loadHtml();
            }
        }
    }

    /**
     * 通知父容器是由缩放优先级较高的情况
     */
    private void onPreventParentZoom() {
        if (chartView != null) {
            ViewParent parent = chartView.getParent();
            // This walks up the view tree and stops at the first NestedZoomListener; if none is
            // found, nothing is notified.
            while (parent != null) {
                if (parent instanceof NestedZoomListener) {
                    NestedZoomListener listener = (NestedZoomListener) parent;
                    listener.requestDisallowZoom(true);
                    break;
                }
                parent = parent.getParent();
            }
        }
    }
}
