/*
 * Implements a sketch layer that lets the user tap to place a multi-line text box, type into it,
 * drag it around and then commit it to the layer container. The first tap on the empty layer shows
 * the box at the tap point and opens the soft keyboard. A later tap outside the box, or
 * onSketchComplete, ends editing: text that isn't empty gets the draw border color and is handed
 * to cacheLayerView, while an empty box is hidden and its position reset. The tap handler, the
 * drag callback and onLayout share locationX and locationY as the box's offset inside this view.
 * setCaptureSize passes the capture height to TextInput, which uses it to limit how far the
 * keyboard and the caret scrolling reveal the view.
 */
package com.torverex.sketchpad.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.ViewDragHelper;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.Spacing;
import com.facebook.react.views.view.ReactViewBackgroundDrawable;
import com.torverex.sketchpad.LayerContainer;
import com.torverex.sketchpad.LayerView;

public class TextLayerView extends LayerView {

    private static final String TAG = "TextLayerView";

    /**
     * Margin kept free at the right edge when the box's maximum width is capped, converted from 15
     * dp to pixels when the view is built.
     */
    private final int RIGHT_GAP = (int) PixelUtil.toPixelFromDIP(15);

    /**
     * Upper bound on the extra space added below the caret line in rectangles that TextInput
     * reports or asks to show, so some area under the text stays visible above the keyboard.
     */
    private final int GAP_WITH_IM = (int) PixelUtil.toPixelFromDIP(75);

    private final int TEXT_PADDING = (int) PixelUtil.toPixelFromDIP(15);

    private final int DEFAULT_TEXT_SIZE = (int) PixelUtil.toPixelFromDIP(24);

    private final int DEFAULT_BORDER_WIDTH = (int) PixelUtil.toPixelFromDIP(1);

    private final int DEFAULT_BORDER_COLOR = Color.BLACK;

    private final int DEFAULT_BORDER_RADIUS = (int) PixelUtil.toPixelFromDIP(2);

    private final int DEFAULT_TEXT_COLOR = Color.BLACK;

    private final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    private final int DEFAULT_DRAW_BORDER_COLOR = Color.BLACK;

    /**
     * Border color applied when editing ends; setDrawOption resets it to the default on every
     * call.
     */
    private int drawBorderColor = DEFAULT_DRAW_BORDER_COLOR;

    private TextInput textInput;

    /**
     * Top-left offset of the text box inside this view, set by the first tap and by dragging, read
     * by onLayout and by the inside-box tap test, and reset to 0 when an empty box is discarded.
     */
    private int locationX = 0;

    private int locationY = 0;

    private LayerContainer layerContainer;

    private InputMethodManager imm;

    private ViewDragHelper dragHelper;

    private GestureDetector tapDetector;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public boolean isPolluted() {

        // Counts text even while the box is hidden, so the layer reports content as soon as one
        // character is typed.
        return textInput.getText().length() > 0;
    }

    public TextLayerView(@NonNull Context context, LayerContainer layerContainer) {

        super(context);

        init(context, layerContainer);
    }

    private void init(Context context, LayerContainer layerContainer) {

        this.layerContainer = layerContainer;

        // May be null; every use below checks before calling it.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.setBackgroundColor(Color.TRANSPARENT);

        textInput = new TextInput(context);

        textInput.setText("");

        // Keeps the fullscreen extract editor from covering the layer, for example in landscape.
        textInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // TextInput overrides setBackgroundColor, so this tints its border drawable instead of
        // replacing the background.
        textInput.setBackgroundColor(Color.parseColor("#AAFFFFFF"));

        textInput.setTextColor(DEFAULT_TEXT_COLOR);

        textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE);

        textInput.setMinEms(2);

        textInput.setMinLines(1);

        textInput.setPadding(TEXT_PADDING, TEXT_PADDING, TEXT_PADDING, TEXT_PADDING);

        textInput.setSingleLine(false);

