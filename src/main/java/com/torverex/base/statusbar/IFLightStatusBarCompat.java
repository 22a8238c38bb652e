/*
 * Applies a light status bar style to a window, picking one strategy per call from the ROM and the
 * API level. Flyme and MIUI use vendor calls through StatusBarUtils. MIUI 9 or later on API 23+
 * uses the platform light status bar flag. API 21–22 on other ROMs only tint the bar with the
 * TRANSLUCENT colour. For any other combination no strategy is chosen and the call does nothing.
 */
package com.torverex.base.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torverex.base.utils.IFRomUtil;

public class IFLightStatusBarCompat {

    public static void setStatusBar(Window window) {
        IFLightStatusBar statusBar = initImpl();
        if (statusBar != null) {
            statusBar.setLightStatusBar(window);
        }
    }

    /**
     * Checks Flyme before MIUI, so a ROM reported as both is treated as Flyme.
     */
    private static IFLightStatusBar initImpl() {
        IFLightStatusBar impl = null;
        if (IFRomUtil.isFlyme()) {
            impl = new FlymeLightStatusBar();
        } else if (IFRomUtil.isMIUI()) {
            if (IFRomUtil.isMIUI9Later()&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                impl = new MIUI9LightStatusBar();
            } else {
                impl = new MIUILightStatusBar();
            }
        } else if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            // API 21–22 have no platform light status bar flag, so this only sets the bar colour
            // to TRANSLUCENT.
            impl = new IFLightStatusBar() {
                @Override
                public void setLightStatusBar(Window window) {
                    StatusBarUtils.setStatusBarColor(window, IFStatusBarCompat.TRANSLUCENT);
                }
            };
        }
        return impl;
    }

    interface IFLightStatusBar{
        void setLightStatusBar(Window window);
    }

    private static class FlymeLightStatusBar implements IFLightStatusBar {

        @Override
        public void setLightStatusBar(Window window) {
            StatusBarUtils.FlymeSetStatusBarLightMode(window, true);
        }
    }

    private static class MIUILightStatusBar implements IFLightStatusBar {
        @Override
        public void setLightStatusBar(Window window) {
            StatusBarUtils.MIUISetStatusBarLightMode(window, true);
        }
    }

    private static class MIUI9LightStatusBar implements IFLightStatusBar {

        @Override
        public void setLightStatusBar(Window window) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Replaces all system UI visibility flags with only the light one, whereas
                    // StatusBarM ORs it into the existing flags.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

}
