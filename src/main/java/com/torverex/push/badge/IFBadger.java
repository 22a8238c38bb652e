/*
 * Defines what a launcher badge handler provides: the launchers it supports, and a call that sets
 * a badge count for a component.
 */
package com.torverex.push.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface IFBadger {
    List<String> getSupportLaunchers();

    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws IFShortcutBadgeException;
}
