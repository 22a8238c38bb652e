/*
 * Registers the raw text view manager under the name RCTVirtualText, so elements using that native
 * name get FCTRawReactTextViewViewManager's behaviour.
 */
package com.torverex.base.react.view.text;

import com.facebook.react.common.annotations.VisibleForTesting;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = FCTReactVirtualTextViewViewManager.REACT_CLASS)
public class FCTReactVirtualTextViewViewManager extends FCTRawReactTextViewViewManager {
  @VisibleForTesting public static final String REACT_CLASS = "RCTVirtualText";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

}
