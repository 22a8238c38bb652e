/*
 * Base for a text field that swaps between a read-only TextView and an editable BaseEditText. A
 * tap switches to the editor and focuses it, and losing focus copies the stored value into the
 * TextView and shows it again. Focus changes drive the soft keyboard, the toolbar above it and the
 * subclass hooks for focus, blur and end of editing. Edits are debounced through a text watcher
 * and a 200 ms timer. The timer then reports the latest value through fireValueChange, along with
 * whether any keyboard input arrived since the last report. Programmatic setText and the focus
 * handler mute the watcher, so they start no report.
 */
package com.torverex.text;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.base.ime.IMEManager;
import com.torverex.base.utils.DeviceUtils;

public abstract class AbstractTextComponent extends LinearLayout {

    protected static final String CLICK_TYPE = "clickType";
    /**
     * Item types that the toolbar buttons pass to fireClickToolbar.
     */
    private static final String CLICK_DONE = "done";
    private static final String CLICK_QRCODE = "qrCode";

    /**
     * Debounce window in milliseconds, used as both the total time and the tick interval, so
     * onFinish runs once, 200 ms after the last start.
     */
    private static final int CHANGE_DELAY = 200;
    private TextView showText;
    private ImageView imageView;
    private BaseEditText editText;
    /**
     * First child of the inflated layout. It takes focus in clearTextCommonFocus, and it is what
     * setViewInvisible hides.
     */
    private View parent;
    private CountDownTimer countTimer;
    /**
     * Compared against the TextUIManager constants. Only the four type setters change it, and each
     * change reruns checkInputType.
     */
    private int type;   // 输入内容类型 1 多行  2 数字  3 密码 0 普通
    /**
     * Last known text. It is set by setText, and by the watcher while the editor has focus. It is
     * shown in showText on blur and returned by getText, and it is null until one of these sets
     * it.
     */
    private String value;
    /**
     * Read by checkInputType for numeric fields only. A change through setAllowNegative or
     * setAllowDecimal takes effect when checkInputType next runs.
     */
    private boolean negative = true;
    private boolean decimal = true;
    /**
     * Set by the input connection callback when the keyboard commits text or sends a key, and
     * cleared after each debounced report, so a report can tell keyboard edits from other text
     * changes.
     */
    private boolean isInput = false;
    private AbortableTextChangeListener textChangeListener = new AbortableTextChangeListener();

    public AbstractTextComponent(Context context) {
        this(context, null);
    }

    public AbstractTextComponent(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractTextComponent(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // 初始化输入控件
    private void initViews() {
        // Inflating with this view as root attaches the layout as a child, so getChildAt(0) is the
        // layout's top view.
        LayoutInflater.from(getContext()).inflate(R.layout.fr_text_widget_layout, this);
        parent = getChildAt(0);

        imageView = (ImageView) findViewById(R.id.fr_text_image_view);
        showText = (TextView) findViewById(R.id.fr_text_show);
        // A tap anywhere on the component enters edit mode; switchToEditMode ignores it when the
        // editor is disabled or already visible.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToEditMode();
            }
        });

        editText = (BaseEditText) findViewById(R.id.fr_text_edit);
        editText.setFocusableInTouchMode(true);
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.setOnEditorActionListener(editorActionListener);
        editText.setOnTextInputListener(keyboardInput);

        // Applies the initial type and the default true negative and decimal flags before any
        // setter runs.
        checkInputType();

