/*
 * Keeps one shared keyboard toolbar popup for text fields, with a QR-code button and a complete
 * button, in static state. A field registers its listener and input type with setToolBarListener
 * and then calls showToolBar. showToolBar builds the popup for that type, or reuses the one
 * already built for the same type, and shows it at the bottom of the root view. The complete
 * button notifies the listener and then calls disToolBar, which dismisses and drops the popup. The
 * toolbar height and offset are read once and cached.
 */
package com.torverex.text;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torverex.base.utils.DeviceUtils;

public class TextUIManager {

    public final static int TEXT_AREA_TYPE = 1;  //文本区域
    public final static int TEXT_NUMBER_TYPE = 2; //数字
    public final static int TEXT_PASSWORD_TYPE = 3; //密码
    public final static int TEXT_TYPE = 0; //文本
    /**
     * Built by initToolBar and set to null by disToolBar. isShowing and updateScanButton both
     * accept a null popup.
     */
    private static PopupWindow popupWindow;
    private static ToolBarListener toolBarListener;
    /**
     * Type stored by the last setToolBarListener call, or -1 before any call.
     */
    private static int currentFocusText = -1;
    /**
     * Type the current popup was built for. showToolBar compares it with currentFocusText to
     * decide whether to rebuild.
     */
    private static int currentShowType;
    /**
     * -1 means not read yet. The getters fill these on their first call.
     */
    private static int toolbarHeight = -1;
    private static int toolbarOffset = -1;

    private static void initToolBar(Context context, int type) {
        currentShowType = type;
        // The old popup is dismissed before it is replaced, so it is not left on screen with no
        // reference left to close it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View contentView = View.inflate(context, R.layout.fr_text_toolbar, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.fr_text_window_animate);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View qrscan = contentView.findViewById(R.id.fr_text_qrcode);
        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarListener != null) {
                    toolBarListener.clickQRCode();
                }
            }
        });
        View completed = contentView.findViewById(R.id.fr_text_complete_string);
        completed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarListener != null) {
                    toolBarListener.clickComplete();
                }
                disToolBar();
            }
        });
        // Number and password types hide the scan button, and every other type shows it. For
        // example, type 2 maps to TEXT_TYPE, which updateScanButton makes invisible, while type 0
        // maps to TEXT_AREA_TYPE and stays visible.
        int reset = TEXT_AREA_TYPE;
        if (currentShowType == TEXT_NUMBER_TYPE || currentShowType == TEXT_PASSWORD_TYPE) {
            reset = TEXT_TYPE;
        }
        updateScanButton(reset);
    }

    public static void updateScanButton(int type) {
        if (popupWindow != null) {
            View contentView = popupWindow.getContentView();
            if (contentView != null) {
                View qrscan = contentView.findViewById(R.id.fr_text_qrcode);
                if (qrscan != null) {
                    // INVISIBLE keeps the button's space in the layout. Any type other than
                    // TEXT_TYPE makes the button visible.
                    if (type == TEXT_TYPE) {
                        qrscan.setVisibility(View.INVISIBLE);
                    } else {
                        qrscan.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public static void showToolBar(@NonNull View view) {
        View rootView = view.getRootView();
        // Rebuilds when no popup exists or when the focused field's type differs from the popup's
        // type, so the scan button matches the new field.
        if (popupWindow == null || currentShowType != currentFocusText) {
            initToolBar(rootView.getContext(), currentFocusText);
        }
        // Shows the popup only when it is hidden, so repeated calls while it is visible leave it
        // where it is.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    public static boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The dismissed popup is dropped, so it does not keep the Activity's views; showToolBar builds
     * a new one.
     */
    public static void disToolBar() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    public static void setToolBarListener(ToolBarListener toolbarListener, int type) {
        // Call this before showToolBar, because the type stored here decides how the next popup is
        // built.
        TextUIManager.toolBarListener = toolbarListener;
        TextUIManager.currentFocusText = type;
    }

    public static int getToolBarHeight(Context context) {
        // Read from the first context passed in and reused for every later call.
        if (toolbarHeight == -1) {
            toolbarHeight = context.getResources().getDimensionPixelOffset(R.dimen.fr_text_bar_height);
        }
        return toolbarHeight;
    }

    public static int getToolbarOffset(Context context) {
        if (toolbarOffset == -1) {
            toolbarOffset = DeviceUtils.dp2px(context, 5.0F);
        }
        return toolbarOffset;
    }
}
