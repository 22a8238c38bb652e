/*
 * Sets the base status bar appearance for a window, choosing one strategy per call by API level.
 * API 23+ makes the bar transparent and sets or clears the light-icon flag. API 21–22 colour the
 * bar: transparent on MIUI and Flyme, and the TRANSLUCENT colour elsewhere. API 19–20 make the bar
 * translucent on MIUI and Flyme only, and older APIs only log.
 */
package com.torverex.base.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.IFRomUtil;

public class IFStatusBarCompat {
    /**
     * Semi-transparent black, used where the status bar is tinted instead of made transparent.
     */
    public static final int TRANSLUCENT = Color.parseColor("#66000000");

    public static void setStatusBar(Window window, boolean isLogoLight) {
        IFStatusBar statusBar = initImpl();
        if (statusBar != null) {
            statusBar.setStatusBar(window, isLogoLight);
        }
    }

    private static IFStatusBar initImpl() {
        IFStatusBar impl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new StatusBarM();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !IFRomUtil.isEMUI()) {
            impl = new StatusBarLOLLIPOP();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new StatusBarKITKAT();
        } else {
            impl = new IFStatusBar() {
                @Override
                public void setStatusBar(Window window, boolean isLogoLight) {
                    IFLogger.e("API lower than 19, status bar cannot be Customized");
                }
            };
        }
        return impl;
    }

    interface IFStatusBar{
        void setStatusBar(Window window, boolean isLogoLight);
    }

    private static class StatusBarKITKAT implements IFStatusBar {
        @TargetApi(19)
        @Override
        public void setStatusBar(Window window, boolean isLogoLight) {
            if (IFRomUtil.isMIUI() || IFRomUtil.isFlyme()) {
                // The translucent status flag lets content draw under the bar, on these two ROMs
                // only.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private static class StatusBarLOLLIPOP implements IFStatusBar {

        @Override
        public void setStatusBar(Window window, boolean isLogoLight) {
            if (IFRomUtil.isMIUI() || IFRomUtil.isFlyme()) {
                StatusBarUtils.setStatusBarColor(window, Color.TRANSPARENT);
            } else {
                StatusBarUtils.setStatusBarColor(window, IFStatusBarCompat.TRANSLUCENT);
            }
        }
    }

    private static class StatusBarM implements IFStatusBar {

        @TargetApi(23)
        @Override
        public void setStatusBar(Window window, boolean isLight) {
            // Translucent status must be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // The light branch ORs the flag into the existing bits, e.g. 0x0400 | 0x2000 gives
            // 0x2400, keeping any layout flags already set.
            if(isLight){
                int uiFlags = window.getDecorView().getSystemUiVisibility();
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(uiFlags);
            }else {
                // Clears only the light status bar flag and keeps the other system UI flags.
                int uiFlags = window.getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(uiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }

    }

}
