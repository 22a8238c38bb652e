/*
 * Exposes the report view to React Native under the name FCTReportView: each instance is built
 * from the themed context, and the options string prop goes straight to the view. JavaScript sends
 * commands by the names in getCommandsMap, and receiveCommand maps their ids back to calls on the
 * view, reading the arguments by position. The view's onSendCellMessage events are declared as
 * bubbling so both bubble and capture handlers can receive them.
 */
package com.torverex.report;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.report.module.FCTReportComponent;

import java.util.Map;

public class FCTReportComponentManager extends SimpleViewManager<FCTReportComponent> {
    private static final int UPDATE_CELL = 1;

    private static final int GRID_SCALE = 2;

    public String getName() {
        return "FCTReportView";
    }

    @Override
    protected FCTReportComponent createViewInstance(ThemedReactContext reactContext) {
        return new FCTReportComponent(reactContext);
    }

    @ReactProp(name = "options")
    public void setOptions(FCTReportComponent view, String options) {
        view.setOptions(options);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // These ids must match the cases in receiveCommand: updateCell is sent as 1 and
        // setGridZoomScale as 2.
        return MapBuilder.of(
                "updateCell", UPDATE_CELL,
                "setGridZoomScale", GRID_SCALE
        );
    }

    @Override
    public void receiveCommand(FCTReportComponent root, int commandId, @Nullable ReadableArray args) {
        // A command with null args does nothing. A wrong argument type or too few entries throws,
        // and the exception is caught and only printed, never passed back to JavaScript.
        if (args != null) {
            try {
                switch (commandId) {
                    case UPDATE_CELL:
                        root.updateCell(args.getMap(0));
                        break;
                    case GRID_SCALE:
                        // Expects four entries: three numbers that are narrowed from double to
                        // float, then a boolean.
                        root.setGridZoomScale((float) args.getDouble(0), (float) args.getDouble(1), (float) args.getDouble(2), args.getBoolean(3));
                        break;
                    default:
                        IFLogger.i("no register command");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // JavaScript handlers named onSendCellMessage receive the bubble phase and
        // onSendCellMessageCapture receives the capture phase of the event of that name.
        return MapBuilder.<String, Object>builder().put(
                "onSendCellMessage",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onSendCellMessage", "captured", "onSendCellMessageCapture")))
                .build();
    }
}
