package com.torverex.base.utils;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a group of RecyclerViews scrolling together. One scroll listener and one touch listener
 * are shared by all of them.
 */
public class MultiColSyncScrollManager {
    private List<RecyclerView> syncScrollingList = new ArrayList<>();

    // The scrollView currently being scrolled by touch
    private RecyclerView scrollSource = null;

    public MultiColSyncScrollManager(RecyclerView... syncScrollViews) {
        this(Arrays.asList(syncScrollViews));
    }

    /**
     * The list is held as given, not copied. Views added to it after construction never get the
     * listeners.
     */
    public MultiColSyncScrollManager(List<RecyclerView> syncScrollingList) {
        this.syncScrollingList = syncScrollingList;
        init();
    }

    private void init() {
        // Create a generic OnScrollListener which will synchronise the given ScrollView
        final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Blocks parent interception on every scroll, including the scrollBy calls made
                // below.
                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                // Scroll other scrolls to match this one
                if (scrollSource == recyclerView) {
                    for (RecyclerView scroller : syncScrollingList) {
                        if (scroller != recyclerView) {
                            scroller.scrollBy(dx, dy);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resetScrollSource();
                } else {
                    // Any non-idle state claims the source. The last view to leave idle wins.
                    scrollSource = recyclerView;
                }
            }
        };
        RecyclerView.SimpleOnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // While one view is scrolling, touches on the other views are intercepted, so a
                // second source cannot start.
                return scrollSource != rv && scrollSource != null;
            }

        };
        for (RecyclerView recyclerView : syncScrollingList) {
            recyclerView.addOnItemTouchListener(onItemTouchListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    // Whilst scrolling, ScrollViews will mark themselves as being the scroll source
    // This is so when they are scrolled, they can update the other ScrollViews to match.
    // When finished scrolling, another view may be scrolled so they need to be able to reset themselves.
    private void resetScrollSource() {
        scrollSource = null;
    }

}
