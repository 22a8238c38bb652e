/*
 * Shows a scrolling wheel of labels, fed from a React Native array of maps that each hold a label
 * and an optional color. setItems rebuilds the displayed strings and per-item text colors, then
 * re-applies the remembered index. setSelectedIndex always stores the index but moves the wheel
 * only when the index is in range, so an index that arrives before the items is applied once they
 * are set. When the user scrolls, the new index is stored and passed to the select listener, but
 * only while a listener is attached.
 */
package com.torverex.picker;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class FCTPickerComponent extends NumberPickerView {

  public static final String TAG = "FCTPicker";

  /**
   * Staged selection: it can be out of range until items arrive, and setItems re-applies it.
   */
  private int currentIndex = 0;

  public FCTPickerComponent(Context context) {


    super(context);

    setMinValue(0);
    setMaxValue(0);
    setShowCount(5);

    setOnValueChangedListener(new OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

        // currentIndex follows the wheel only while a listener is attached.
        if (mOnSelectListener != null) {
          currentIndex = newVal;
          mOnSelectListener.onItemSelected(newVal);
        }


      }
    });
  }

  public void setItems(ReadableArray items) {
    if (items != null) {
      int itemsCount = items.size();
      String[] data = new String[itemsCount];
      int[] colors = new int[itemsCount];
      for (int index = 0; index < itemsCount; ++index) {
        ReadableMap item = items.getMap(index);
        String name = item.getString("label");
        data[index] = name;

        // A missing or null color falls back to black for that row.
        if ((!item.hasKey("color")) || item.isNull("color")) {
          colors[index] = Color.BLACK;
        } else {
          colors[index] = item.getInt("color");
        }
      }

      setTextColorValues(colors);
      refreshByNewDisplayedValues(data);

      // Clamp to the last item: index 5 with 3 items becomes 2. With no items the index stays
      // staged for the items that come later.
      if (itemsCount > 0 && currentIndex >= itemsCount) {
        currentIndex = itemsCount - 1;
      }

      // Applies the staged index to the new values, for example an index of 4 stored before six
      // items arrived.
      setSelectedIndex(currentIndex);
    }
  }

  public void setSelectedIndex(int number) {
    currentIndex = number;

    // Out-of-range values, such as -1 or anything above the max, are stored but leave the wheel
    // where it is.
    if (number > -1 && number <= this.getMaxValue()) {
      setValue(currentIndex);
    }
  }

  public interface OnSelectListener {
    public void onItemSelected(int position);
  }

  @Nullable
  private OnSelectListener mOnSelectListener;

  public void setOnSelectListener(@Nullable OnSelectListener onSelectListener) {
    mOnSelectListener = onSelectListener;
  }

  @Nullable
  public OnSelectListener getOnSelectListener() {
    return mOnSelectListener;
  }

  /**
   * Resets only the stored index to 0; the wheel stays where it is until the next setItems or
   * setSelectedIndex.
   */
  public void updateStagedSelection() {
    currentIndex = 0;
  }

}
