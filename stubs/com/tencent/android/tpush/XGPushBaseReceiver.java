/*
 * Stand-in for Tencent's push SDK (com.tencent.android.tpush), which no registry here serves (README,
 * stubs/). No push server is rebuilt: results and messages reach the app as Android broadcasts to
 * its XGPushBaseReceiver, as the push service's would.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of push results and messages: PUSH_MESSAGE broadcasts are pass-through
 * messages, FEEDBACK broadcasts carry registration results and notifications shown or clicked.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public abstract void onRegisterResult(Context context, int errorCode, String token);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onTextMessage(Context context, String title, String content, String customContent);

    public abstract void onNotificationShowedResult(Context context, String title, String content, String customContent);

    public abstract void onNotificationClickedResult(Context context, String title, String content, String customContent);

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, title, content, custom);
        } else if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())) {
            Object code = intent.getExtras() == null ? null : intent.getExtras().get("TPUSH.ERRORCODE");
            int errorCode = code instanceof Number ? ((Number) code).intValue() : 0;
            switch (intent.getIntExtra("TPUSH.FEEDBACK", 0)) {
                case XGPushManager.FEEDBACK_REGISTER:
                    onRegisterResult(context, errorCode, intent.getStringExtra("other_push_token"));
                    break;
                case XGPushManager.FEEDBACK_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case XGPushManager.FEEDBACK_CLICKED:
                    onNotificationClickedResult(context, title, content, custom);
                    break;
                case XGPushManager.FEEDBACK_SHOWED:
                    onNotificationShowedResult(context, title, content, custom);
                    break;
            }
        }
    }
}
