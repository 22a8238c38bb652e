/*
 * A flow layout that creates its own ButtonGroupAdapter and forwards selection mode, items, text
 * style, validity, enabled state and the listener to it. The setters only change adapter state,
 * and update asks the adapter to rebind the rows.
 */
package com.torverex.trigger;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.torverex.trigger.data.DataItem;
import com.torverex.trigger.flow.FlowLayout;

import java.util.List;

public class ButtonGroupCellView extends FlowLayout {

    private ButtonGroupAdapter chooseAdapter;
    public ButtonGroupCellView(Context context) {
        this(context,null);
    }

    public ButtonGroupCellView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ButtonGroupCellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chooseAdapter = new ButtonGroupAdapter(this.getContext());
        setAdapter(chooseAdapter);
    }

    /**
     * When choose-all is requested, call setItems first, because the adapter reads the list to set
     * the choose-all state.
     */
    public void setSelectMode(boolean multiSelect,boolean hasChooseAllButton){
        chooseAdapter.setSelectMode(multiSelect,hasChooseAllButton);
    }

    public void setValid(boolean valid){
        chooseAdapter.setValid(valid);
    }

    /**
     * The adapter keeps this list, and clicks change the selection on these same DataItem objects.
     */
    public void setItems(List<DataItem> data){
        chooseAdapter.setItems(data);
    }

    public void update(){
        this.chooseAdapter.notifyDataSetChanged();
    }

    public void setTextSize(float textSize){
        chooseAdapter.setTextSize(textSize);
    }

    public void setTextColor(int color){
        chooseAdapter.setTextColor(color);
    }

    public void setTextPaint(TextPaint paint){
        chooseAdapter.setTextPaint(paint);
    }

    /**
     * Creates and stores a paint when none is set, so changes made to the returned paint reach the
     * rows the next time they are bound.
     */
    public TextPaint getTextPaint(){
        TextPaint paint = chooseAdapter.getPaint();
        if(paint == null){
            paint = new TextPaint();
            chooseAdapter.setTextPaint(paint);
        }
        return paint;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the adapter ignores clicks while the view is disabled.
        chooseAdapter.setEnabled(enabled);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener l){
        chooseAdapter.setOnItemClickListener(l);
    }

}
