/*
 * Covers the chart web view. It loads its page from serverUrl only once options are set, lets the
 * page read those options through a JavaScript interface, turns refresh commands into script
 * calls, and reports hyperlink clicks as onClick events. A static loader queue shared by the
 * charts starts their pages one at a time. Pages advance when a load is reported complete, and
 * charts destroyed while still waiting are skipped.
 */
package com.torverex.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.torverex.BridgeTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChartTest extends BridgeTest {
    private static final String OPTIONS = "{\"chartType\":\"column\",\"series\":[1,2]}";

    @Test
    public void chartViewLoadsThePageFromItsServerAndPassesOptionsAndRefreshes() throws Exception {
        WebView chart = (WebView) bridge.view("FCTFRChartView", 300, 200, new JSONObject()
                .put("options", OPTIONS).put("serverUrl", "http://127.0.0.1:8075/chart"));
        bridge.idle(100);
        assertEquals("http://127.0.0.1:8075/chart", shadowOf(chart).getLastLoadedUrl());
        // The interface is looked up under JS_INTERFACE and called by reflection, the way the
        // page's script would call it.
        Object page = shadowOf(chart).getJavascriptInterface(FCTChartWebView.JS_INTERFACE);
        assertEquals(OPTIONS, page.getClass().getMethod("getOptions").invoke(page));
        // loaded simulates the page finishing, which JS receives as a loadEnd event with no
        // payload.
        bridge.loaded(chart);
        assertEquals("event RCTEventEmitter.receiveEvent [" + chart.getId() + ",\"loadEnd\",null]", last());

        // subChartAttr goes into the script as a quoted string, and subChartIndex is appended only
        // when it is present, as the next command without it shows.
        bridge.command("refreshChart", new JSONArray("[{\"subChartAttr\":\"{\\\"a\\\":1}\",\"subChartIndex\":1}]"));
        assertEquals("refreshChart(\"{\\\"a\\\":1}\",1)", shadowOf(chart).getLastEvaluatedJavascript());
        bridge.command("refreshChart", new JSONArray("[{\"subChartAttr\":\"{}\"}]"));
        assertEquals("refreshChart(\"{}\")", shadowOf(chart).getLastEvaluatedJavascript());

        // The hyperlink JSON arrives as a string and, after an idle, is emitted parsed as the
        // hyperlink array of an onClick event.
        page.getClass().getMethod("onHyperlink", String.class).invoke(page, "[{\"url\":\"/sales\"}]");
        bridge.idle(0);
        assertEquals("event RCTEventEmitter.receiveEvent [" + chart.getId() + ",\"onClick\",{\"hyperlink\":[{\"url\":\"/sales\"}]}]", last());
    }

    @Test
    public void aChartWithoutOptionsLoadsNothing() throws Exception {
        // Without options no url is loaded, even after 100 ms.
        WebView chart = (WebView) bridge.view("FCTFRChartView", 300, 200, new JSONObject().put("serverUrl", "http://127.0.0.1:8075/chart"));
        bridge.idle(100);
        assertNull(shadowOf(chart).getLastLoadedUrl());
    }

    @Test
    public void theQueueLoadsChartsInTurnAndSkipsReleasedOnes() throws Exception {
        bridge.idle(700);
        List<FCTChartComponent> charts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            FCTChartComponent chart = new FCTChartComponent(new ThemedReactContext(bridge.context, bridge.activity));
            chart.setServerUrl("http://127.0.0.1:8075/chart" + i);
            charts.add(chart);
        }
        charts.get(0).setOptions(OPTIONS);
        charts.get(1).setOptions(OPTIONS);
        charts.get(2).setOptions(OPTIONS);
        // The second chart is destroyed while it waits. After 50 ms only the first has loaded;
        // after 700 ms more the third has loaded while the destroyed one never does.
        charts.get(1).destroy();
        bridge.idle(50);
        assertEquals("http://127.0.0.1:8075/chart0", shadowOf(charts.get(0)).getLastLoadedUrl());
        assertNull(shadowOf(charts.get(2)).getLastLoadedUrl());
        bridge.idle(700);
        assertNull(shadowOf(charts.get(1)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8075/chart2", shadowOf(charts.get(2)).getLastLoadedUrl());
    }

    @Test
    public void theOrderedLoaderStartsOneChartAtATime() throws Exception {
        // releaseAll resets the static loader so that this check starts with an empty queue.
        IFChartWebViewManager.releaseAll();
        List<FCTChartComponent> charts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            FCTChartComponent chart = new FCTChartComponent(new ThemedReactContext(bridge.context, bridge.activity));
            chart.setServerUrl("http://127.0.0.1:8075/chart" + i);
            charts.add(chart);
        }
        // The second chart waits and does not load until loadComplete reports that the one before
        // it is done.
        IFChartWebViewManager.orderLoadJsonInWebview(charts.get(0), bridge.activity, 1);
        IFChartWebViewManager.orderLoadJsonInWebview(charts.get(1), bridge.activity, 2);
        bridge.idle(50);
        assertNull(shadowOf(charts.get(1)).getLastLoadedUrl());
        IFChartWebViewManager.loadComplete();
        bridge.idle(50);
        assertEquals("http://127.0.0.1:8075/chart1", shadowOf(charts.get(1)).getLastLoadedUrl());
        // Queued while the second one loads, the third waits for it.
        IFChartWebViewManager.orderLoadJsonInWebview(charts.get(2), bridge.activity, 3);
        bridge.idle(50);
        assertNull(shadowOf(charts.get(2)).getLastLoadedUrl());
        IFChartWebViewManager.loadComplete();
        bridge.idle(50);
        assertEquals("http://127.0.0.1:8075/chart2", shadowOf(charts.get(2)).getLastLoadedUrl());
    }
}
