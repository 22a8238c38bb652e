/*
 * Callbacks for the toolbar's QR-code button and its complete button.
 */
package com.torverex.text;

public interface ToolBarListener {

    public void clickQRCode();

    public void clickComplete();

}
