/*
 * Pairs the Activity that asked with the request code, the permissions asked for and their grant
 * results, as onRequestPermissionsResult gives them; the source goes to BaseActivityEventObject.
 */
package com.torverex.base.listeners;

import android.app.Activity;

/**
 * The result of a permission request, handed on by the Activity from onRequestPermissionsResult.
 */
public class RequestPermissionResultEvent extends BaseActivityEventObject {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public RequestPermissionResultEvent(Activity source, int requestCode, String[] permissions, int[] grantResults) {
        super(source);
        this.requestCode = requestCode;
        // The arrays are kept as given, not copied, so a change made to them elsewhere shows
        // through the getters.
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
