/*
 * Decides, from a chart's options JSON, when the chart WebView should stop its parent from
 * intercepting touches. updateOptions parses the options on a background AsyncTask into four
 * flags. handleTouchEvent runs for each touch on the chart and reads those flags. It asks the
 * parent not to intercept on a single-finger down for scrollable charts and on a second finger for
 * zoomable charts. It also does so on a long press when long press is enabled.
 */
package com.torverex.chart;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理图表触摸事件
 */
public class ChartGestureHandler {

    /**
     * Chart types matched against the chartType string; a match makes a single-finger drag belong
     * to the chart.
     */
    private static final List<String> scrollableCharts = new ArrayList<>();

    static {
        scrollableCharts.add("gantt");
        scrollableCharts.add("areaMap");
        scrollableCharts.add("pointMap");
        scrollableCharts.add("lineMap");
        scrollableCharts.add("heatMap");
    }

    private FCTChartWebView chart;
    private boolean isZoomEnable;
    private boolean isScrollable;
    private boolean isLongPressEnable;
    private boolean hasLegend;

    private GestureDetector gestureDetector;

    public ChartGestureHandler(Context context, FCTChartWebView chart) {
        this.chart = chart;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Blocking the parent only after a long press leaves short drags to the parent, so
                // a scrolling container holding the chart still scrolls.
                if (isLongPressEnable) {
                    preventParentTouch(true);
                }
            }
        });
    }

    public void updateOptions(String options) {
        // Null options leave the previous flags unchanged; each non-null call starts a new parse
        // task.
        if (options != null)
            new ParseOptionsTask().execute(options);
    }

    private class ParseOptionsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Reset first because parse only ORs flags in, so values from earlier options would
            // otherwise stay set.
            reset();
            JSONObject chartOpts = JSON.parseObject(strings[0]);
            // A top-level options array holds several sub-charts and their flags are combined, so
            // one zoomable sub-chart enables zoom handling for the whole view; without the array
            // the object itself is one chart's options.
            JSONArray arr = chartOpts.getJSONArray("options");
            if (arr != null) {
                int len = arr.size();
                for (int i = 0; i < len; i++) {
                    parse(arr.getJSONObject(i));
                }
            } else {
                parse(chartOpts);
            }
            return null;
        }

    }

    private void parse(JSONObject opts) {
        if (opts == null) return;
        JSONObject geo = opts.getJSONObject("geo");
        // |= keeps a flag true once any sub-chart sets it: geo.zoom false in the first and true in
        // the second gives true.
        isZoomEnable |= (geo != null && geo.getBooleanValue("zoom"));
        isScrollable |= scrollableCharts.contains(opts.getString("chartType"));
        JSONObject zoom = opts.getJSONObject("zoom");
        if (zoom != null) {
            // Any non-empty zoomType, whatever its value, enables long press.
            isLongPressEnable |= !TextUtils.isEmpty(zoom.getString("zoomType"));
            JSONObject zoomTool = zoom.getJSONObject("zoomTool");
            if (zoomTool != null && zoomTool.getBooleanValue("enabled")) {
                // An enabled zoom tool also makes the chart claim single-finger drags.
                isScrollable = true;
            }
        }
        JSONObject legend = opts.getJSONObject("legend");
        JSONObject rangeLegend = opts.getJSONObject("rangeLegend");

        hasLegend |= (legend != null && legend.getBooleanValue("enabled") && legend.getBooleanValue("visible"));
        hasLegend |= (rangeLegend != null && rangeLegend.getBooleanValue("enabled") && rangeLegend.getBooleanValue("visible"));
        // A legend or range legend that is both enabled and visible also enables long press.
        isLongPressEnable |= hasLegend;
    }

    private void reset() {
        isZoomEnable = false;
        isScrollable = false;
        isLongPressEnable = false;
        hasLegend = false;
    }

    public void preventParentZoom() {
    }

    private void preventParentTouch(boolean disallowIntercept) {
        // With no parent, for example before the view is attached, nothing is requested.
        if (chart.getParent() != null)
            chart.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // The detector gets every event first, down included, so it can time a long press.
        boolean result = gestureDetector.onTouchEvent(event);
        // The masked action lets ACTION_POINTER_DOWN match whichever pointer index went down.
        int actionType = event.getActionMasked();
        //单指滑动
        if (isScrollable &&
                actionType == MotionEvent.ACTION_DOWN) {
            preventParentTouch(true);
        }
        //双指缩放
        if (isZoomEnable &&
                actionType == MotionEvent.ACTION_POINTER_DOWN) {
            //截至parent的滚动手势
            preventParentTouch(true);
            //截止parent的缩放手势
            preventParentZoom();
            // Reports the event as consumed when a second finger goes down on a zoomable chart.
            result = true;
        }
        return result;
    }

}
