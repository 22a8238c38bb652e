/*
 * Arranges its children in rows, sizing them in onMeasure and placing them in onLayout. onMeasure
 * rebuilds the shared rows and rowHeights lists, and onLayout reads them without measuring again,
 * so each layout depends on the measure pass before it. Every setter calls requestLayout so the
 * next pass uses the new value. setAdapter binds the adapter to this layout and then asks it to
 * refresh.
 */
package com.torverex.trigger.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, as its FlowAdapter makes them. With columnsInRow above 0 a row
 * holds at most that many children, each one column wide, or as wide as its content when adaptive;
 * otherwise children wrap when the row is full. Gravity places the rows.
 */
public class FlowLayout extends ViewGroup {
    private int columnsInRow;
    private boolean adaptive;
    private int gravity = Gravity.START | Gravity.TOP;
    /**
     * rows and rowHeights share an index: entry i of rowHeights is the tallest child in
     * rows.get(i).
     */
    private final List<List<View>> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(FlowAdapter adapter) {
        adapter.bindFlowLayout(this);
        adapter.notifyDataSetChanged();
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
        requestLayout();
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
        requestLayout();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, available is Integer.MAX_VALUE, so in wrap mode every child fits in
        // one row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean columns = columnsInRow > 0;
        // Integer division drops the remainder: 301 px over 3 columns gives 100 each. With an
        // unspecified width the column width is 0, so children fall back to their own widths.
        int columnWidth = columns && widthMode != MeasureSpec.UNSPECIFIED ? available / columnsInRow : 0;
        rows.clear();
        rowHeights.clear();
        List<View> row = null;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A child gets the exact column width only in column mode when not adaptive; otherwise
            // it may be as wide as its content, up to the available width.
            if (columns && !adaptive && columnWidth > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST), heightMeasureSpec);
            }
            int childWidth = child.getMeasuredWidth();
            // In column mode a row closes after columnsInRow children whatever their widths. In
            // wrap mode a row closes when the next child would overflow: with 250 px available and
            // children of 100 px each, the third child starts a new row because 300 > 250. A child
            // wider than the whole row still goes in, alone on a new row.
            boolean full = row != null && (columns ? row.size() >= columnsInRow : rowWidth + childWidth > available);
            if (row == null || full) {
                if (row != null) {
                    rowHeights.add(rowHeight);
                    height += rowHeight;
                }
                row = new ArrayList<>();
                rows.add(row);
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // This closes the last open row. With no visible children, rows stays empty and the
        // content height is 0.
        if (row != null) {
            rowHeights.add(rowHeight);
            height += rowHeight;
        }
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int contentHeight = 0;
        for (int h : rowHeights) {
            contentHeight += h;
        }
        // space is negative when the rows are taller than the box, so centre and bottom gravity
        // then push the first row above the top padding.
        int space = b - t - getPaddingTop() - getPaddingBottom() - contentHeight;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top = getPaddingTop() + (vertical == Gravity.CENTER_VERTICAL ? space / 2 : vertical == Gravity.BOTTOM ? space : 0);
        // Resolving against the layout direction turns START and END into LEFT and RIGHT, so START
        // aligns rows to the right in a right-to-left layout.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < rows.size(); i++) {
            int rowWidth = 0;
            for (View child : rows.get(i)) {
                rowWidth += child.getMeasuredWidth();
            }
            // Each row is aligned on its own: with 300 px of width and a 200 px row, centre
            // gravity starts it 50 px in from the left padding.
            int left = getPaddingLeft() + (horizontal == Gravity.CENTER_HORIZONTAL ? (width - rowWidth) / 2
                    : horizontal == Gravity.RIGHT ? width - rowWidth : 0);
            for (View child : rows.get(i)) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
            top += rowHeights.get(i);
        }
    }
}
