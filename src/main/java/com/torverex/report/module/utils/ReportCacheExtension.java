/*
 * Caches the holders of the two cell types accepted by support() per adapter position, instead of
 * in RecyclerView's shared recycled pool. They are handed back through a ViewCacheExtension only
 * when requested for the same position and type. The cache is filled only through onViewRecycled.
 * Adapter change notifications reach this object as a data observer and mark cached holders for
 * rebinding by calling private ViewHolder methods found by reflection. release tears down the
 * cached views and empties the cache.
 */
package com.torverex.report.module.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torverex.base.IFLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * cacheExtension for smart holder
 * 1. prepare smart holder and update
 * 2. hand off holder
 */
public class ReportCacheExtension extends RecyclerView.AdapterDataObserver {

    // 特殊Cell缓存cache的size
    private static final int FIRST_CACHE_SIZE = 20;
    // 特殊Cell缓存recycler的size
    private static final int SECOND_CACHE_SIZE = 100;

    /**
     * Filled once by the static block below; if the lookup fails they stay null or 0, and
     * markNeedUpdate's invoke then throws and is caught there.
     */
    private static Method ADD_FLAGS;
    private static Method ADD_CHANGE_PAYLOAD;
    private static int FLAG_UPDATE;

    static {
        try {
            ADD_FLAGS = RecyclerView.ViewHolder.class.getDeclaredMethod("addFlags",
                    int.class);
            ADD_FLAGS.setAccessible(true);
            ADD_CHANGE_PAYLOAD = RecyclerView.ViewHolder.class.getDeclaredMethod("addChangePayload",
                    Object.class);
            ADD_CHANGE_PAYLOAD.setAccessible(true);

            Field flagUpdate = RecyclerView.ViewHolder.class.getDeclaredField("FLAG_UPDATE");
            flagUpdate.setAccessible(true);
            FLAG_UPDATE = flagUpdate.getInt(null);
        } catch (Exception e) {
            IFLogger.e("error in init ReportCacheExtension");
        }
    }

    // web holder cache列表. key为position
    private SparseArray<RecyclerView.ViewHolder> viewPool = new SparseArray<>();

    public void attachToRecyclerView(RecyclerView recyclerView) {

        // Adds a per-RecyclerView cache of detached views on top of this extension and the
        // recycled pool.
        recyclerView.setItemViewCacheSize(FIRST_CACHE_SIZE);

        RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
        // Limit 0 keeps supported types out of the shared pool, so they can only come back through
        // this extension; every other type may pool up to SECOND_CACHE_SIZE holders.
        for (int i = 0; i < CellAdapterHelper.MAX_CELL_TYPE; i++) {
            if (support(i)) {
                viewPool.setMaxRecycledViews(i, 0);
            } else {
                viewPool.setMaxRecycledViews(i, SECOND_CACHE_SIZE);
            }
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setViewCacheExtension(cellHolderCacheExtension);
        // getAdapter() must already return the adapter, so call this after setAdapter.
        recyclerView.getAdapter().registerAdapterDataObserver(this);
    }

    private RecyclerView.ViewCacheExtension cellHolderCacheExtension = new RecyclerView.ViewCacheExtension() {
        @Override
        public View getViewForPositionAndType(RecyclerView.Recycler recycle, int position, int type) {
            if (support(type)) {
                RecyclerView.ViewHolder holder = viewPool.get(position);
                // The type check covers a position that now holds a different kind of cell;
                // returning null lets RecyclerView create or fetch a holder normally.
                if (holder == null || holder.getItemViewType() != type) {
                    return null;
                } else {
                    return holder.itemView;
                }
            }
            return null;
        }
    };

    /**
     * 回收ViewHolder到缓存池, 并不是所有的ViewHolder都要被缓存, 需要根据具体情况指定
     */
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        if (support(viewHolder.getItemViewType())) {
            // Keyed by layout position at recycle time, so a later holder recycled at the same
            // position replaces the earlier one.
            viewPool.put(viewHolder.getLayoutPosition(), viewHolder);
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        super.onItemRangeChanged(positionStart, itemCount, payload);
        int end = positionStart + itemCount;
        // Only positions in [positionStart, positionStart + itemCount) that have a cached holder
        // are marked, each with the same payload.
        for (int i = positionStart; i < end; i++) {
            RecyclerView.ViewHolder holder = viewPool.get(i);
            if (holder != null) {
                markNeedUpdate(holder, payload);
            }
        }
    }

    /**
     * After a full change, an insertion, a removal or a move a cached holder may stand at another
     * item, so each one is rebound when the extension hands it back.
     */
    @Override
    public void onChanged() {
        for (int i = 0; i < viewPool.size(); i++) {
            markNeedUpdate(viewPool.valueAt(i), null);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    /**
     * 通过reflect设置holder的内容更新
     */
    private void markNeedUpdate(RecyclerView.ViewHolder viewHolder, Object payload) {
        try {
            // Setting the update flag makes RecyclerView rebind the holder when the extension
            // hands it back, instead of showing stale content.
            ADD_FLAGS.invoke(viewHolder, FLAG_UPDATE);
            ADD_CHANGE_PAYLOAD.invoke(viewHolder, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否使用缓存池的设置
     */
    private boolean support(int type) {
        // These two types are the ones attachToRecyclerView excludes from the shared pool.
        return type == CellAdapterHelper.CELL_CHART_WIDGET || type == CellAdapterHelper.CELL_SHOW_HTML;
    }

    public void release() {
        int size = viewPool.size();
        for (int i = 0; i < size; i++) {
            RecyclerView.ViewHolder viewHolder = viewPool.valueAt(i);
            // A supported holder's itemView is cast to WebView, so both supported types must use a
            // WebView as their item view or this throws ClassCastException.
            if (support(viewHolder.getItemViewType())) {
                WebView webView = (WebView) viewHolder.itemView;
                // It is detached from any parent before destroy, so no layout still holds a
                // destroyed view.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        }
        // Clearing drops every cached holder, so later lookups return null and RecyclerView builds
        // new ones.
        viewPool.clear();
    }
}
