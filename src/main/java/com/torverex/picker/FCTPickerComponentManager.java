/*
 * Registers FCTPickerComponent with React Native under the name FCTPicker and passes the items and
 * selectedIndex props straight to the view's setters. A selectedIndex that arrives before any
 * items is kept by the view and applied when items are set. When event emitters are added, each
 * view gets its own listener. That listener turns a scroll selection into a topChange event
 * carrying the position, addressed by the view's id.
 */
package com.torverex.picker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;

public class FCTPickerComponentManager extends SimpleViewManager<FCTPickerComponent> {

  @Override
  public String getName() {
    return FCTPickerComponent.TAG;
  }

  @Override
  protected FCTPickerComponent createViewInstance(ThemedReactContext context) {
    return new FCTPickerComponent(context);
  }

  @ReactProp(name = "items")
  public void setItems(FCTPickerComponent view, ReadableArray items) {
    view.setItems(items);
  }

  @ReactProp(name = "selectedIndex")
  public void setSelectedIndex(FCTPickerComponent view, int index) {
    view.setSelectedIndex(index);
  }

  @Override
  protected void onAfterUpdateTransaction(FCTPickerComponent view) {
    super.onAfterUpdateTransaction(view);
  }

  @Override
  protected void addEventEmitters(
    final ThemedReactContext reactContext,
    final FCTPickerComponent view) {
    super.addEventEmitters(reactContext, view);
    // The emitter keeps this view so that each event goes to this view's React tag.
    view.setOnSelectListener(new PickerEventEmitter(
        view,
        reactContext.getJSModule(RCTEventEmitter.class)));


  }

  private static class PickerEventEmitter implements FCTPickerComponent.OnSelectListener {

    private final FCTPickerComponent mPicker;
    private final RCTEventEmitter mEventEmitter;

    public PickerEventEmitter(FCTPickerComponent picker, RCTEventEmitter eventEmitter) {
      mPicker = picker;
      mEventEmitter = eventEmitter;
    }

    @Override
    public void onItemSelected(int position) {
      WritableMap event = Arguments.createMap();
      // Any failure while building or sending the event is logged rather than thrown back into the
      // picker's scroll callback.
      try {
        event.putInt("position", position);
        mEventEmitter.receiveEvent(
            mPicker.getId(),
            "topChange",
            event);
      } catch (Exception e) {
        IFLogger.e(e.getMessage());
      }
    }
  }
}
