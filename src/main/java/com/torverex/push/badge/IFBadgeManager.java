/*
 * Sets the count on the app's launcher icon by broadcasting a badge-count update aimed at the
 * app's own launch activity. applyCount looks that activity up through the package manager and
 * passes its component and the count to the one static badger. If the send fails, the failure is
 * logged and the call returns false. removeCount is applyCount with a count of zero. No state is
 * kept between calls.
 */
package com.torverex.push.badge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torverex.base.IFLogger;

import java.util.Collections;
import java.util.List;

/**
 * The count on the app's launcher icon, set through the launchers' badge broadcast.
 */
public class IFBadgeManager {

    private static final IFBadger BADGER = new IFBadger() {
        @Override
        public List<String> getSupportLaunchers() {
            return Collections.emptyList();
        }

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws IFShortcutBadgeException {
            // The broadcast carries the count and both the package and class name of the launch
            // component, so the update names one activity and not only the app.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                // Any send failure is wrapped, so applyCount needs only the one catch to log it
                // and return false.
                throw new IFShortcutBadgeException("unable to execute badge", e);
            }
        }
    };

    public static boolean applyCount(Context context, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launchable activity in the package, nothing is broadcast and the result is
        // false.
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        try {
            BADGER.executeBadge(context, launch.getComponent(), badgeCount);
            return true;
        } catch (IFShortcutBadgeException e) {
            IFLogger.e("badge", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Clears the badge; no Activity, nothing to clear.
     */
    public static boolean removeCount(Activity activity) {
        // The && stops at a null activity, so applyCount and the package manager are never reached
        // for null; otherwise the result is applyCount's.
        return activity != null && applyCount(activity, 0);
    }
}
