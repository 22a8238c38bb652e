/*
 * Stand-in for Tencent's push SDK (com.tencent.android.tpush), which no registry here serves (README,
 * stubs/). No push server is rebuilt: results and messages reach the app as Android broadcasts to
 * its XGPushBaseReceiver, as the push service's would.
 */
package com.tencent.android.tpush;

import android.content.Context;

/**
 * The push settings the app gives; kept for the process.
 */
public class XGPushConfig {
    static String miPushAppId;
    static String miPushAppKey;
    static String mzPushAppId;
    static String mzPushAppKey;
    static boolean otherPush;
    static boolean debug;
    static boolean huaweiDebug;

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }

    public static void setMzPushAppId(Context context, String appId) {
        mzPushAppId = appId;
    }

    public static void setMzPushAppKey(Context context, String appKey) {
        mzPushAppKey = appKey;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setHuaweiDebug(boolean enable) {
        huaweiDebug = enable;
    }
}
