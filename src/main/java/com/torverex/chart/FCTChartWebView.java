package com.torverex.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * A chart: a WebView that loads the chart page from the base server it is given, once its turn in
 * ChartLoadQueue comes (loadJSON), and hands the chart options to that page. The page reads them
 * through the "FCTChart" interface (getOptions) and reports a tapped hyperlink through it
 * (onHyperlink); refreshes and later loads call the page's loadChart and refreshChart.
 */
public abstract class FCTChartWebView extends WebView {
    static final String JS_INTERFACE = "FCTChart";

    protected boolean hasLoadedOnce;
    private String options;
    private String baseServer;
    private boolean destroyed;
    private ChartGestureHandler gestureHandler;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public FCTChartWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getOptions() {
                return options;
            }

            @JavascriptInterface
            public void onHyperlink(final String target) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        fireChartTarget(target);
                    }
                });
            }
        }, JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page is in: the next chart need not wait out the queue's timer.
                ChartLoadQueue.INSTANCE.requestMore();
                onLoadEnd();
            }
        });
    }

    /**
     * Queues the page load once options and base server are both there.
     */
    public abstract void loadHtml();

    /**
     * The chart page has finished loading: a refresh can reach it now.
     */
    protected void onLoadEnd() {
    }

    /**
     * Sends a tapped hyperlink (a JSON array) to JS.
     */
    protected abstract void fireChartTarget(String target);

    public void setOptions(@Nullable String options) {
        this.options = options;
        if (gestureHandler != null) {
            gestureHandler.updateOptions(options);
        }
    }

    @Nullable
    public String getOptions() {
        return options;
    }

    public void setBaseServer(String baseServer) {
        this.baseServer = baseServer;
    }

    public boolean hasInitBaseServer() {
        return baseServer != null && !baseServer.isEmpty();
    }

    /**
     * Run by ChartLoadQueue when this chart's turn comes: loads the chart page.
     */
    public void loadJSON() {
        loadUrl(baseServer);
    }

    /**
     * A new chart in the page that is already loaded.
     */
    public void loadChart(String options) {
        this.options = options;
        callPage("loadChart(" + JSONObject.quote(options) + ")");
    }

    public void refreshChart(String options) {
        callPage("refreshChart(" + JSONObject.quote(options) + ")");
    }

    public void refreshChart(int subChartIndex, String options) {
        callPage("refreshChart(" + JSONObject.quote(options) + "," + subChartIndex + ")");
    }

    private void callPage(String script) {
        evaluateJavascript(script, null);
    }

    public void setGestureHandler(ChartGestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
        gestureHandler.updateOptions(options);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureHandler != null && gestureHandler.handleTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
