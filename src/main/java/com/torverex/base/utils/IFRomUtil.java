/*
 * Detects Flyme from Build.DISPLAY, and MIUI, EMUI and vivo's ROM from system properties read by
 * reflection; a property that is missing, empty or unreadable counts as not that ROM.
 */
package com.torverex.base.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells which vendor's ROM the device runs, from the build's system properties.
 */
public class IFRomUtil {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"));
    }

    /**
     * MIUI 9 reports version code 7 and later.
     */
    public static boolean isMIUI9Later() {
        try {
            // isMIUI is checked first; a missing or non-numeric version code makes parseInt throw
            // NumberFormatException, which reads as false.
            return isMIUI() && Integer.parseInt(getProperty("ro.miui.ui.version.code")) >= 7;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getProperty("ro.build.version.emui"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getProperty("ro.vivo.os.version"));
    }

    private static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // SystemProperties is hidden from apps, so its static get is called by reflection with
            // a null receiver; any failure gives null, which the callers treat as empty.
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