        // GONE keeps onMeasure from measuring the box until the first tap places it.
        textInput.setVisibility(View.GONE);

        // After every layout pass the caret is scrolled into view again, through
        // TextInput.bringPointIntoView, which leaves it alone when the caret lies below the
        // capture height.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                textInput.bringPointIntoView(textInput.getSelectionStart());
            }
        };

        textInput.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Before each edit, lets the box grow up to the space between its left edge and
                // this view's right edge. Example: view 1080 wide, box at left 600 and 300 wide
                // gives 480, so the cap is 480 minus RIGHT_GAP. If the box is already wider than
                // that space, the cap stays at its current width so it doesn't shrink.
                int maxWidth = getWidth() - textInput.getLeft();
                int contentWidth = textInput.getWidth();

                if (maxWidth > contentWidth) {
                    textInput.setMaxWidth(maxWidth - RIGHT_GAP);
                } else {
                    textInput.setMaxWidth(contentWidth);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addView(textInput, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {

                // On detach the keyboard is hidden and the layout listener removed, then this
                // listener removes itself so the cleanup runs once.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }

                textInput.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

                removeOnAttachStateChangeListener(this);
            }
        });

        // Any child can be captured and no clamping is done, so the box can be dragged partly
        // outside the view.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {

                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {

                return left;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);

                // The new position is stored before requestLayout because onLayout places the box
                // at locationX/locationY; without this the next layout would move it back.
                locationX = left;

                locationY = top;

                requestLayout();

                if (imm != null) {
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
            }
        });

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                // Returning true from onDown makes the detector get the rest of the gesture, which
                // single-tap confirmation needs.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                TextInput inputText = TextLayerView.this.textInput;

                int x = (int) e.getX();
                int y = (int) e.getY();

                // First tap: the box opens at the tap point with its maximum width set to the
                // distance to the right edge minus RIGHT_GAP. Example: width 1080 and tap x 900
                // gives 180 minus RIGHT_GAP; a tap at the very edge leaves 0 with no gap taken
                // off.
                if (inputText.getVisibility() != View.VISIBLE) {

                    locationX = x;

                    locationY = y;

                    inputText.setVisibility(VISIBLE);

                    inputText.requestFocus();

                    inputText.setFocusable(true);

                    int maxWidth = TextLayerView.this.getWidth() - x;

                    if (maxWidth > 0) {
                        maxWidth -= RIGHT_GAP;
                    }

                    inputText.setMaxWidth(maxWidth);

                    if (imm != null) {
                        imm.showSoftInput(inputText, 0);
                    }

                    inputText.bringPointIntoView(inputText.getSelectionStart());

                } else {
                    // Strict comparisons against the stored location, so a tap exactly on the
                    // box's edge counts as outside.
                    boolean inTextBox = x > locationX && x < locationX + inputText.getWidth() && y > locationY && y < locationY + inputText.getHeight();

                    // a tap outside the text box finishes editing
                    if (!inTextBox) {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                        }

                        // Same commit-or-discard rule as onSketchComplete.
                        if (inputText.getText().length() > 0) {
                            inputText.clearFocus();
                            inputText.setBorderColor(drawBorderColor);
                            TextLayerView.this.layerContainer.cacheLayerView(TextLayerView.this);
                        } else {
                            inputText.setVisibility(View.GONE);
                            locationX = 0;
                            locationY = 0;
                        }

                    }
                }


                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The box is measured with this view's own specs, but its size isn't added to
        // maxWidth/maxHeight, so this view's size comes only from the suggested minimum, the
        // foreground drawable and the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        View child = textInput;

        if (child.getVisibility() != GONE) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        final Drawable drawable = getForeground();
        if (drawable != null) {
            maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Overrides where super placed the child: the box goes to its stored location, sized from
        // the last measure pass.
        int l = left + locationX;
        int t = top + locationY;
        int r = l + textInput.getMeasuredWidth();
        int b = t + textInput.getMeasuredHeight();

        textInput.layout(l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        final int inputLeft = textInput.getLeft();
        final int inputTop = textInput.getTop();

        // Uses the box's actual bounds; a touch inside it asks the parent not to intercept, so the
        // drag isn't taken away.
        boolean touchInput = (x > inputLeft && x < inputLeft + textInput.getWidth() && y > inputTop && y < inputTop + textInput.getHeight());

        if (touchInput) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Every event goes to the drag helper here, which moves the box even though the method
        // returns super's result.
        dragHelper.processTouchEvent(ev);

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Taps are handled only by the detector, whose onDown returns true, so this view keeps
        // getting the stream.
        return tapDetector.onTouchEvent(event);
    }

    @Override
    public void setCaptureSize(int width, int height) {

        // Only the height is used; the width is ignored.
        if (textInput != null) {
            textInput.setCaptureHeight(height);
        }
    }

    @Override
    public void setDrawOption(ReadableMap option) {

        // Each missing key falls back to its default, so options don't carry over between calls.
        // Sizes are taken in dp and converted to pixels; colors go through Color.parseColor, which
        // throws on a string it can't parse.
        int textSize = DEFAULT_TEXT_SIZE;

        if (option.hasKey("textSize")) {
            textSize = (int) PixelUtil.toPixelFromDIP(option.getInt("textSize"));
        }

        int textColor = DEFAULT_TEXT_COLOR;

        if (option.hasKey("textColor")) {
            textColor = Color.parseColor(option.getString("textColor"));
        }

        int borderWidth = DEFAULT_BORDER_WIDTH;

        if (option.hasKey("borderWidth")) {
            borderWidth = (int) PixelUtil.toPixelFromDIP(option.getInt("borderWidth"));
        }

        int borderColor = DEFAULT_BORDER_COLOR;

        if (option.hasKey("borderColor")) {
            borderColor = Color.parseColor(option.getString("borderColor"));
        }

        int borderRadius = DEFAULT_BORDER_RADIUS;

        if (option.hasKey("borderRadius")) {
            borderRadius = (int) PixelUtil.toPixelFromDIP(option.getInt("borderRadius"));
        }

        int backgroundColor = DEFAULT_BACKGROUND_COLOR;

        if (option.hasKey("backgroundColor")) {
            backgroundColor = Color.parseColor(option.getString("backgroundColor"));
        }

        // Only stored here; the box shows borderColor while editing and switches to
        // drawBorderColor once it is committed.
        drawBorderColor = DEFAULT_DRAW_BORDER_COLOR;

        if (option.hasKey("drawBorderColor")) {
            drawBorderColor = Color.parseColor(option.getString("drawBorderColor"));
        }

        textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textInput.setTextColor(textColor);

        textInput.setBorderColor(borderColor);

        textInput.setBorderWidth(borderWidth);

        textInput.setBorderRadius(borderRadius);

        textInput.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onSketchComplete() {

        if (imm != null) {
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }

        // Non-empty text loses focus, gets the draw border and is cached by the container; an
        // empty box is hidden and its location reset so the next tap places it again.
        if (textInput.getText().length() > 0) {
            textInput.clearFocus();
            textInput.setBorderColor(drawBorderColor);
            this.layerContainer.cacheLayerView(this);
        } else {
            textInput.setVisibility(View.GONE);
            locationX = 0;
            locationY = 0;
        }
    }

    /**
     * EditText whose background is a ReactViewBackgroundDrawable, with long-click and the
     * selection toolbar turned off, and whose scroll and visibility reports are limited by
     * captureHeight.
     */
    private class TextInput extends EditText {

        private int captureHeight = 0;

        private ReactViewBackgroundDrawable backgroundDrawable;

        public TextInput(Context context) {

            super(context);

            setIncludeFontPadding(false);

            backgroundDrawable = new ReactViewBackgroundDrawable();

            setBackground(backgroundDrawable);

            setLongClickable(false);

            setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false stops the selection action mode from starting, so no
                    // copy/paste toolbar appears.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        public void setBorderColor(int borderColor) {

            // Splits ARGB into the rgb and alpha values the drawable takes; the unsigned shift
            // keeps alpha at 0–255. Example: 0x80FF0000 gives rgb 0xFF0000 and alpha 128.
            float rgb = borderColor & 0x00FFFFFF;
            float alpha = borderColor >>> 24;
            backgroundDrawable.setBorderColor(Spacing.ALL, rgb, alpha);
        }

        public void setBorderWidth(float borderWidth) {

            backgroundDrawable.setBorderWidth(Spacing.ALL, borderWidth);
        }

        public void setBorderRadius(float borderRadius) {

            backgroundDrawable.setRadius(borderRadius);
        }

        @Override
        public void setBackgroundColor(int color) {

            backgroundDrawable.setColor(color);
        }

        public void setCaptureHeight(int captureHeight) {

            // requestLayout runs only when the height actually changes.
            if (this.captureHeight != captureHeight) {
                this.captureHeight = captureHeight;
                requestLayout();
            }
        }

        @Override
        public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {

            boolean ret = super.getGlobalVisibleRect(r, globalOffset);

            // Gap between the capture height and the bottom of the caret line, in the parent's
            // coordinates. The reported rectangle is extended by that gap, capped at GAP_WITH_IM,
            // and left alone when the gap is negative. Example: captureHeight 1000, top 200, line
            // bottom 500 gives a gap of 300.
            final int gap = (captureHeight - this.getTop() - getLineBottomOffset(getSelectionStart()));

            if (gap > GAP_WITH_IM) {
                r.bottom += GAP_WITH_IM;
            } else if (gap >= 0) {
                r.bottom += gap;
            }

            return ret;
        }

        @Override
        public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {

            // Same gap as getGlobalVisibleRect. When the caret line sits below the capture height,
            // the request becomes the span from 0 to captureHeight minus top; for example
            // captureHeight 1000 and top 200 give 0 to 800.
            final int gap = (captureHeight - this.getTop() - getLineBottomOffset(getSelectionStart()));

            if (gap > GAP_WITH_IM) {
                rectangle.bottom += GAP_WITH_IM;
            } else if (gap >= 0) {
                rectangle.bottom += gap;
            } else {
                rectangle.top = 0;
                rectangle.bottom = captureHeight - this.getTop();
            }

            return super.requestRectangleOnScreen(rectangle, immediate);
        }

        @Override
        public boolean bringPointIntoView(int offset) {

            // Scrolls only when the caret line's top is above the capture height; otherwise it
            // reports success without moving.
            final int gap = captureHeight - this.getTop() - getLineTopForOffset(offset);

            if (gap > 0) {
                return super.bringPointIntoView(offset);
            }

            return true;
        }

        /**
         * Returns 0 for the first line and when there is no layout yet. The last line uses the
         * view height minus top padding rather than the layout's line top. Single-line text counts
         * as the first line.
         */
        private int getLineTopForOffset(int offset) {
            int y = 0;
            final Layout layout = this.getLayout();

            if (layout != null) {
                int line = layout.getLineForOffset(offset);
                if (line == 0) {
                    y = 0;
                } else if (line == layout.getLineCount() - 1) {
                    y = this.getHeight() - this.getPaddingTop();
                } else {
                    y = layout.getLineTop(line);
                }
            }

            return y;
        }

        /**
         * With no layout, or on the last line, returns the full view height; other lines use the
         * layout's line bottom.
         */
        private int getLineBottomOffset(int offset) {

            final Layout layout = this.getLayout();

            final int y;

            if (layout == null) {
                y = getHeight();
            } else {
                final int line = layout.getLineForOffset(offset);
                if (line == layout.getLineCount() - 1) {
                    y = getHeight();
                } else {
                    y = layout.getLineBottom(line);
                }
            }

            return y;
        }
    }
}