        countTimer = new CountDownTimer(CHANGE_DELAY, CHANGE_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs 200 ms after the last text change. For example, changes at 0 ms and 150 ms
                // cancel and restart the timer, so one report goes out at 350 ms, carrying the
                // second change's value.
                fireValueChange(isInput);
                // Reset after reporting, so a later change made without keyboard input is reported
                // with false.
                isInput = false;
            }
        };

        editText.addTextChangedListener(textChangeListener);
    }

    protected abstract void onFocusText();

    protected abstract void onBlurText();

    protected abstract void fireValueChange(boolean input);

    protected abstract void onEndEditingText();

    protected abstract void fireClickToolbar(String type);

    /**
     * Runs after the focus listener's own work. On blur it copies value into showText and shows
     * it, so an override that skips super keeps the editor on screen.
     */
    protected void actionOnFocus(View v, boolean hasFocus) {
        if (!hasFocus) {
            showText.setText(value);
            switchToShowMode();
        }
    }

    /**
     * Uses GONE, so the hidden layout takes no space.
     */
    protected void setViewInvisible(boolean invisible) {
        parent.setVisibility(invisible ? GONE : VISIBLE);
    }

    // 根据输入内容类型设置对齐方式、单行/多行及键盘类型
    private void checkInputType() {
        // Only the text area type is multi-line; it aligns to the top start corner, while all
        // other types centre vertically.
        boolean singleLine = type != TextUIManager.TEXT_AREA_TYPE;
        int gravity = singleLine ? Gravity.CENTER_VERTICAL : Gravity.TOP | Gravity.START;
        editText.setGravity(gravity);
        editText.setSingleLine(singleLine);
        showText.setSingleLine(singleLine);
        // Only showText gets a transformation here; the editor is masked through the password
        // variation of the input type below.
        if (type == TextUIManager.TEXT_PASSWORD_TYPE) {
            // 密文
            showText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Every type gets the Done action, which editorActionListener turns into a focus clear,
        // including the multi-line type.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Default for plain text. The number type replaces it entirely, while password and area
        // add flags to it; a numeric field with both flags set gets TYPE_CLASS_NUMBER |
        // FLAG_DECIMAL | FLAG_SIGNED.
        int inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if (type == TextUIManager.TEXT_NUMBER_TYPE) {
            inputType = EditorInfo.TYPE_CLASS_NUMBER;
            if (decimal) {
                inputType |= EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (negative) {
                inputType |= EditorInfo.TYPE_NUMBER_FLAG_SIGNED;
            }
        } else if (type == TextUIManager.TEXT_PASSWORD_TYPE) {
            inputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
        } else if (type == TextUIManager.TEXT_AREA_TYPE) {
            inputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(inputType);
    }

    /**
     * The watcher is muted for this whole handler and unmuted before actionOnFocus. Gaining focus
     * registers the keyboard listener, shows the keyboard, binds the toolbar for the current type
     * and calls onFocusText. Losing focus undoes these in reverse and calls onBlurText before
     * onEndEditingText.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // 防止 edittext 触发  afterTextChange 事件
            textChangeListener.setAbort(true);
            if (hasFocus) {
                IMEManager.addOnKeyboardStateChangeListener(onKeyboardStateChangeListener);
                //显示键盘
                IMEManager.show(editText);
                // 设置键盘上工具栏的按钮事件
                TextUIManager.setToolBarListener(toolBarListener, type);
                // In portrait the toolbar shows at once; otherwise it waits for onKeyboardShowing.
                if (DeviceUtils.isPortrait(getContext())) {
                    TextUIManager.showToolBar(v);
                }
                onFocusText();
            } else {
                TextUIManager.setToolBarListener(null, type);
                TextUIManager.disToolBar();
                IMEManager.hide(editText);
                IMEManager.removeOnKeyboardStateChangeListener(onKeyboardStateChangeListener);

                onBlurText();
                onEndEditingText();
            }
            textChangeListener.setAbort(false);
            //暴露给子类的方法
            actionOnFocus(v, hasFocus);
        }
    };

    /**
     * Registered only while the editor has focus. When the keyboard hides, focus is cleared, which
     * runs the blur path of the focus listener.
     */
    private IMEManager.OnKeyboardStateChangeListener onKeyboardStateChangeListener = new IMEManager.OnKeyboardStateChangeListener() {
        /**
         * 键盘展示时回调
         */
        @Override
        public void onKeyboardShowing(int x, int y, int width, int height) {
            TextUIManager.showToolBar(editText);
            // Posted, so the scroll runs after this callback and only if the editor still has
            // focus then. A selection end of -1, meaning no selection, is skipped.
            post(new Runnable() {
                 @Override
                 public void run() {
                     //滚动文本至当前光标出的View范围内
                     if (editText.isFocused()) {
                         int selectionEnd = editText.getSelectionEnd();
                         if (selectionEnd >= 0) {
                             editText.bringPointIntoView(selectionEnd);
                         }
                     }
                 }
             }
            );
        }

        /**
         * 当键盘隐藏时回调
         */
        @Override
        public void onKeyboardHidden() {
            clearTextCommonFocus();
            TextUIManager.disToolBar();
        }
    };

    /**
     * 软键盘回车事件
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false lets TextView run its own handling of the action as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearTextCommonFocus();
            }
            return false;
        }
    };

    /**
     * Handed to BaseEditText in initViews; its input connection calls onInput before each
     * committed text or key event.
     */
    KeyboardInputCallBack keyboardInput = new KeyboardInputCallBack() {
        @Override
        public void onInput() {
            isInput = true;
        }
    };

    /**
     * 键盘上方工具栏按钮点击事件
     */
    private ToolBarListener toolBarListener = new ToolBarListener() {
        // The QR item fires its event before the keyboard hides and focus clears. The Done item
        // clears focus first, so the blur and end-editing events raised by the focus listener
        // precede the done event.
        @Override
        public void clickQRCode() {
            fireClickToolbar(CLICK_QRCODE);

            IMEManager.hide(editText);
            clearTextCommonFocus();
        }

        @Override
        public void clickComplete() {
            clearTextCommonFocus();
            fireClickToolbar(CLICK_DONE);

        }
    };


    /**
     * 切换到编辑状态
     */
    private void switchToEditMode() {
        // Only when the editor is enabled and not already shown; the cursor moves to the end of
        // the current text.
        if (editText.isEnabled() && editText.getVisibility() != View.VISIBLE) {
            showText.setVisibility(View.INVISIBLE);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 切换到默认状态
     */
    private void switchToShowMode() {
        showText.setVisibility(VISIBLE);
        editText.setVisibility(INVISIBLE);
    }

    /**
     * 清楚输入框当前的Focus
     */
    public void clearTextCommonFocus() {
        // parent个view去接收焦点，此时EditText自然失去焦点
        parent.requestFocus();
        // 清除editText的焦点
        editText.clearFocus();
    }

    /**
     * 获取输入框的画笔对象
     */
    public Paint getPaint() {
        return editText == null ? null : editText.getPaint();
    }

    public Paint getShowTextPaint() {
        return showText == null ? null : showText.getPaint();
    }

    /**
     * 以dp为单位，设置字体大小
     *
     * @param size
     */
    public void setTextSize(float size) {
        // Both views use dp, so the size scales with display density but not with the user's font
        // scale.
        showText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 设置文字颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        showText.setTextColor(color);
        editText.setTextColor(color);
    }

    /**
     * 设置文字，无动画效果
     *
     * @param text
     */
    public void setText(String text) {
        // Ignored while the editor has focus, so a value pushed in during typing does not
        // overwrite the user's text, and also when equal to value; TextUtils.equals treats two
        // nulls as equal. The muted watcher starts no report for this change, and showText is not
        // touched here.
        if (!editText.isFocused() && !TextUtils.equals(text, value)) {
            value = text;
            textChangeListener.setAbort(true);
            editText.setText(text);
            textChangeListener.setAbort(false);

        }
    }

    /**
     * 设置文字，无动画效果
     *
     * @param text
     */
    public void setShowText(String text) {
        showText.setText(text);
    }

    /**
     * 设置占位文字
     *
     * @param placeHolder
     */
    public void setPlaceHolder(String placeHolder) {
        editText.setHint(placeHolder);
        showText.setHint(placeHolder);
    }

    /**
     * 设置是否禁用
     *
     * @param disable
     */
    public void setDisabled(boolean disable) {
        // Disabling also drops focusability, and switchToEditMode refuses a disabled editor, so
        // taps no longer open it.
        showText.setEnabled(!disable);
        editText.setEnabled(!disable);
        editText.setFocusable(!disable);
        editText.setFocusableInTouchMode(!disable);
    }


    /**
     * 是否多行
     *
     * @param multiLine
     */
    public void setMultiLine(boolean multiLine) {
        // Only true changes the type; false is ignored. The four type setters each replace one
        // shared type, so the last one called with true wins.
        if (multiLine) {
            if (type != TextUIManager.TEXT_AREA_TYPE) {
                type = TextUIManager.TEXT_AREA_TYPE;
                checkInputType();
            }
        }
    }


    /**
     * 是否密文
     *
     * @param password
     */
    public void setSecureInput(boolean password) {
        if (password) {
            if (type != TextUIManager.TEXT_PASSWORD_TYPE) {
                type = TextUIManager.TEXT_PASSWORD_TYPE;
                checkInputType();
            }
        }
    }


    /**
     * 是否数字全键盘
     *
     * @param numeric
     */
    public void setNumeric(boolean numeric) {
        if (numeric) {
            if (type != TextUIManager.TEXT_NUMBER_TYPE) {
                type = TextUIManager.TEXT_NUMBER_TYPE;
                checkInputType();
            }
        }
    }

    /**
     * 正常文本全键盘
     *
     * @param text
     */
    public void setTextType(boolean text) {
        if (text) {
            if (type != TextUIManager.TEXT_TYPE) {
                type = TextUIManager.TEXT_TYPE;
                checkInputType();
            }
        }
    }

    /**
     * Goes to the static TextUIManager, not to any state held by this view.
     */
    public void setAccessoryType(int type) {
        TextUIManager.updateScanButton(type);


    }

    public void setAllowNegative(boolean negative) {
        this.negative = negative;
    }

    public void setAllowDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    protected void setImageViewVisibility(boolean visibility) {
        if (imageView != null) {
            imageView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setTextGravity(int gravity) {
        showText.setGravity(gravity);
    }

    /**
     * Returns value, which afterTextChanged updates on each focused edit and setText updates on
     * programmatic changes; null until either runs.
     */
    public String getText() {
        return value;
    }

    /**
     * The abort flag silences both callbacks. Otherwise onTextChanged cancels a pending report,
     * and afterTextChanged stores the text and restarts the timer, but only while the editor has
     * focus.
     */
    private class AbortableTextChangeListener implements TextWatcher {
        private boolean abort = false;

        public void setAbort(boolean isAbort) {
            abort = isAbort;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!abort) {
                countTimer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!abort && editText.hasFocus()) {
                value = String.valueOf(s);
                countTimer.start();
            }
        }
    }
}
