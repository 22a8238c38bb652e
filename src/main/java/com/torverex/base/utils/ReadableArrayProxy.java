/*
 * Wraps a ReadableArray, forwarding every interface call to the wrapped target, and adds
 * getArrayProxy and getMapProxy, which wrap nested values in proxies. Instances come from a shared
 * pool through create and go back through recycle, which also clears the target.
 */
package com.torverex.base.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/**
 * List的代理类,用于兼容访问Map与List中的元素
 */

public class ReadableArrayProxy implements ReadableArray {

    /**
     * Holds up to 10 released proxies; release drops any beyond that.
     */
    private static final Pools.SimplePool<ReadableArrayProxy> sPool = new Pools.SimplePool<>(10);

    private ReadableArrayProxy() {
    }

    private ReadableArray target;

    /**
     * Pool is supported, be nice: don't create new ReadableArrayProxy manually
     */
    public static ReadableArrayProxy create(@NonNull ReadableArray target) {
        // acquire returns null when the pool is empty, so a fresh instance is made.
        ReadableArrayProxy proxy = sPool.acquire();
        if (proxy == null) {
            proxy = new ReadableArrayProxy();
        }
        proxy.target = target;
        return proxy;
    }

    /**
     * After this call the target is null, so any further forwarding call throws
     * NullPointerException; the caller must stop using the proxy.
     */
    public void recycle() {
        target = null;
        sPool.release(this);
    }


    @Override
    public int size() {
        return target.size();
    }

    @Override
    public boolean isNull(int index) {
        return target.isNull(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return target.getBoolean(index);
    }

    @Override
    public double getDouble(int index) {
        return target.getDouble(index);
    }

    @Override
    public int getInt(int index) {
        return target.getInt(index);
    }

    @Override
    public String getString(int index) {
        return target.getString(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return target.getArray(index);
    }

    @Nullable
    public ReadableArrayProxy getArrayProxy(int index) {
        // Each call takes another pooled proxy, which the caller owns and should recycle.
        ReadableArray ra = getArray(index);
        return ra == null ? null : create(ra);
    }

    @Override
    public ReadableMap getMap(int index) {
        return target.getMap(index);
    }

    @Nullable
    public ReadableMapProxy getMapProxy(int index) {
        ReadableMap rm = getMap(index);
        return rm == null ? null : ReadableMapProxy.create(rm);
    }

    @Override
    public Dynamic getDynamic(int index) {
        return target.getDynamic(index);
    }

    @Override
    public ReadableType getType(int index) {
        return target.getType(index);
    }
}
