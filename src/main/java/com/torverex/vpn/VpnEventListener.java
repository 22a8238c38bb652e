/*
 * Interface for named events with an optional map payload; FCTVpnManager implements it by
 * forwarding the events to JavaScript.
 */
package com.torverex.vpn;

import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

public interface VpnEventListener {
    public void sendEvent(String eventName, @Nullable WritableMap params);
}
