package com.torverex.push.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;
import com.torverex.push.IFMessageItem;
import com.torverex.push.IFMessageManager;
import com.torverex.push.IFPushManager;

/**
 * Xinge push callbacks (and those that the Xiaomi receiver relays under Xinge's actions): results
 * go to IFPushManager, messages to IFMessageManager.
 */
public class IFXingeMessageReceiver extends XGPushBaseReceiver {
    private static final String LOGTAG = "IFXingeMessageReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, String token) {
        IFLogger.i(LOGTAG, "onRegisterResult: " + errorCode);
        if (errorCode == 0) {
            IFPushManager.onRegister(context);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        IFLogger.i(LOGTAG, "onUnregisterResult: " + errorCode);
        if (errorCode == 0) {
            IFPushManager.onUnregister(context);
        }
    }

    @Override
    public void onTextMessage(Context context, String title, String content, String customContent) {
        IFMessageManager.onMessageReceived(context, parse(title, content, customContent));
    }

    /**
     * The push service showed this notification itself: JS is told, no second one is shown.
     */
    @Override
    public void onNotificationShowedResult(Context context, String title, String content, String customContent) {
        try {
            IFPushManager.onMessageReceived(parse(title, content, customContent).toJSONObject());
        } catch (Exception e) {
            IFLogger.e("error in notification showed", e);
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, String title, String content, String customContent) {
        IFMessageManager.onMessageClicked(context, parse(title, content, customContent));
    }

    /**
     * The custom content is the message's JSON, as the Meizu receiver reads it; the broadcast's own
     * title and text fill what it lacks.
     */
    private static IFMessageItem parse(String title, String content, String customContent) {
        IFMessageItem item = null;
        try {
            item = StringUtils.isEmpty(customContent) ? null : JSON.parseObject(customContent, IFMessageItem.class);
        } catch (Exception e) {
            IFLogger.e(LOGTAG, "custom content is no message: " + customContent);
        }
        if (item == null) {
            item = new IFMessageItem();
        }
        if (item.getTitle() == null) {
            item.setTitle(title);
        }
        if (item.getContent() == null) {
            item.setContent(content);
        }
        return item;
    }
}
