package com.torverex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen and the Activity's content, in dp where they go to JS, and the device's names.
 */
public class DeviceUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Width of the Activity's content view, in dp.
     */
    public static int getContentWidth(Activity activity) {
        return px2dp(activity, activity.findViewById(android.R.id.content).getWidth());
    }

    /**
     * Height of the Activity's content view, in dp.
     */
    public static int getContentHeight(Activity activity) {
        return px2dp(activity, activity.findViewById(android.R.id.content).getHeight());
    }

    /**
     * The navigation bar is shown when the window's visible frame ends above the bottom of the
     * whole display.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        return getCurrentNavigationBarHeight(activity) > 0;
    }

    /**
     * Height of the navigation bar now shown, in dp; 0 when none is shown or there is no Activity.
     */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return visible.bottom == 0 ? 0 : px2dp(activity, Math.max(0, real.heightPixels - visible.bottom));
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
