/*
 * Result codes for the share flow. Each code is also the index of its text in
 * ShareResultDescription, so codes and array entries must stay in the same order.
 * DEFAULT_SHARE_TYPE is used both to find share targets and to address them.
 */
package com.torverex.share;

final class ShareModuleConstants {

    public static final int ShareSuccess = 0;
    public static final int ShareUserCancelFail = 1;
    public static final int ShareFileOpenFail = 2;
    public static final int ShareSystemErrorFail = 3;
    public static final int ShareParameterErrorFail = 4;

    public static final String[] ShareResultDescription = {
            "share success",
            "user cancel the share",
            "can't open the shared file",
            "context of the app is error",
            "parameter is wrong"
    };

    public static final String DEFAULT_SHARE_TYPE = "image/*";

    public static final String WECHART_PACKAGENAME = "com.tencent.mm";

}
