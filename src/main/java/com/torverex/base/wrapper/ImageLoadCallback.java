/*
 * Generic callback that hands back a loaded result of type T on success, or signals failure with
 * no detail.
 */
package com.torverex.base.wrapper;

public interface ImageLoadCallback<T> {
    void loadSuccess(T result);
    void loadFail();
}
