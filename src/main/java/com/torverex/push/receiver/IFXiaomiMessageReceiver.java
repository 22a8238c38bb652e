/*
 * Receives Xiaomi push callbacks and re-sends each one as a broadcast to this app's own package,
 * using XG push action names. Every broadcast carries PUSH.CHANNEL 3. Pass-through messages go out
 * as PUSH_MESSAGE with type 1. Notification arrival and click both go out as FEEDBACK with type 2,
 * using feedback codes 5 and 4. Command results also go out as FEEDBACK, with code 1 and, after a
 * successful register, the token. The message fields are copied into extras under the same names
 * in each path, and optional msgId and busiMsgId values are parsed to long.
 */
package com.torverex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.StringUtils;
import com.torverex.push.IFPushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class IFXiaomiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "XG_MIPUSH";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.i(TAG, "onReceivePassThroughMessage->  Title: " + miPushMessage.getTitle() + " Content: " + miPushMessage.getContent() + "description :" + miPushMessage.getDescription());
        // Pass-through messages use the PUSH_MESSAGE action, while every other callback here uses
        // FEEDBACK.
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.putExtra("PUSH.CHANNEL", 3);
        intent.putExtra("content", miPushMessage.getContent());
        intent.putExtra("title", miPushMessage.getTitle());
        // The whole extras map is turned into a string with toString(), or an empty string when
        // there are no extras.
        intent.putExtra("custom_content", miPushMessage.getExtra() != null ? miPushMessage.getExtra().toString() : "");
        intent.putExtra("type", 1);
        // Long.valueOf throws NumberFormatException on a non-numeric value. This method has no
        // catch around it, unlike the other message callbacks.
        if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("msgId")) {
            intent.putExtra("msgId", Long.valueOf(miPushMessage.getExtra().get("msgId")));
        }
        if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("busiMsgId")) {
            intent.putExtra("busiMsgId", Long.valueOf(miPushMessage.getExtra().get("busiMsgId")));
        }
        // Milliseconds are converted to whole seconds by integer division, so 5999 ms becomes 5.
        intent.putExtra("timestamps", System.currentTimeMillis() / 1000);
        // Setting the package limits delivery to receivers in this same app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // Delegates to the static onMessageClicked so the click conversion lives in one place.
        onMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Catching Throwable means a missing extras map, bad JSON or a non-numeric id is logged
        // instead of escaping the callback.
        try {
            // getExtra().toString() throws when there are no extras, and the broadcast is then
            // skipped.
            Log.i(TAG, "onNotificationMessageArrived->  Title: " + miPushMessage.getTitle() + " Content: " + miPushMessage.getContent() + " Extra = " + miPushMessage.getExtra().toString() + "description :" + miPushMessage.getDescription());
            Intent intent = new Intent("com.tencent.android.tpush.action.FEEDBACK");
            intent.putExtra("TPUSH.FEEDBACK", 5);
            intent.putExtra("PUSH.CHANNEL", 3);
            // For notifications, content carries the description, while pass-through messages use
            // getContent().
            intent.putExtra("content", miPushMessage.getDescription());
            intent.putExtra("title", miPushMessage.getTitle());
            // Non-empty content is passed through as it is. Otherwise the extras entry under
            // MESSAGE_PREFIX is parsed as JSON and wrapped under that same key, so {"id":7}
            // becomes an object whose MESSAGE_PREFIX key holds {"id":7}. A malformed entry throws
            // JSONException.
            if (StringUtils.isNotEmpty(miPushMessage.getContent())) {
                intent.putExtra("custom_content", miPushMessage.getContent());
            } else {
                String valueContent = miPushMessage.getExtra().get(IFPushManager.MESSAGE_PREFIX);
                JSONObject json = new JSONObject();
                json.put(IFPushManager.MESSAGE_PREFIX, new JSONObject(valueContent));
                intent.putExtra("custom_content", json.toString());
            }
            // Type 2 marks notification arrival and click, while pass-through messages use 1.
            intent.putExtra("type", 2);
            if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("msgId")) {
                intent.putExtra("msgId", Long.valueOf(miPushMessage.getExtra().get("msgId")));
            }
            if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("busiMsgId")) {
                intent.putExtra("busiMsgId", Long.valueOf(miPushMessage.getExtra().get("busiMsgId")));
            }
            intent.putExtra("timestamps", System.currentTimeMillis() / 1000);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            IFLogger.e("error in onNotificationMessageArrived", t);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Each argument is null when the list is missing or too short, so a register result with
        // no arguments leaves the token null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String token = "";
        Intent intent = new Intent("com.tencent.android.tpush.action.FEEDBACK");

        if ("register".equals(command)) {
            // A result code of 0 counts as success, and the first argument is taken as the
            // registration id.
            if (message.getResultCode() == 0L) {
                token = cmdArg1;
                intent.putExtra("TPUSH.ERRORCODE", 0);
                Log.i(TAG, "注册成功， regid is ：" + cmdArg1);
            } else {
                // On failure the code is stored as a long, while success stores the int 0, so a
                // reader must use the matching getter.
                intent.putExtra("TPUSH.ERRORCODE", message.getResultCode());
                Log.i(TAG, "注册失败， arg1: " + cmdArg1 + "arg2:" + cmdArg2 + ",code :" + message.getResultCode());
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        }
        // The token stays "" unless a register command succeeded.
        intent.putExtra("other_push_token", token);
        intent.putExtra("TPUSH.FEEDBACK", 1);
        intent.putExtra("PUSH.CHANNEL", 3);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Static so that it can be called without a receiver instance. onNotificationMessageClicked
     * forwards here.
     */
    public static void onMessageClicked(Context context, MiPushMessage miPushMessage) {
        try {
            Log.i(TAG, "onNotificationMessageClicked->  Title: " + miPushMessage.getTitle() + " Content: " + miPushMessage.getContent() + "description :" + miPushMessage.getDescription());
            Intent intent = new Intent("com.tencent.android.tpush.action.FEEDBACK");
            // Feedback code 4 is used for clicks, where arrival uses 5.
            intent.putExtra("TPUSH.FEEDBACK", 4);
            intent.putExtra("PUSH.CHANNEL", 3);
            intent.putExtra("content", miPushMessage.getDescription());
            intent.putExtra("title", miPushMessage.getTitle());
            if (StringUtils.isNotEmpty(miPushMessage.getContent())) {
                intent.putExtra("custom_content", miPushMessage.getContent());
            } else {
                String valueContent = miPushMessage.getExtra().get(IFPushManager.MESSAGE_PREFIX);
                JSONObject json = new JSONObject();
                json.put(IFPushManager.MESSAGE_PREFIX, new JSONObject(valueContent));
                intent.putExtra("custom_content", json.toString());
            }
            // The action extra is set only for clicks.
            intent.putExtra("action", 0);
            intent.putExtra("type", 2);
            if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("msgId")) {
                intent.putExtra("msgId", Long.valueOf(miPushMessage.getExtra().get("msgId")));
            }
            if (miPushMessage.getExtra() != null && miPushMessage.getExtra().containsKey("busiMsgId")) {
                intent.putExtra("busiMsgId", Long.valueOf(miPushMessage.getExtra().get("busiMsgId")));
            }
            intent.putExtra("timestamps", System.currentTimeMillis() / 1000);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            IFLogger.e("error in onNotificationMessageClicked", t);
        }
    }
}
