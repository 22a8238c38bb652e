/*
 * Integer codes for text direction and alignment, plus a default marker and the line separator
 * used for text.
 */
package com.torverex.report.module.utils;

public class ReportConstants {
    /**
     * Some codes share a value (HORIZONTALTEXT and ALIGN_CENTER are both 0), so each code belongs
     * to its own setting.
     */
    public static final int DEFAULT_VALUE = -1;

    public static final int VERTICALTEXT = 1;
    public static final int HORIZONTALTEXT = 0;
    // 居中
    public static final int ALIGN_CENTER = 0;
    // 靠上
    public static final int VA_UP = 1;
    // 两端对齐
    public static final int ALIGN_JUSTIFY = 6;
    // 靠右
    public static final int ALIGN_RIGHT = 4;
    // 靠下
    public static final int VA_DOWN = 3;
    // 换行符
    public static final String RELINE_SEPARATION = "\n";
}
