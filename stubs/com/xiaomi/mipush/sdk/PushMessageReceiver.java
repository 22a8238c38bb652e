/*
 * Stand-in for Xiaomi's push SDK (com.xiaomi.mipush.sdk), which no registry here serves (README, stubs/).
 * No push server is rebuilt: messages and command results reach the app's PushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.xiaomi.mipush.RECEIVE_MESSAGE" broadcasts: the extra "message_type" (pass_through,
 * arrived, clicked or command) picks the callback; "key_message" holds a MiPushMessage and
 * "key_command" a MiPushCommandMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        String type = intent.getStringExtra("message_type");
        if ("command".equals(type)) {
            onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra("key_command"));
        } else if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        }
    }
}
