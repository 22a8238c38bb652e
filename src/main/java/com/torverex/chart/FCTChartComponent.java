/*
 * Full-size chart WebView behind the standalone React chart view. It loads once both options and
 * server URL are known, whichever prop arrives first, and queues that first load through
 * ChartLoadQueue. Options that arrive after the first load refresh the loaded chart instead. A
 * ChartGestureHandler manages touch interception. Load completion and hyperlink clicks go to React
 * as loadEnd and onClick events on this view's id.
 */
package com.torverex.chart;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;

import org.json.JSONArray;

public class FCTChartComponent extends FCTChartWebView {

    public static final String TAG = "FCTFRChartView";
    private int sheetIndex = 0;

    public FCTChartComponent(Context context) {
        super(context);
        setGestureHandler(new ChartGestureHandler(context, this));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOptions(@Nullable String options) {
        super.setOptions(options);
        // After the first load, new options are sent to refreshChart; before it, loadHtml queues a
        // load only if the server URL is also known.
        if (hasLoadedOnce)
            refreshChart(options);
        else {
            loadHtml();
        }
    }

    public void setServerUrl(String url) {
        setBaseServer(url);
        // Second trigger point, covering the case where options arrived before the URL.
        loadHtml();
    }

    @Override
    public void loadHtml() {
        if (getOptions() != null && hasInitBaseServer() && !hasLoadedOnce) {
            // Marked before queuing so the second trigger cannot queue this view again.
            hasLoadedOnce = true;
            ChartLoadQueue.INSTANCE.put(this);
        }
    }


    @Override
    protected void onLoadEnd() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "loadEnd", null);
    }

    @Override
    protected void fireChartTarget(String target) {
        WritableMap params = Arguments.createMap();
        try {
            JSONArray hyperlinks = new JSONArray(target);
            // Hyperlinks sit at the top level of the payload, unlike the cell variant, which nests
            // them under data together with row and column.
            params.putArray("hyperlink", ReactUtils.convertJsonToArray(hyperlinks));
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onClick", params);
        } catch (Exception e) {
            IFLogger.e("Error in new JSONArray Hyperlink");
        }
    }
}
