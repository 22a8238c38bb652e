/*
 * Creates FCTTextView components through the bridge and drives them with taps, key events, an
 * InputConnection and bridge commands, then checks focus, the text shown and the events sent back.
 * The shown text and hint sit in one view, and the editor is a separate BaseEditText. press sends
 * each key code as a down event followed by an up event. toolbarButton searches every window that
 * Robolectric's window manager shadow has recorded, because the Done button lives in a popup above
 * the keyboard. The keyboard-hidden test reaches IMEManager's private observer by reflection and
 * dispatches the hidden event itself.
 */
package com.torverex.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.torverex.BridgeTest;
import com.torverex.base.ime.IMEManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;

public class TextComponentTest extends BridgeTest {

    /**
     * Keys pressed on a hardware keyboard, through the field's key listener.
     */
    private void press(BaseEditText edit, int... keyCodes) {
        for (int keyCode : keyCodes) {
            // The down and up events are sent as a pair, so each code is a complete keystroke.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void numericInputRefusesLettersAndSignsAndReportsTheText() throws Exception {
        FCTTextComponent view = (FCTTextComponent) bridge.view("FCTTextView", 300, 48,
                new JSONObject("{\"placeholder\":\"Amount\",\"text\":\"12\",\"allowNegative\":false,\"allowDecimal\":true,\"numeric\":true}"));
        TextView shown = view.findViewById(R.id.fr_text_show);
        assertEquals("12", shown.getText().toString());
        assertEquals("Amount", shown.getHint().toString());
        BaseEditText edit = view.findViewById(R.id.fr_text_edit);
        // With numeric and allowDecimal set and allowNegative false, the expected type is a number
        // with the decimal flag and no signed flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, edit.getInputType());

        // The output size is noted here, so the list compared at the end holds only the events
        // caused from this point on.
        int count = bridge.output.size();
        bridge.tap(100, 24);
        assertTrue(edit.hasFocus());
        // Of the period, A and minus, only the period is kept: letters are refused, and minus is
        // refused because allowNegative is false, which turns 12 into 12.
        press(edit, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_MINUS);
        assertEquals("12.", edit.getText().toString());
        InputConnection keyboard = edit.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("5", 1);
        bridge.idle(700);
        // Blurring ends editing. The expected order is focus, change, blur, then end editing with
        // the final text, after which the shown view also reads 12.5.
        bridge.command("blur", new JSONArray());
        assertEquals(List.of(
                "event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onFocusText\",null]",
                "event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onChangeText\",{\"newText\":\"12.5\"}]",
                "event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onBlurText\",null]",
                "event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onEndEditingText\",{\"finalText\":\"12.5\"}]"), since(count));
        assertEquals("12.5", shown.getText().toString());
    }

    @Test
    public void theKeyboardToolbarSendsDoneAndEndsEditing() throws Exception {
        FCTTextComponent view = (FCTTextComponent) bridge.view("FCTTextView", 300, 48, new JSONObject("{\"text\":\"a\"}"));
        bridge.tap(100, 24);
        View done = toolbarButton();
        // After the click, the idle lets the posted work run. The event must carry itemType done,
        // and the popup must be gone, so no window holds the button any more.
        done.performClick();
        bridge.idle(0);
        assertEquals("event RCTEventEmitter.receiveEvent [" + view.getId() + ",\"onClickToolBarItem\",{\"itemType\":\"done\"}]", last());
        assertNull(toolbarButton());
    }

    @Test
    public void hidingTheKeyboardEndsEditingAndReachesEveryListener() throws Exception {
        FCTTextComponent view = (FCTTextComponent) bridge.view("FCTTextView", 300, 48, new JSONObject("{\"text\":\"a\"}"));
        bridge.tap(100, 24);
        BaseEditText edit = view.findViewById(R.id.fr_text_edit);
        assertTrue(edit.hasFocus());
        // The field's listener goes when the field loses focus; the one after it still hears.
        final boolean[] heard = {false};
        IMEManager.OnKeyboardStateChangeListener after = new IMEManager.OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShowing(int x, int y, int width, int height) {
            }

            @Override
            public void onKeyboardHidden() {
                heard[0] = true;
            }
        };
        // This listener is added after the field's own listener. That lets the test show that the
        // field's listener removing itself during dispatch does not stop the next one from being
        // called.
        IMEManager.addOnKeyboardStateChangeListener(after);
        // getObserver is private and static, so it is invoked through reflection with
        // setAccessible and a null receiver; dispatchOnKeyboardHidden is likewise private on the
        // observer's class.
        Method observer = IMEManager.class.getDeclaredMethod("getObserver");
        observer.setAccessible(true);
        Object keyboard = observer.invoke(null);
        Method hidden = keyboard.getClass().getDeclaredMethod("dispatchOnKeyboardHidden");
        hidden.setAccessible(true);
        hidden.invoke(keyboard);
        // The listener is removed before the asserts, so a failing assert does not leave it
        // registered for later tests.
        IMEManager.removeOnKeyboardStateChangeListener(after);
        assertFalse(edit.hasFocus());
        assertTrue(heard[0]);
    }

    /**
     * The toolbar's Done button, in the popup window above the keyboard; null when it is closed.
     */
    private View toolbarButton() {
        WindowManager windowManager = (WindowManager) bridge.activity.getSystemService(Context.WINDOW_SERVICE);
        // The popup has its own window, so searching the activity's view tree alone would not find
        // the button.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            View button = root.findViewById(R.id.fr_text_complete_string);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void disabledTextTakesNoInputAndUpdateTextReplacesIt() throws Exception {
        FCTTextComponent view = (FCTTextComponent) bridge.view("FCTTextView", 300, 48, new JSONObject("{\"text\":\"a\",\"disabled\":true}"));
        bridge.tap(100, 24);
        // With disabled set, the tap must not give the editor focus, yet the updateText command
        // still replaces the shown text.
        assertTrue(!((BaseEditText) view.findViewById(R.id.fr_text_edit)).hasFocus());
        bridge.command("updateText", new JSONArray("[\"b\"]"));
        assertEquals("b", ((TextView) view.findViewById(R.id.fr_text_show)).getText().toString());
    }
}
