/*
 * Registers the sketchpad as a React Native view group named "FCTSketchpadView" and creates a
 * Sketchpad for each instance. JavaScript commands are mapped from names to the numeric IDs below.
 * receiveCommand sends each one to the matching ISketchpad method on the target view. Three
 * bubbling events are declared so the view can report stack changes, completion and messages.
 */
package com.torverex.sketchpad;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.HashMap;
import java.util.Map;

public class FCTSketchpadComponentManager extends ViewGroupManager<AbstractSketchpad> {
    private static final String TAG = "FCTSketchpadView";
    /**
     * IDs are grouped by kind: 0–1 set the background, 16–19 act on the layer stack, and 32–35
     * choose the layer type for new drawing. Only equality with the map values matters.
     */
    private static final int COMMAND_SET_COLOR_BACKGROUND = 0;
    private static final int COMMAND_SET_IMAGE_BACKGROUND = 1;
    private static final int COMMAND_UNDO = 16;
    private static final int COMMAND_REDO = 17;
    private static final int COMMAND_CLEAR = 18;
    private static final int COMMAND_COMPLETE = 19;
    private static final int COMMAND_SET_DRAW_MODE_PATH = 32;
    private static final int COMMAND_SET_DRAW_MODE_TEXT = 33;
    private static final int COMMAND_SET_DRAW_MODE_ICON = 34;
    private static final int COMMAND_SET_DRAW_MODE_IMAGE = 35;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected AbstractSketchpad createViewInstance(ThemedReactContext reactContext) {
        return new Sketchpad(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript sends these names as the command, and each one maps to an ID handled in
        // receiveCommand.
        Map<String, Integer> commandsMap = new HashMap<>();
        commandsMap.put("setColorBackground", COMMAND_SET_COLOR_BACKGROUND);
        commandsMap.put("setImageBackground", COMMAND_SET_IMAGE_BACKGROUND);
        commandsMap.put("undo", COMMAND_UNDO);
        commandsMap.put("redo", COMMAND_REDO);
        commandsMap.put("clear", COMMAND_CLEAR);
        commandsMap.put("complete", COMMAND_COMPLETE);
        commandsMap.put("setDrawModePath", COMMAND_SET_DRAW_MODE_PATH);
        commandsMap.put("setDrawModeText", COMMAND_SET_DRAW_MODE_TEXT);
        commandsMap.put("setDrawModeIcon", COMMAND_SET_DRAW_MODE_ICON);
        commandsMap.put("setDrawModeImage", COMMAND_SET_DRAW_MODE_IMAGE);
        return commandsMap;
    }

    @Override
    public void receiveCommand(final AbstractSketchpad root, int commandId, @Nullable ReadableArray args) {
        // The base handler runs first, then the switch performs the action. An ID not listed here
        // matches no case and has no effect.
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case COMMAND_SET_COLOR_BACKGROUND:
                // Arguments arrive as an array whose first element is a map. This case reads the
                // map's "color" key and the image case reads its "uri" key. If the array is
                // missing, the command is ignored.
                if (args != null) {
                    root.setColorBackground(args.getMap(0).getString("color"));
                }
                break;
            case COMMAND_SET_IMAGE_BACKGROUND:
                if (args != null) {
                    root.setImageBackground(args.getMap(0).getString("uri"));
                }
                break;
            case COMMAND_UNDO:
                // Stack commands take no arguments, so they run even when args is null.
                root.undo();
                break;
            case COMMAND_REDO:
                root.redo();
                break;
            case COMMAND_CLEAR:
                root.clear();
                break;
            case COMMAND_COMPLETE:
                root.complete();
                break;
            case COMMAND_SET_DRAW_MODE_PATH:
                if (args != null) {
                    // LayerViewFactory turns any type other than the LayerView constants into a
                    // NullLayerView.
                    root.setDrawMode(LayerView.PATH_LAYER, args.getMap(0));
                }
                break;
            case COMMAND_SET_DRAW_MODE_TEXT:
                if (args != null) {
                    // Each draw-mode command passes the whole first map, unchanged, as the option
                    // along with the matching LayerView type constant.
                    root.setDrawMode(LayerView.TEXT_LAYER, args.getMap(0));
                }
                break;
            case COMMAND_SET_DRAW_MODE_ICON:
                if (args != null) {
                    root.setDrawMode(LayerView.ICON_LAYER, args.getMap(0));
                }
                break;
            case COMMAND_SET_DRAW_MODE_IMAGE:
                if (args != null) {
                    root.setDrawMode(LayerView.IMAGE_LAYER, args.getMap(0));
                }
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event's registration name equals the event name, so a JavaScript prop such as
        // onSketchComplete receives events sent under that name. That includes the one
        // LayerContainer sends when storage permission is denied.
        return MapBuilder.<String, Object>builder()
                .put("onSketchStackChanged",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSketchStackChanged")))
                .put("onSketchComplete",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSketchComplete")))
                .put("onSketchMessage",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onSketchMessage")))
                .build();
    }
}
