/*
 * Chart WebView for a table cell. It queues itself once through ChartLoadQueue when options and a
 * base server are both set. Hyperlink clicks go to React as an onSendCellMessage event addressed
 * to a separate target tag and carrying the cell's row and column. setTargetTagWithCellPosition
 * has to run before a click for the event to reach the intended target. destroy sets isDestroy so
 * callers can check it.
 */
package com.torverex.chart;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;

import org.json.JSONArray;

public class FCTChartCellComponent extends FCTChartWebView {

    public boolean isDestroy;

    private int cellTargetTag;
    /**
     * -1 means no cell position; both indexes start there.
     */
    private int col = -1;
    private int row = -1;

    public FCTChartCellComponent(Context context) {
        super(context);
    }

    public void setTargetTagWithCellPosition(int targetTag, int col, int row) {
        this.cellTargetTag = targetTag;
        this.col = col;
        this.row = row;
    }

    @Override
    public void destroy() {
        super.destroy();
        isDestroy = true;
    }

    @Override
    public void loadHtml() {
        // hasLoadedOnce is set before queuing, so repeated calls queue this view only once.
        if (getOptions() != null && hasInitBaseServer() && !hasLoadedOnce) {
            hasLoadedOnce = true;
            ChartLoadQueue.INSTANCE.put(this);
        }
    }

    public boolean isHasLoadedOnce() {
        return hasLoadedOnce;
    }

    @Override
    protected void fireChartTarget(String target) {
        WritableMap params = Arguments.createMap();
        // Position is sent if either index is set: col 3 with row -1 sends row -1 and column 3.
        if (col != -1 || row != -1) {
            params.putInt("row", row);
            params.putInt("column", col);
        }
        try {
            JSONArray hyperlinks = new JSONArray(target);
            WritableMap data = Arguments.createMap();
            // target must be a JSON array string; anything else throws, the error is logged and no
            // event is sent.
            data.putArray("hyperlink", ReactUtils.convertJsonToArray(hyperlinks));
            params.putMap("data", data);
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(cellTargetTag, "onSendCellMessage", params);
        } catch (Exception e) {
            IFLogger.e("Error in new JSONArray Hyperlink");
        }
    }
}
