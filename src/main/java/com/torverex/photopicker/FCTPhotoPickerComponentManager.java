/*
 * Registers FCTPhotoPickerView as a React Native view and passes it props. allowsMultipleSelection
 * goes straight to the view. selectedImages is converted from the JS array to JSON and then to
 * PhotoItem objects whose URIs go through PhotoPickerUtils.getFileUri. The bubbling
 * onImageSelectionChange event is declared here so that the event the view sends reaches a JS
 * handler of that name.
 */
package com.torverex.photopicker;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;
import com.torverex.photopicker.data.PhotoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCTPhotoPickerComponentManager extends SimpleViewManager<FCTPhotoPickerView> {

    private static final String REACT_CLASS = "FCTPhotoPickerView";
    /**
     * Holds the context of the most recently created view; parseJsonArray uses it to resolve URIs,
     * so with several pickers alive it belongs to the newest one.
     */
    private ReactContext mReactContext;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FCTPhotoPickerView createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        return new FCTPhotoPickerView(reactContext);
    }

    @Override
    public void onDropViewInstance(FCTPhotoPickerView view) {
        // onDestroy runs before super so the view's scroll listener and media collection are
        // released when React Native drops it.
        view.onDestroy();
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "allowsMultipleSelection")
    public void setAllowsMultipleSelection(FCTPhotoPickerView view, boolean mode) {
        view.setAllowMultiSelection(mode);
    }

    @ReactProp(name = "selectedImages")
    public void setSelectedImages(FCTPhotoPickerView view, ReadableArray images) {
        // A null prop is ignored and leaves the earlier selection in place; the view applies the
        // list only when its media load next finishes.
        if (images != null) {
            try {
                JSONArray jsonArray = ReactUtils.convertArrayToJson(images);
                List<PhotoItem> selectedPhotoItems = parseJsonArray(jsonArray);
                view.setSelectedPhotoItems(selectedPhotoItems);
            } catch (JSONException e) {
                IFLogger.e(REACT_CLASS, "Error in converting array to json!");
            }
        }
    }

    private List<PhotoItem> parseJsonArray(JSONArray array) {
        // An empty array gives null, not an empty list, so clearing the selection from JS hands
        // the view null.
        if (array == null || array.length() == 0) {
            return null;
        }

        List<PhotoItem> list = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            // Entries that are not objects are skipped, so the result can be shorter than the
            // input; a missing id becomes 0.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                PhotoItem item = new PhotoItem();
                item.setId(object.optLong("id"));
                Uri originUri = Uri.parse(object.optString("uri"));
                Uri resultUri = PhotoPickerUtils.getFileUri(mReactContext, originUri);
                item.setUri(resultUri);
                list.add(item);
            }
        }

        return list;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // The bubbled registration name matches the event name FCTPhotoPickerView sends through
        // RCTEventEmitter, so a JS prop onImageSelectionChange receives it.
        return MapBuilder
                .<String, Object>builder()
                .put("onImageSelectionChange",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onImageSelectionChange")))
                .build();
    }
}
