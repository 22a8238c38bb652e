/*
 * Host shim: Fresco 1.0.1, which React Native 0.44.3 uses, names this interface of older Android
 * releases; the Android 15 host that Robolectric runs no longer has it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
