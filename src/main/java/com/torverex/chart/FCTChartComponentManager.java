/*
 * Registers the chart view with React Native as FCTFRChartView, creating an FCTChartComponent for
 * each instance and forwarding its options and serverUrl props. A refreshChart command lets
 * JavaScript push new options to an existing chart, either to one sub-chart by index or to the
 * whole chart. The onClick and loadEnd events are exported as bubbling events with bubbled and
 * captured names, so JavaScript can handle what the view emits.
 */
package com.torverex.chart;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;

import java.util.Map;

import org.json.JSONObject;

//图表组件
public class FCTChartComponentManager
        extends SimpleViewManager<FCTChartComponent> {
    @Override
    public String getName() {
        // Matches FCTChartComponent.TAG and is the name JavaScript uses for this native view.
        return "FCTFRChartView";
    }

    @Override
    protected FCTChartComponent createViewInstance(ThemedReactContext reactContext) {
        return new FCTChartComponent(reactContext);
    }

    @ReactProp(name = "options")
    public void setOptions(FCTChartComponent chartView, @Nullable String options) {
        chartView.setOptions(options);
    }

    @ReactProp(name = "serverUrl")
    public void setServerUrl(FCTChartComponent chartView, String serverUrl) {
        chartView.setServerUrl(serverUrl);
    }

    private static final int COMMAND_REFRESH_CHART = 1;

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // JavaScript dispatches id 1 to ask for refreshChart.
        return MapBuilder.of("refreshChart", COMMAND_REFRESH_CHART);
    }

    @Override
    public void receiveCommand(FCTChartComponent root, int commandId, @Nullable ReadableArray args) {
        // Commands without arguments are ignored; only the first argument map is read.
        if (args != null) {
            switch (commandId) {
                case COMMAND_REFRESH_CHART:
                    refreshChart(root, args.getMap(0));
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshChart(FCTChartComponent root, @NonNull ReadableMap chartInfo) {
        try {
            JSONObject data = ReactUtils.convertMapToJson(chartInfo);
            // A missing subChartAttr becomes an empty string through optString and is still passed
            // to the chart.
            String chartOption = data.optString("subChartAttr");
            // has is checked rather than relying on optInt, so index 0 differs from an absent key:
            // {subChartIndex: 0} refreshes sub-chart 0, while no key refreshes the whole chart.
            if (data.has("subChartIndex")) {
                root.refreshChart(data.optInt("subChartIndex"),chartOption);
            } else {
                root.refreshChart(chartOption);
            }
        } catch (Exception e) {
            // Conversion or refresh failures are logged and swallowed, so a malformed command does
            // not propagate out of receiveCommand.
            IFLogger.e("native error", "update cell data");
        }
    }


    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event maps to the bubbled and captured handler names used on the JavaScript side.
        return MapBuilder.<String, Object>builder()
                .put("onClick",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onClick", "captured", "onClickCapture")))
                .put("loadEnd",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "loadEnd", "captured", "loadEndCapture"))).build();
    }

}
