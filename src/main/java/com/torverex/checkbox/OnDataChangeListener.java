/*
 * Receives the new checked state after a user tap toggles the checkbox.
 */
package com.torverex.checkbox;

public interface OnDataChangeListener {
    void onDataChange(boolean checked);
}
