/*
 * A React Native module that uploads one byte range of a local file and settles a promise with the
 * result. uploadFile turns the JavaScript request options into JSON and reads url, timeout and
 * headers from them. It then sets up a fresh FileUploader and maps that uploader's two callbacks
 * onto resolve and reject. FCTFSErrorCode holds the string codes that FileUploader passes on as
 * reject codes.
 */
package com.torverex.filesystem;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FCTFSManager extends ReactContextBaseJavaModule {

    private static final String NAME = "FCTFSManager";

    public FCTFSManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void uploadFile(String filePath, int location, int size, ReadableMap requestOptions, Promise promise) {
        JSONObject requestConfig = null;
        try {
            requestConfig = ReactUtils.convertMapToJson(requestOptions);
        } catch (JSONException e) {
            IFLogger.e(NAME, "Error in convert ReadableMap to JSONObject!");
        }

        // A failed conversion leaves null here, and the promise is rejected before any file is
        // read.
        if (requestConfig == null) {
            promise.reject(new Throwable("Error in parse requestOptions"));
            return;
        }

        String requestUrl = requestConfig.optString("url");
        // A missing or non-numeric timeout gives 0, which FileUploader ignores, so the client
        // keeps its connect timeout.
        int timeout = requestConfig.optInt("timeout");
        JSONObject headers = requestConfig.optJSONObject("headers");

        FileUploader fileUploader = new FileUploader(this.getReactApplicationContext());
        fileUploader.setTimeout(timeout);
        fileUploader.setUrl(requestUrl);
        fileUploader.setHeaders(headers);
        // The callbacks arrive asynchronously, and each path through the uploader settles the
        // promise once: resolved with the response body, or rejected with the uploader's code and
        // message.
        fileUploader.upload(filePath, location, size, new FileUploader.Callback() {
            @Override
            public void onSuccess(String response) {
                promise.resolve(response);
            }

            @Override
            public void onFailed(String errorCode, String original, Throwable throwable) {
                promise.reject(errorCode, original, throwable);
            }
        });
    }



    /**
     * Reject codes used by FileUploader. A network failure other than a timeout uses none of them
     * and rejects with a null code.
     */
    public static class FCTFSErrorCode {

        public static final String FILE_NOT_FOUND = "10000";

        public static final String CANNOT_OPEN_FILE = "10001";

        public static final String DATA_RANGE_ERROR = "10002";

        public static final String CONNECTION_TIMEOUT = "10003";
    }

}
