/*
 * Receives callbacks from the Meizu push SDK and passes the ones the app acts on to its own push
 * and message managers. A registration status with code "200" triggers IFPushManager.onRegister,
 * and a successful unregister triggers IFPushManager.onUnregister. The notification arrival and
 * click callbacks parse the custom content string as JSON into an IFMessageItem and hand it to
 * IFMessageManager. Errors in that parse or handoff are caught and only logged. The notification
 * builder callback sets the icons from app resources, and the other callbacks do nothing or only
 * log.
 */
package com.torverex.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;
import com.torverex.push.IFMessageItem;
import com.torverex.push.IFMessageManager;
import com.torverex.push.IFPushManager;
import com.torverex.push.R;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class IFMeizuMessageReceiver extends MzPushMessageReceiver {

    private static final String LOGTAG = "IFMeizuMessageReceiver";

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
    }

    @Override
    public void onMessage(Context context, String message) {
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        intent.getExtras().toString();
    }

    @Override
    public void onMessage(Context context, String message, String platformExtra) {

    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        //检查通知栏和透传消息开关状态回调
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        //订阅回调
        if (StringUtils.equals(registerStatus.getCode(), "200")) {
            // The code is compared as text, so only the exact string "200" counts as success, and
            // any other code is ignored without logging.
            IFLogger.i(LOGTAG, "onRegisterStatus: succeed");
            IFPushManager.onRegister(context);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        //反订阅回调
        if (unRegisterStatus.isUnRegisterSuccess()) {
            // A failed unregister is dropped silently, and the push manager is not told.
            IFPushManager.onUnregister(context);
        }
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    /**
     * Sets the large icon and the small status bar icon from this module's drawables.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        //该方法可自定义通知栏的icon
        pushNotificationBuilder.setmLargIcon(R.drawable.fr_push_notification_icon);
        //传入小icon的资源id
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.fr_push_notification_icon_small);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        try {
            //接受通知到达的消息
            IFLogger.i(LOGTAG, "Meizu onNotificationArrived --> title: " + title + " content: " + content);
            // If the custom content is not valid JSON, the parse throws and the catch below logs
            // the error, so IFMessageManager is not called.
            IFMessageItem messageItem = JSON.parseObject(selfDefineContentString, IFMessageItem.class);
            IFMessageManager.onMessageReceived(context, messageItem);
        }
        catch (Exception ex) {
            IFLogger.i("Meizu onNotification error: " + ex.getMessage());
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        try {
            IFLogger.i(LOGTAG, "onNotificationClicked --> title: " + title + " content: " + content);
            // Parses the same way as on arrival, but passes the item to onMessageClicked and logs
            // failures at error level rather than info.
            IFMessageItem messageItem = JSON.parseObject(selfDefineContentString, IFMessageItem.class);
            IFMessageManager.onMessageClicked(context, messageItem);
        }
        catch (Exception ex) {
            IFLogger.e("Meizu onNotificationClicked error: " + ex.getMessage());
        }
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        // A dismissed notification is only logged, and no manager hears about it.
        IFLogger.i(LOGTAG, "onNotificationDeleted --> title: " + title + " content: " + content);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String string) {
        // Only logs the raw message string.
        IFLogger.i(LOGTAG, "onNotificationArrived --> message: " + string);
    }
}
