/*
 * Each column takes part of the gap on its left and the rest on its right, so every item gives up
 * the same width.
 */
package com.torverex.photopicker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the photos of a grid with spanCount columns, none on its outer edges.
 */
public class PhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public PhotoItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // For example, with spanCount 3 and spacing 9, columns 0, 1 and 2 get left offsets of 0, 3
        // and 6 and right offsets of 6, 3 and 0, so each gives up 6.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
