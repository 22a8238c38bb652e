/*
 * Keeps process-wide static state for the app: whether it counts as running, whether navigation is
 * shown, and the registered ReactInstanceManager. Each value is set by one method and read by
 * another. isAppOnForeground asks ActivityManager whether this package is in front.
 */
package com.torverex.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;

import java.util.List;

public class IFAppUtils {
    private static ReactInstanceManager reactInstanceManager;
    private static boolean isRunning = false;
    private static boolean isNavigationShow = false;

    /**
     * 判断应用是否在前台
     */
    public static boolean isAppOnForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, only process info is read. The app counts as foreground when a process
        // named exactly as the package has foreground importance, so a process with a suffixed
        // name never counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(mContext.getPackageName())) {
                    return true;
                }
            }
            return false;
        } else {
            // Before Lollipop, the top activity of the single most recent task decides.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (TextUtils.equals(topActivity.getPackageName(), mContext.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Both flags start false and change only through their setters.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean isRun) {
        isRunning = isRun;
    }

    /**
     * The manager is kept until it is replaced; getReactInstanceManager returns null before the
     * first call.
     */
    public static void registerReactInstanceManager(ReactInstanceManager manager) {
        reactInstanceManager = manager;
    }

    public static ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public static void setIsNavigationShow(boolean isNavigationShow) {
        IFAppUtils.isNavigationShow = isNavigationShow;
    }

    public static boolean isNavigationShow() {
        return isNavigationShow;
    }
}
