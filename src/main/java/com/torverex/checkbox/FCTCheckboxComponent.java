/*
 * A custom checkbox view: a FrameLayout that inflates an image-and-text layout into one inner
 * container, centered vertically, and drives the image from a single checked flag. A tap on the
 * container toggles the flag through setChecked, which picks the image, and then reports the new
 * value to the registered OnDataChangeListener. Calling setChecked from code changes the image
 * without notifying anyone. The remaining setters pass text, size, color, gravity and visibility
 * straight to the inner views.
 */
package com.torverex.checkbox;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class FCTCheckboxComponent extends FrameLayout {

    private View container;

    private ImageView imageBtn;

    private TextView textView;

    private boolean checked;

    private OnDataChangeListener dataChangeListener;

    /**
     * Shared with setGravity, which edits this same object and reapplies it to the container.
     */
    private LayoutParams layoutParams;

    public FCTCheckboxComponent(@NonNull Context context) {
        super(context);
        // Inflated with a null parent, so the layout root's own parameters are dropped and addView
        // below attaches it with these instead.
        container = LayoutInflater.from(context).inflate(R.layout.layout_checkbox, null);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        addView(container, layoutParams);

        imageBtn    = container.findViewById(R.id.checkbox_button);
        textView    = container.findViewById(R.id.checkbox_text);

        container.setFocusableInTouchMode(true);
        container.setFocusable(true);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is taken on press only while the view is enabled. Returning false leaves
                // the event unconsumed, so the click listener still sees the tap.
                if (FCTCheckboxComponent.this.isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!container.hasFocus()) {
                        container.requestFocus();
                    }
                }
                return false;
            }
        });
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FCTCheckboxComponent.this.isEnabled()) {
                    // The flag is flipped before the callback, so the listener receives the new
                    // state: a tap on an unchecked box reports true.
                    setChecked(!checked);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChange(checked);
                    }
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // Only disabling swaps the image; enabling again keeps whatever is shown until the next
        // setChecked.
        if (!enable) {
            if (checked) {
                imageBtn.setImageResource(R.drawable.checkbox_disabled);
            } else {
                imageBtn.setImageResource(R.drawable.checkbox_unchecked);
            }
        }
    }

    public void setViewVisibility(int visibility) {
        // Applies to the inner container, so the FrameLayout itself keeps its own visibility.
        container.setVisibility(visibility);
    }

    public void setDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public void setGravity(int gravity) {
        layoutParams.gravity = gravity;
        container.setLayoutParams(layoutParams);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextSize(int textSize) {
        // The size is read as density-independent pixels, not the scaled-pixel unit that TextView
        // uses by default.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        imageBtn.setImageResource(checked?R.drawable.checkbox_checked:R.drawable.checkbox_unchecked);
    }

    public Paint getPaint() {
        return textView.getPaint();
    }
}
