/*
 * Bridges image sharing to JavaScript. shareWithImageUri hands the current Activity and this
 * module, as the result invoker, to the ShareManager singleton, which either reports an error at
 * once or opens a chooser. The chooser's outcome comes back through onActivityResult, which this
 * module receives because the constructor registers it as an activity listener. ShareManager then
 * calls invoke. Every result, whether immediate or delayed, reaches JavaScript as one
 * "eventShareResult" device event.
 */
package com.torverex.share;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class FCTShareManager extends ReactContextBaseJavaModule implements ShareResultInvoker, ActivityEventListener  {

    private static final String EVENT_SHARE_RESULT = "eventShareResult";
    private static final String TAG = "FCTShareManager";

    public FCTShareManager(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }


    @Override
    public String getName() {
        return TAG;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Exposes the result codes so JavaScript can compare an event's "result" field with named
        // values instead of raw numbers.
        Map<String,Object> constants = new HashMap<>();
        constants.put("ShareSuccess", ShareModuleConstants.ShareSuccess);
        constants.put("ShareUserCancelFail", ShareModuleConstants.ShareUserCancelFail);
        constants.put("ShareFileOpenFail", ShareModuleConstants.ShareFileOpenFail);
        constants.put("ShareSystemErrorFail", ShareModuleConstants.ShareSystemErrorFail);
        constants.put("ShareParameterErrorFail", ShareModuleConstants.ShareParameterErrorFail);

        return constants;
    }

    /**
     * 将图片分享到其他应用
     * @param fileURL   图片的路径
     */
    @ReactMethod
    public void shareWithImageUri(String fileURL) {
        // getCurrentActivity can return null when no Activity is attached, and ShareManager
        // reports that case as ShareSystemErrorFail.
        ShareManager.getInstance().shareWithImageUri(getCurrentActivity(), fileURL, this);
    }

    /** 分享结果回调
     * @param idx  结果码
     */
    @Override
    public void invoke(int idx) {
        WritableMap params = Arguments.createMap();
        params.putInt("result", idx);
        // The code is also an index into ShareResultDescription, so it must lie in 0–4. For
        // example, 2 (ShareFileOpenFail) gives "can't open the shared file".
        params.putString("description", ShareModuleConstants.ShareResultDescription[idx]);

        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_SHARE_RESULT, params );
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // Request code 1 is the one ShareManager passes to startActivityForResult for the chooser,
        // so other results of the Activity are ignored.
        if(requestCode == 1){
            ShareManager.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    public void onNewIntent(Intent intent) {

    }
}
