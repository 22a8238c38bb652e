/*
 * Stand-in for Meizu's push SDK (com.meizu.cloud), which no registry here serves (README, stubs/).
 * No push server is rebuilt: results and notifications reach the app's MzPushMessageReceiver as
 * Android broadcasts, which a run or test sends on this machine.
 */
package com.meizu.cloud.pushsdk.notification;

/**
 * The icons of the notifications that the push service shows.
 */
public class PushNotificationBuilder {
    private int mLargIcon;
    private int mStatusbarIcon;

    public void setmLargIcon(int largIcon) {
        mLargIcon = largIcon;
    }

    public void setmStatusbarIcon(int statusbarIcon) {
        mStatusbarIcon = statusbarIcon;
    }
}
