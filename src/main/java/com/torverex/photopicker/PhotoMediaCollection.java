/*
 * Runs a photo media query on the current activity's LoaderManager and hands the resulting cursor,
 * or a reset, to one Callback. onCreate must come first, because it sets the context, loader
 * manager and callback that load, onResume and onDestroy read. The framework then calls back into
 * onCreateLoader and onLoadFinished. Results are dropped once the weakly held context is collected
 * or onDestroy has cleared the callback.
 */
package com.torverex.photopicker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.torverex.base.IFLogger;

import java.lang.ref.WeakReference;

/**
 * Loads photo media through the current activity's LoaderManager and reports results to a callback.
 */
public class PhotoMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {

  // One loader id for each picker: the Activity's LoaderManager hands an id's cursor to whoever inits it.
  private static int sLastLoaderId;
  /**
   * Pre-increment, so the first instance gets id 1 and each later instance a higher one.
   */
  private final int mLoaderId = ++sLastLoaderId;
  private WeakReference<ReactContext> mContext;
  private LoaderManager mLoaderManager;
  private PhotoMediaCollection.Callback mCallback;

  public void onCreate(@NonNull ReactContext context, @NonNull PhotoMediaCollection.Callback callback) {
    mContext = new WeakReference<>(context);
    Activity activity = context.getCurrentActivity();
    if (activity != null) {
      // Stays null when there is no current activity, which makes load and onDestroy do nothing.
      mLoaderManager = activity.getLoaderManager();
    } else {
      IFLogger.e(FCTPhotoPickerView.TAG,
          "Activity is null,so it can't get LoaderManager!");
    }
    mCallback = callback;
  }

  public void onResume(ReactContext context) {
    // Replaces the reference only when the earlier context has been collected.
    if (mContext.get() == null) {
      mContext = new WeakReference<>(context);
    }
  }

  public void onDestroy() {
    // destroy loader
    if (mLoaderManager != null) {
      mLoaderManager.destroyLoader(mLoaderId);
    }
    // Clearing the callback drops any result that arrives after destruction.
    mCallback = null;
  }

  public void load(@Nullable Bundle data) {
    if (mLoaderManager != null) {
      // initLoader reuses an existing loader with this id and redelivers its data, so repeated
      // calls do not re-run the query with new arguments.
      mLoaderManager.initLoader(mLoaderId, data, this);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Context context = mContext.get();
    // Returning null here means no loader is created once the context is gone.
    return context == null ? null : new PhotoCursorLoader(context);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    Context context = mContext.get();
    if (context != null && mCallback != null) {
      mCallback.onPhotoMediaLoadFinished(context, data);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    Context context = mContext.get();
    if (context != null && mCallback != null) {
      mCallback.onPhotoMediaReset();
    }
  }

  public interface Callback {

    void onPhotoMediaLoadFinished(@NonNull Context context, Cursor data);

    void onPhotoMediaReset();
  }

}
