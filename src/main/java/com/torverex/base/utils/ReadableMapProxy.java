/*
 * Wraps a ReadableMap, forwarding the interface calls to the wrapped target, and adds opt getters
 * that return a default when a key is absent. Nested arrays and maps can be wrapped again through
 * optArrayProxy and optMapProxy. Instances are pooled: create takes one from a shared pool, and
 * recycle clears the target and returns the proxy for reuse.
 */
package com.torverex.base.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

public class ReadableMapProxy implements ReadableMap {

    /**
     * Holds up to 10 released proxies; release drops any beyond that.
     */
    private static final Pools.SimplePool<ReadableMapProxy> sPool = new Pools.SimplePool<>(10);

    private ReadableMapProxy() {
    }

    private ReadableMap target;

    /**
     * Pool is supported, be nice: don't create new ReadableMapProxy manually
     */
    public static ReadableMapProxy create(@NonNull ReadableMap target) {
        ReadableMapProxy proxy = sPool.acquire();
        if (proxy == null) {
            proxy = new ReadableMapProxy();
        }
        proxy.target = target;
        return proxy;
    }

    /**
     * Clearing the target makes later forwarding calls throw NullPointerException, while toString
     * falls back to the default form.
     */
    public void recycle() {
        target = null;
        sPool.release(this);
    }

    @Override
    public boolean hasKey(String name) {
        return target.hasKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return target.isNull(name);
    }

    public boolean optBoolean(String name) {
        return optBoolean(name, false);
    }

    /**
     * Only key presence is checked, so a key holding null or another type still reaches
     * target.getBoolean.
     */
    public boolean optBoolean(String name, boolean def) {
        return hasKey(name) ? target.getBoolean(name) : def;
    }

    public double optDouble(String name) {
        return optDouble(name, 0.0);
    }

    public double optDouble(String name, double def) {
        return hasKey(name) ? target.getDouble(name) : def;
    }

    public int optInt(String name) {
        return optInt(name, 0);
    }

    /**
     * Reads the number as a double and truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
     */
    public int optInt(String name, int def) {
        return hasKey(name) ? (int) target.getDouble(name) : def;
    }

    @Nullable
    public String optString(String name) {
        return optString(name, null);
    }

    @Nullable
    public String optString(String name, String def) {
        // With the one-argument form a missing key yields null.
        return hasKey(name) ? target.getString(name) : def;
    }

    @Nullable
    public ReadableArray optArray(String name) {
        return optArray(name, null);
    }

    @Nullable
    public ReadableArray optArray(String name, ReadableArray def) {
        return hasKey(name) ? target.getArray(name) : def;
    }

    @Nullable
    public ReadableArrayProxy optArrayProxy(String name) {
        ReadableArray ra = optArray(name);
        // A missing key or a null array yields null; otherwise a pooled proxy the caller must
        // recycle.
        return ra == null ? null : ReadableArrayProxy.create(ra);
    }

    @Nullable
    public ReadableMap optMap(String name) {
        return optMap(name, null);
    }

    @Nullable
    public ReadableMap optMap(String name, ReadableMap def) {
        return hasKey(name) ? target.getMap(name) : def;
    }

    @Nullable
    public ReadableMapProxy optMapProxy(String name) {
        ReadableMap rm = optMap(name);
        // Wraps the nested map in another pooled proxy from this class's pool.
        return rm == null ? null : create(rm);
    }

    @Nullable
    public Dynamic optDynamic(String name) {
        return optDynamic(name, null);
    }

    @Nullable
    public Dynamic optDynamic(String name, Dynamic def) {
        // Returns a Dynamic wrapper, letting the caller inspect the value's type before reading
        // it.
        return hasKey(name) ? target.getDynamic(name) : def;
    }

    @Override
    public boolean getBoolean(String name) {
        return target.getBoolean(name);
    }

    @Override
    public double getDouble(String name) {
        return target.getDouble(name);
    }

    @Override
    public int getInt(String name) {
        return target.getInt(name);
    }

    @Override
    public String getString(String name) {
        return target.getString(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return target.getArray(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return target.getMap(name);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return target.getDynamic(name);
    }

    @Override
    public ReadableType getType(String name) {
        return target.getType(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        return target.keySetIterator();
    }

    @Override
    public String toString() {
        // Uses the target's text so logged proxies show the wrapped data.
        return target != null ? target.toString() : super.toString();
    }
}
