/*
 * Holds a chart's React Native options map and exposes it to a WebView page through
 * JavascriptInterface methods, serialised as a JSON string.
 */
package com.torverex.chart;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.utils.ReactUtils;

import org.json.JSONException;

public class ChartData {

    public void setOptions(ReadableMap options) {
        this.options = options;
    }

    private ReadableMap options;
    private WebView webView;

    @JavascriptInterface
    public String getOptions() {
        // If conversion throws, the page receives this empty string rather than null.
        String json = "";
        try {
            json = ReactUtils.convertMapToJson(options).toString();
        } catch (JSONException e) {
            Log.e("ChartData", e.getMessage(), e);
        }
        return json;
    }

    @JavascriptInterface
    public void loadOptions() {

    }

}
