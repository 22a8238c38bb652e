/*
 * Window helpers: one colours the status bar on Lollipop and later, and two switch the status bar
 * icons between dark and light through Flyme's and MIUI's own window flags, reached by reflection.
 * Each ROM method returns false when its fields or methods are absent.
 */
package com.torverex.base.statusbar;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar colour, and the dark status bar icons of Flyme and MIUI, which those ROMs set through
 * their own window flags.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar ignores setStatusBarColor, and the window paints the bar's
            // colour only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * @return whether the ROM took the flag
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // These fields exist only on Flyme builds; elsewhere getDeclaredField throws
            // NoSuchFieldException and the method returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears just that bit: with value 5 and bit 8, dark gives 13 and light gives
            // 5, and the other flags stay as they were.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // setAttributes makes the window apply the changed flags.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return whether the ROM took the flag
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // A static field, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask): the mask names the dark-mode flag, and the value sets it
            // for dark icons or, as 0, clears it.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
