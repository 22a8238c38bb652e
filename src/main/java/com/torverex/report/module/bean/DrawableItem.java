/*
 * Describes a background as plain strings and reuses instances through a static pool. create hands
 * out a pooled item or a new one, the caller fills it through the setters, and recycle clears it
 * and returns it to the pool. No caller may keep or use an item after recycling it, because the
 * next create can hand out the same object with new values.
 */
package com.torverex.report.module.bean;

import android.support.v4.util.Pools;

/**
 * A background as the report describes it (colour, image, pattern or gradient); pooled like ReadableMapProxy.
 */
public class DrawableItem {
    private String type;
    private String value;
    private String layout;
    private String direction;
    private String startColor;
    private String endColor;

    /**
     * SimplePool keeps at most 10 items and drops any further releases. It is not synchronized, so
     * create and recycle belong on one thread. Releasing an item that is already in the pool
     * throws IllegalStateException, so a second recycle of the same item fails.
     */
    private static final Pools.SimplePool<DrawableItem> sPool = new Pools.SimplePool<>(10);

    /**
     * The private constructor leaves create as the only way to get an instance, so every item can
     * be pooled.
     */
    private DrawableItem() {
    }

    public static DrawableItem create() {
        DrawableItem item = sPool.acquire();
        return item != null ? item : new DrawableItem();
    }

    /**
     * Call once per create; the item is cleared and goes back to the pool.
     */
    public void recycle() {
        // All six fields are nulled before the release, so a reused item never carries values from
        // its last use.
        type = value = layout = direction = startColor = endColor = null;
        sPool.release(this);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }
}
