/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels; the overloads
 * without a tag use "TorveRex", and those with a Throwable pass it on so its stack trace follows
 * the message.
 */
package com.torverex.base;

import android.util.Log;

/**
 * The project's log: every message goes to Android's log under one tag unless a tag is given.
 */
public class IFLogger {
    private static final String TAG = "TorveRex";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", as every method here does, so Log is
        // never handed a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
