/*
 * Base for event objects whose source is an Activity; the constructor accepts only one, so the
 * cast in getSource cannot fail.
 */
package com.torverex.base.listeners;

import android.app.Activity;

import java.util.EventObject;

public abstract class BaseActivityEventObject extends EventObject {

    public BaseActivityEventObject(Activity source) {
        super(source);
    }

    @Override
    public Activity getSource() {
        return (Activity) super.getSource();
    }
}
