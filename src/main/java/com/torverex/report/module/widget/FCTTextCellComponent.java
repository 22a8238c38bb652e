/*
 * Configures a text-input cell from a TextWidgetModel and reports the cell's focus, blur, value
 * changes and toolbar clicks to React JS. Each report is an "onSendCellMessage" event sent to the
 * view tagged by setTargetTagWithCellPosition, with optional row and column and a nested "data"
 * map of event-specific keys. setViewModel picks the input mode, the icon selector and the error
 * state. It must run before fireValueChange, which writes into the model without a null check. The
 * context must be a ReactContext, because every event send casts it.
 */
package com.torverex.report.module.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.report.module.model.TextWidgetModel;
import com.torverex.text.AbstractTextComponent;
import com.torverex.text.R;

public class FCTTextCellComponent extends AbstractTextComponent {

    private TextWidgetModel model;
    private int cellTargetTag;
    /**
     * -1 in both col and row means no position was set; inputRowColToArgMap then leaves row and
     * column out of the event.
     */
    private int col = -1;
    private int row = -1;
    private int currentSelectorBg = 0; // drawable id of the selector currently shown on the icon
    private ImageView editIconView;

    public FCTTextCellComponent(Context context) {
        super(context);
        editIconView = findViewById(R.id.fr_text_image_view);
    }

    public void setTargetTagWithCellPosition(int tag, int col, int row){
        this.cellTargetTag = tag;
        this.col = col;
        this.row = row;
    }

    @Override
    public void setDisabled(boolean disable) {
        super.setDisabled(disable);
        editIconView.setEnabled(!disable);
    }

    public void setViewModel(TextWidgetModel model) {
        this.model = model;
        // Password wins over number when choosing the icon. For example, a model that is both
        // password and number gets the password selector.
        setDrawableIcon(model.isPassword(), model.isNumber());
        // Modes are exclusive in priority order: multi-line, then secure input, then numeric with
        // its decimal and negative flags, else plain text.
        if (model.isMultiLine()) {
            setMultiLine(model.isMultiLine());
        } else {
            if (model.isPassword()) {
                setSecureInput(model.isPassword());
            } else {
                if (model.isNumber()) {
                    setAllowDecimal(model.isAllowDecimal());
                    setAllowNegative(model.isAllowNegative());
                    setNumeric(model.isNumber());
                } else {
                    setTextType(true);
                }
            }
        }

        setPlaceHolder(model.getWatermark());
        setViewInvisible(!model.isVisible());
        // The overridden setDisabled also enables or disables the icon.
        setDisabled(!model.isEnabled());

        // set show text
        setShowText(model.getCellText());
        setText(model.getText());

        // The icon error state is applied only to enabled cells. A disabled cell keeps whatever
        // image state it had before. An empty state array clears the error state.
        if (model.isEnabled()) {
            if (model.isValid()) {
                editIconView.setImageState(new int[0], true);
            } else {
                editIconView.setImageState(new int[]{R.attr.fr_state_error}, true);
            }
        }
    }

    @Override
    protected void onFocusText() {
        if (model != null && model.isEnabled()) {
            // Focusing clears the error look on the icon, even if the model is still invalid.
            editIconView.setImageState(new int[0], true);
        }

        WritableMap map = Arguments.createMap();
        inputRowColToArgMap(map);
        WritableMap data = Arguments.createMap();
        data.putString("event", "beforeedit");
        data.putBoolean("onTextFocus", true);
        map.putMap("data", data);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(cellTargetTag, "onSendCellMessage", map);
    }

    @Override
    protected void onBlurText() {
        WritableMap map = Arguments.createMap();
        inputRowColToArgMap(map);
        WritableMap data = Arguments.createMap();
        data.putString("event", "stopedit");
        data.putString("finalText", getText());
        data.putBoolean("onTextFocus", false);
        map.putMap("data", data);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(cellTargetTag, "onSendCellMessage", map);
    }

    @Override
    protected void fireValueChange(boolean forceSave) {
        // Any edit marks the model valid and stores the text. A later setViewModel with this model
        // then shows no error state.
        model.setValid(true);
        model.setText(getText());
        WritableMap map = Arguments.createMap();
        inputRowColToArgMap(map);
        WritableMap data = Arguments.createMap();
        data.putString("newText", getText());
        data.putString("event", "afteredit");
        map.putMap("data", data);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(cellTargetTag, "onSendCellMessage", map);
    }

    @Override
    protected void onEndEditingText() {

    }

    @Override
    protected void fireClickToolbar(String value) {
        WritableMap map = Arguments.createMap();
        inputRowColToArgMap(map);
        WritableMap data = Arguments.createMap();
        data.putString("itemType", value);
        map.putMap("data", data);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(cellTargetTag, "onSendCellMessage", map);
    }

    private void inputRowColToArgMap(@NonNull WritableMap map) {
        // Both keys are sent if either value is set. If only one was set, the other goes out as
        // -1.
        if (col != -1 || row != -1) {
            map.putInt("row", row);
            map.putInt("column", col);
        }
    }

    private void setDrawableIcon(boolean isPassword, boolean isNumber) {
        int selectorId = R.drawable.fr_text_selector;

        if (isPassword) {
            selectorId = R.drawable.fr_text_password_selector;
        } else {
            if (isNumber) {
                selectorId = R.drawable.fr_text_number_selector;
            }
        }

        // The image is reloaded only when the selector changes. The initial 0 differs from any
        // resource id, so the first call always loads an image.
        if (currentSelectorBg != selectorId) {
            currentSelectorBg = selectorId;
            editIconView.setImageResource(selectorId);
        }

    }
}
