/*
 * Turns a list of DataItem into check rows for a flow layout and handles their selection. In
 * multi-select mode with choose-all, one extra row backed by chooseAllItem follows the list, at
 * index items.size(). A click toggles the row's item and keeps choose-all and the list in step. It
 * then asks the layout to rebind the changed row or all rows and reports the item to the listener.
 * Icons depend on the mode, validity and enabled flag. setItems must come before setSelectMode
 * with choose-all, because that call reads the list.
 */
package com.torverex.trigger;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.trigger.data.DataItem;
import com.torverex.trigger.flow.FlowAdapter;

import java.util.List;

public class ButtonGroupAdapter extends FlowAdapter implements View.OnClickListener {
    private TextPaint paint;
    private Context context;
    private LayoutInflater inflater;
    private List<DataItem> items;
    private boolean isMultiSelect;
    private boolean hasChooseAll;
    private DataItem chooseAllItem;
    /**
     * This is the single-select icon set. ensureIcons swaps it for the multi-select set.
     */
    private int selectedImage = R.drawable.icon_only_press;
    private int unSelectedImage = R.drawable.icon_only_normal;
    private int selectedNoUseImage = R.drawable.icon_only_nouse;
    private int invalidUnSelectedImage = R.drawable.icon_only_error;
    private OnItemCheckedListener onItemClickListener;
    /**
     * False until setEnabled(true). While false, clicks are ignored and selected rows show the
     * no-use icon.
     */
    private boolean enabled;
    /**
     * False by default, so every row shows the error icon until setValid(true) is called.
     */
    private boolean isValid;
    private int textColor = 0;
    private float textSize;

    public ButtonGroupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        paint = new TextPaint();
        this.textColor = this.context.getResources().getColor(android.R.color.primary_text_dark);
    }

    public void setSelectMode(boolean multiSelect, boolean withChooseAll) {
        this.isMultiSelect = multiSelect;
        ensureIcons();
        // Cleared first, so switching to single select, or to multi select without choose-all,
        // removes the extra row from getCount.
        this.hasChooseAll = false;
        if (isMultiSelect && withChooseAll) {
            this.hasChooseAll = true;
            ensureChooseAllItem();
            // Choose-all starts checked only if every list item is already checked.
            chooseAllItem.setSelected(isFullChecked());
        }
    }

    public boolean isValid() {
        return this.isValid;
    }

    public void setValid(boolean valid) {
        this.isValid = valid;
    }

    private void ensureIcons() {
        if (isMultiSelect) {
            this.selectedImage = R.drawable.icon_many_press;
            this.unSelectedImage = R.drawable.icon_many_normal;
            this.selectedNoUseImage = R.drawable.icon_many_nouse;
            this.invalidUnSelectedImage = R.drawable.icon_many_error;
        } else {
            this.selectedImage = R.drawable.icon_only_press;
            this.unSelectedImage = R.drawable.icon_only_normal;
            this.selectedNoUseImage = R.drawable.icon_only_nouse;
            this.invalidUnSelectedImage = R.drawable.icon_only_error;
        }
    }

    private void ensureChooseAllItem() {
        // Created once. Its text and its value are both the localised choose-all string.
        if (chooseAllItem == null) {
            String chooseAll = this.context.getString(R.string.fr_choose_all_key);
            this.chooseAllItem = new DataItem();
            chooseAllItem.setText(chooseAll);
            chooseAllItem.setValue(chooseAll);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextPaint(TextPaint paint) {
        this.paint = paint;
    }

    public TextPaint getPaint() {
        return this.paint;
    }

    public void setItems(List<DataItem> items) {
        this.items = items;
    }

    @Override
    public View createView(int position) {
        return inflater.inflate(R.layout.check_item_layout_auto, null);
    }

    @Override
    public void bindView(View v, int index) {
        DataItem item = getItem(index);
        ImageView checkIcon = (ImageView) v.findViewById(R.id.check_icon);
        TextView checkText = (TextView) v.findViewById(R.id.check_content);
        // A size of zero or less keeps the layout's own text size. A positive size also caps the
        // icon at that size converted to pixels.
        if (textSize > 0) {
            checkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            checkIcon.setMaxHeight((int) PixelUtil.toPixelFromSP(textSize));
            checkIcon.setMaxWidth((int) PixelUtil.toPixelFromSP(textSize));
        }
        checkText.setTextColor(this.textColor);
        if (paint != null) {
            checkText.getPaint().setFakeBoldText(paint.isFakeBoldText());
            checkText.getPaint().setTextSkewX(paint.getTextSkewX());
            checkText.getPaint().setUnderlineText(paint.isUnderlineText());
        } else {
            checkText.getPaint().setFakeBoldText(false);
            checkText.getPaint().setTextSkewX(0);
            checkText.getPaint().setUnderlineText(false);
        }
        checkText.setText(item.getText());
        // Invalid state takes priority over selection, so a selected item still shows the error
        // icon.
        if (!isValid) {
            checkIcon.setImageResource(invalidUnSelectedImage);
        } else if (item.isSelected()) {
            if (isEnabled()) {
                checkIcon.setImageResource(selectedImage);
            } else {
                checkIcon.setImageResource(selectedNoUseImage);
            }
        } else {
            checkIcon.setImageResource(unSelectedImage);
        }
        // onClick reads this index back to find the clicked item.
        v.setTag(index);
        v.setOnClickListener(this);
    }

    private DataItem getItem(int position) {
        // Any position at or past the list size maps to chooseAllItem, which is null if choose-all
        // was never set up.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return chooseAllItem;
    }

    @Override
    public int getCount() {
        // For example, three items with choose-all give four rows, with choose-all at index 3.
        return (items == null ? 0 : items.size()) + (hasChooseAll ? 1 : 0);
    }

    public void setOnItemClickListener(OnItemCheckedListener l) {
        this.onItemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            int position = (int) v.getTag();
            DataItem item = getItem(position);
            boolean original = item.isSelected();
            boolean refreshAll = false;
            if (isMultiSelect) {
                item.setSelected(!original);
                // Toggling choose-all gives every list item the same new state, so all rows are
                // redrawn.
                if (item == this.chooseAllItem) {
                    resetAll(!original);
                    refreshAll = true;
                } else {
                    // After a list item changes, choose-all is flipped if it no longer matches the
                    // list. Example: A and B are checked and C is clicked, so all three are
                    // checked and choose-all, the last row, turns on and is redrawn.
                    if (this.chooseAllItem != null && (this.isFullChecked() != this.chooseAllItem.isSelected())) {
                        this.chooseAllItem.setSelected(!this.chooseAllItem.isSelected());
                        this.notifyItemChanged(getCount() - 1);
                    }
                }
            } else {
                // Single select clears every item and then toggles the clicked one. Clicking the
                // selected item leaves nothing selected, and clicking another item selects only
                // that one.
                refreshAll = true;
                resetAll(false);
                item.setSelected(!original);
            }
            if (refreshAll) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
            if (onItemClickListener != null) {
                // Choose-all is reported as position -1.
                onItemClickListener.onItemChecked(v, item, item == this.chooseAllItem ? -1 : position);
            }
        }
    }

    private boolean isFullChecked() {
        for (int i=0;i<items.size();i++){
            if(!items.get(i).isSelected()){
                return false;
            }
        }
        return true;
    }

    private void resetAll(boolean select) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(select);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
