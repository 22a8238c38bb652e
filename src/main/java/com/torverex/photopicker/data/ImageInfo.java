package com.torverex.photopicker.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A selected image as JS gets it, and hands it back in selectedImages: its id and uri.
 */
public class ImageInfo {
    private long id;
    private String uri;

    public static ImageInfo convert(PhotoItem item) {
        ImageInfo info = new ImageInfo();
        info.id = item.getId();
        info.uri = item.getUri() == null ? null : item.getUri().toString();
        return info;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("uri", uri);
        return object;
    }
}
