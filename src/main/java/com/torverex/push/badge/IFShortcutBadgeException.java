/*
 * A checked exception that badge handlers throw, with a message and optionally the exception that
 * caused it.
 */
package com.torverex.push.badge;

public class IFShortcutBadgeException extends Exception {
    public IFShortcutBadgeException(String message) {
        super(message);
    }

    public IFShortcutBadgeException(String message,Exception e) {
        super(message,e);
    }
}
