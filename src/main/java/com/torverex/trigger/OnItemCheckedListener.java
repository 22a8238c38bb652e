/*
 * Reports a clicked check row with its item and position, using -1 for choose-all.
 */
package com.torverex.trigger;

import android.support.annotation.NonNull;
import android.view.View;

import com.torverex.trigger.data.DataItem;

public interface OnItemCheckedListener {
    void onItemChecked(@NonNull View v,@NonNull DataItem item, int position);
}
