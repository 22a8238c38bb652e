/*
 * Stand-in for Meizu's push SDK (com.meizu.cloud), which no registry here serves (README, stubs/).
 * No push server is rebuilt: results and notifications reach the app's MzPushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Receives "com.meizu.flyme.push.intent.MESSAGE" broadcasts; the extra "method" picks the callback:
 * register_status (extra "code"), unregister_status (extra "success"), message (extra "content"),
 * notification_arrived, notification_clicked and notification_deleted (extras "title", "content",
 * "self_define").
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    public abstract void onRegister(Context context, String pushid);

    public abstract void onMessage(Context context, String message);

    public void onMessage(Context context, Intent intent) {
    }

    public void onMessage(Context context, String message, String platformExtra) {
    }

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String selfDefine = intent.getStringExtra("self_define");
        if ("register_status".equals(method)) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("code")));
        } else if ("unregister_status".equals(method)) {
            onUnRegisterStatus(context, new UnRegisterStatus(intent.getBooleanExtra("success", false)));
        } else if ("message".equals(method)) {
            onMessage(context, content);
            onMessage(context, intent);
        } else if ("notification_arrived".equals(method)) {
            // The builder is dropped once this call returns, so any icons the app sets on it
            // change nothing in this stub, unlike the Meizu SDK, which uses them for the
            // notifications it shows.
            onUpdateNotificationBuilder(new PushNotificationBuilder());
            onNotificationArrived(context, title, content, selfDefine);
        } else if ("notification_clicked".equals(method)) {
            onNotificationClicked(context, title, content, selfDefine);
        } else if ("notification_deleted".equals(method)) {
            onNotificationDeleted(context, title, content, selfDefine);
        }
    }
}
