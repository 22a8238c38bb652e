/*
 * Stand-in for Tencent's push SDK (com.tencent.android.tpush), which no registry here serves (README,
 * stubs/). No push server is rebuilt: results and messages reach the app as Android broadcasts to
 * its XGPushBaseReceiver, as the push service's would.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Registers the device under an account and answers through a FEEDBACK broadcast to the app.
 */
public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int FEEDBACK_REGISTER = 1;
    static final int FEEDBACK_UNREGISTER = 2;
    static final int FEEDBACK_CLICKED = 4;
    static final int FEEDBACK_SHOWED = 5;
    /** An account that is empty can't be bound. */
    static final int ERROR_ACCOUNT = 10004;

    public static void registerPush(Context context, String account) {
        Intent intent = feedback(context, FEEDBACK_REGISTER);
        boolean valid = account != null && !account.trim().isEmpty();
        intent.putExtra("TPUSH.ERRORCODE", valid ? 0 : ERROR_ACCOUNT);
        intent.putExtra("other_push_token", valid
                ? UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account).getBytes()).toString() : "");
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        Intent intent = feedback(context, FEEDBACK_UNREGISTER);
        intent.putExtra("TPUSH.ERRORCODE", 0);
        context.sendBroadcast(intent);
    }

    private static Intent feedback(Context context, int type) {
        Intent intent = new Intent(ACTION_FEEDBACK);
        intent.putExtra("TPUSH.FEEDBACK", type);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
