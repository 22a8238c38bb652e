/*
 * Shows a table as four RecyclerViews: a fixed top-left corner, a frozen row band across the top,
 * a frozen column band down the left, and the scrolling body. onMeasure and onLayout position them
 * by hand, and MultiColSyncScrollManager keeps them scrolling together. setOptions parses a JSON
 * string into a Grid on a background AsyncTask. updateView then splits the Grid at its frozen row
 * and column counts and gives each pane its own adapter, span lookup and border decoration. Pinch
 * and double-tap zoom set one shared scale, mRealScale, on all four panes, and measuring, layout
 * and tap hit-testing divide or multiply by it. Layout requests are also passed to
 * NativeRootViewHelper so the host schedules a traversal.
 */
package com.torverex.report.module;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.facebook.react.bridge.ReadableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.react.NativeRootView;
import com.torverex.base.react.NativeRootViewHelper;
import com.torverex.base.utils.MultiColSyncScrollManager;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.R;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.Grid;
import com.torverex.report.module.holder.CellHolder;
import com.torverex.report.module.utils.CellModelParser;
import com.torverex.report.module.utils.GridJsonReader;
import com.torverex.report.module.utils.NestedZoomListener;
import com.torverex.report.module.utils.PositionTranslate;

import java.util.List;

public class FCTReportComponent extends ViewGroup implements NestedZoomListener, NativeRootView {

    public static final String TAG = "FCTReportView";

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Current zoom factor applied to every pane through setScaleX/Y; onMeasure, onLayout and
     * isInView use it to convert between on-screen pixels and unscaled content pixels.
     */
    private float mRealScale = 1.f;
    /**
     * Set true on every ACTION_DOWN in dispatchTouchEvent and cleared when
     * requestDisallowZoom(true) is called, so a child can veto pinch zoom for the current gesture
     * only.
     */
    private boolean allowScale;
    /**
     * Double-tap toggles between minScale and maxScale; setGridZoomScale replaces both bounds.
     */
    private float minScale = 1.f;
    private float maxScale = 1.5f;

    /**
     * Unscaled pixel width of the frozen columns, i.e. the corner pane width; for example two
     * frozen columns of 80 and 120 give 200.
     */
    private int frozenShowWidth;
    private int frozenShowHeight;

    /**
     * Kept so updateView can remove the previous decoration before adding a new one; otherwise
     * borders from every reload would stack.
     */
    private CellBorderDecoration decorationFrozenView;
    private CellBorderDecoration decorationFrozenRowView;
    private CellBorderDecoration decorationFrozenColView;
    private CellBorderDecoration decorationGridView;

    /**
     * Each pane has its own layout manager; updateView resets its span lookup and column count on
     * every reload.
     */
    private TableLayoutManager frozenManager = new TableLayoutManager();
    private TableLayoutManager frozenColManager = new TableLayoutManager();
    private TableLayoutManager frozenRowManager = new TableLayoutManager();
    private TableLayoutManager gridManager = new TableLayoutManager();

    private RecyclerView frozenView;
    private RecyclerView frozenRowView;
    private RecyclerView frozenColView;
    private RecyclerView gridView;

    private GestureDetector gestureDetector;

    private InitOptionsTask initOptionsTask;

    /**
     * Last parsed Grid, written on the background thread by InitOptionsTask and edited by
     * UpdateOptionsTask; null until a parse succeeds.
     */
    private Grid gridModel;

    public FCTReportComponent(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            // Finger span when the pinch began; 0 means no pinch is active, and onScale then does
            // nothing.
            private float tmpDownSpan = 0.f;
            private float beginScale = 1.f;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false when zoom is vetoed makes the detector ignore this gesture.
                if (allowScale) {
                    tmpDownSpan = detector.getCurrentSpan();
                    beginScale = mRealScale;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // Nested scrolling is turned off for the length of the pinch and turned back
                    // on in onScaleEnd.
                    frozenView.setNestedScrollingEnabled(false);
                    frozenColView.setNestedScrollingEnabled(false);
                    frozenRowView.setNestedScrollingEnabled(false);
                    gridView.setNestedScrollingEnabled(false);

                    return true;
                }

                return false;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float currentSpan = detector.getCurrentSpan();
                if (tmpDownSpan != 0.f) {
                    // Scale is taken relative to the gesture start, not the previous event:
                    // beginScale 1.0 with the span going from 200 to 300 gives 1.5.
                    float currentScale = beginScale * (currentSpan / tmpDownSpan);
                    if (currentScale < 0.01f) {
                        return true;
                    }
                    scaleReport(currentScale);
                }

                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                tmpDownSpan = 0;
                beginScale = mRealScale;

                frozenView.setNestedScrollingEnabled(true);
                frozenColView.setNestedScrollingEnabled(true);
                frozenRowView.setNestedScrollingEnabled(true);
                gridView.setNestedScrollingEnabled(true);

            }
        });

        // With quick scale off, a double-tap-and-drag does not start a zoom, and double taps reach
        // only doubleClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scaleGestureDetector.setQuickScaleEnabled(false);
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                doubleClick();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap, not part of a double tap, is hit-tested against the
                // cells of all four panes.
                singleClick(e, frozenView, frozenRowView, frozenColView, gridView);
                return true;
            }
        });

        // The panes must exist before any touch arrives, because both detector listeners
        // dereference them.
        addReportView();

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Walks the attached children of each pane in the order given. The first CellHolder that is
     * not a space placeholder and contains the tap gets onCellClicked, and the search stops there.
     */
    private void singleClick(MotionEvent e, RecyclerView... rcViews) {
        for (RecyclerView rc : rcViews) {
            int childCount = rc.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = rc.getChildAt(i);
                RecyclerView.ViewHolder vh = rc.getChildViewHolder(child);
                if (vh instanceof CellHolder
                        && !(vh instanceof SimpleAdapter.SpaceViewHolder)
                        && isInView(child, rc, e)) {
                    ((CellHolder) vh).onCellClicked();
                    return;
                }
            }
        }

    }

    /**
     * Converts the tap from this view's pixels to the pane's unscaled coordinates by dividing by
     * the scale and subtracting the pane's unscaled frozen offset. For example, at scale 2 with
     * frozenShowWidth 100, a tap at x = 300 maps to 150 − 100 = 50 inside gridView.
     */
    private boolean isInView(View child, View parent, MotionEvent e) {
        float offsetLeft = 0.f;
        float offsetTop = 0.f;
        if (parent == frozenRowView) {
            offsetLeft = frozenShowWidth;
        } else if (parent == frozenColView) {
            offsetTop = frozenShowHeight;
        } else if (parent == gridView) {
            offsetLeft = frozenShowWidth;
            offsetTop = frozenShowHeight;
        }
        float eX = (e.getX() / mRealScale) - offsetLeft;
        float eY = (e.getY() / mRealScale) - offsetTop;
        return child.getLeft() <= eX
                && child.getRight() >= eX
                && child.getTop() <= eY
                && child.getBottom() >= eY;
    }

    /**
     * Cancels an unfinished earlier parse so only the newest options reach updateView.
     */
    public void setOptions(@Nullable String options) {
        if (initOptionsTask != null
                && initOptionsTask.getStatus() != AsyncTask.Status.FINISHED) {
            initOptionsTask.cancel(true);
        }

        initOptionsTask = new InitOptionsTask();
        initOptionsTask.execute(options);
    }

    /**
     * Both task types are started with execute, which on current Android runs them one at a time
     * in submission order, so an update queued after setOptions waits for that parse.
     */
    public void updateCell(ReadableMap cell) {
        UpdateOptionsTask task = new UpdateOptionsTask();
        task.execute(cell);
    }

    /**
     * Splits the grid into four rectangles given as (row offset, column offset, row count, column
     * count). For a 10×6 grid with 2 frozen rows and 1 frozen column: corner (0,0,2,1), column
     * band (2,0,8,1), row band (0,1,2,5), body (2,1,8,5).
     */
    private void updateView(Grid grid) {
        if (grid.getBackground() != null) {
            setBackground(grid.getBackground());
        }

        int row = grid.getFrozenRow();
        int col = grid.getFrozenColumn();
        int rowCount = grid.getRowCount();
        int colCount = grid.getColCount();
        PositionTranslate frozenPos = new PositionTranslate(0, 0, row, col);
        PositionTranslate frozenColPos = new PositionTranslate(row, 0, rowCount - row, col);
        PositionTranslate frozenRowPos = new PositionTranslate(0, col, row, colCount - col);
        PositionTranslate gridPos = new PositionTranslate(row, col, rowCount - row, colCount - col);

        // Old decorations are removed first; the four new ones get the same grid with each pane's
        // own offsets.
        if (decorationFrozenView != null) {
            frozenView.removeItemDecoration(decorationFrozenView);
        }

        if (decorationFrozenRowView != null) {
            frozenRowView.removeItemDecoration(decorationFrozenRowView);
        }

        if (decorationFrozenColView != null) {
            frozenColView.removeItemDecoration(decorationFrozenColView);
        }

        if (decorationGridView != null) {
            gridView.removeItemDecoration(decorationGridView);
        }

        decorationFrozenView = new CellBorderDecoration(grid, frozenPos);
        decorationFrozenRowView = new CellBorderDecoration(grid, frozenRowPos);
        decorationFrozenColView = new CellBorderDecoration(grid, frozenColPos);
        decorationGridView = new CellBorderDecoration(grid, gridPos);

        frozenView.addItemDecoration(decorationFrozenView);
        frozenColView.addItemDecoration(decorationFrozenColView);
        frozenRowView.addItemDecoration(decorationFrozenRowView);
        gridView.addItemDecoration(decorationGridView);

        List<Integer> widthList = grid.getWidthList();
        List<Integer> heightList = grid.getHeightList();

        // 刷新spanSize
        frozenManager.setSpanSizeLookup(new FCTSpanSizeLookup(widthList, heightList, frozenPos));
        frozenColManager.setSpanSizeLookup(new FCTSpanSizeLookup(widthList, heightList, frozenColPos));
        frozenRowManager.setSpanSizeLookup(new FCTSpanSizeLookup(widthList, heightList, frozenRowPos));
        gridManager.setSpanSizeLookup(new FCTSpanSizeLookup(widthList, heightList, gridPos));

        // Sums the sizes of the frozen columns and frozen rows; with no frozen columns the range
        // is empty and the width is 0.
        frozenShowWidth = getTotalSize(0, col, widthList);
        frozenShowHeight = getTotalSize(0, row, heightList);

        // The corner and the frozen column band span the frozen columns; the row band and the body
        // span the rest.
        frozenManager.setColCount(col);
        frozenColManager.setColCount(col);
        frozenRowManager.setColCount(colCount - col);
        gridManager.setColCount(colCount - col);

        // Lets the outgoing adapters release their resources before the new adapters replace them.
        releaseWebView(frozenView, frozenColView, frozenRowView, gridView);
        frozenView.swapAdapter(new SimpleAdapter(0, 0, row, col, grid, getId()), false);
        frozenColView.swapAdapter(new SimpleAdapter(row, 0, rowCount-row, col, grid, getId()), false);
        frozenRowView.swapAdapter(new SimpleAdapter(0, col, row, colCount-col, grid, getId()), false);
        gridView.swapAdapter(new SimpleAdapter(row, col, rowCount-row, colCount-col, grid, getId()), false);
    }
    /**
     * Sums entries in [startIndex, endIndex); an empty range returns 0.
     */
    private int getTotalSize(int startIndex, int endIndex, List<Integer> widthOrHeightList) {
        int totalSize = 0;
        for (int i = startIndex; i < endIndex; i++) {
            totalSize += widthOrHeightList.get(i);
        }
        return totalSize;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture re-enables zoom; a child may veto it again through requestDisallowZoom.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            allowScale = true;
        }

        // The scale detector sees every event before the children do, so a pinch works even over
        // children that consume touches.
        scaleGestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The tap detector is fed here so it sees events headed for children, and the super result
        // is returned so it never steals them.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }


    /**
     * The bounds are always replaced; with justHandleScale true the current zoom stays as it is.
     */
    public void setGridZoomScale(float scale, float maxScale, float minScale, boolean justHandleScale) {
        this.maxScale = maxScale;
        this.minScale = minScale;
        if (!justHandleScale) {
            scaleReport(scale);
        }
    }

    private void addReportView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.fr_report_view_layout, this);
        initFrozenView();
        initFrozenColView();
        initFrozenRowView();
        initGridView();
        initScrollListeners();
    }

    /**
     * Does nothing when both bounds are equal. At minScale it goes to maxScale, at maxScale to
     * minScale, and any other scale, such as 1.2 after a pinch, goes to maxScale. Exact equality
     * works because scaleReport stores the bound values unchanged.
     */
    private void doubleClick() {
        if (Math.abs(this.minScale - this.maxScale) < 1e-8f) {
            return;
        }

        if (minScale == mRealScale) {
            scaleReport(maxScale);
        } else if (maxScale == mRealScale) {
            scaleReport(minScale);
        } else {
            scaleReport(maxScale);
        }
    }

    /**
     * Panes scale about their top-left pivot, set in initRecyclerView. requestLayout then makes
     * onMeasure and onLayout recompute pane sizes and offsets for the new scale.
     */
    private void scaleReport(float scale) {
        this.mRealScale = scale;
        RecyclerView[] views = new RecyclerView[]{frozenView, frozenRowView, frozenColView, gridView};
        for (RecyclerView view : views) {
            if (view != null) {
                ViewCompat.setScaleX(view, scale);
                ViewCompat.setScaleY(view, scale);
            }
        }

        requestLayout();
    }

    private void initScrollListeners() {
        // The manager ties the four panes' scrolling together; no reference to it is kept here.
        new MultiColSyncScrollManager(gridView, frozenColView, frozenRowView, frozenView);
    }

    private void initFrozenView() {
        frozenView = findViewById(R.id.fr_frozen_view);
        frozenView.setLayoutManager(frozenManager);
        initRecyclerView(frozenView);
    }

    private void initFrozenColView() {
        frozenColView = findViewById(R.id.fr_frozen_col_view);
        frozenColView.setLayoutManager(frozenColManager);
        initRecyclerView(frozenColView);
    }

    private void initFrozenRowView() {
        frozenRowView = findViewById(R.id.fr_frozen_row_view);
        frozenRowView.setLayoutManager(frozenRowManager);
        initRecyclerView(frozenRowView);
    }

    private void initGridView() {
        gridView = findViewById(R.id.fr_grid_view);
        gridView.setLayoutManager(gridManager);

        initRecyclerView(gridView);
    }

    private void initRecyclerView(RecyclerView rcView) {
        if (rcView != null) {
            // A top-left pivot makes scaling grow right and down from the pane origin, which the
            // scaled offsets in onLayout depend on.
            rcView.setPivotX(0);
            rcView.setPivotY(0);
            rcView.setItemAnimator(null);
        }
    }

    /**
     * Sizes panes in unscaled pixels so that, once scaled, they fill this view. With a width of
     * 1080, scale 1.5 and frozenShowWidth 200, the body is 720 − 200 = 520 wide; scaled, that is
     * 780, and with the 300-pixel frozen band it fills all 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = mRealScale;

        int showWidth = MeasureSpec.getSize(widthMeasureSpec);
        int showHeight = MeasureSpec.getSize(heightMeasureSpec);
        int frozenChildWidth = frozenShowWidth;
        int frozenChildHeight = frozenShowHeight;
        int frozenColChildWidth = frozenShowWidth;
        int frozenColChildHeight = (int) ((showHeight / scale) - frozenShowHeight);
        int frozenRowChildWidth = (int) ((showWidth / scale) - frozenShowWidth);
        int frozenRowChildHeight = frozenShowHeight;
        int gridChildWidth = (int) ((showWidth / scale) - frozenShowWidth);
        int gridChildHeight = (int) ((showHeight / scale) - frozenShowHeight);

        measureChild(frozenView, makeChildMeasureSpec(frozenChildWidth), makeChildMeasureSpec(frozenChildHeight));
        measureChild(frozenColView, makeChildMeasureSpec(frozenColChildWidth), makeChildMeasureSpec(frozenColChildHeight));
        measureChild(frozenRowView, makeChildMeasureSpec(frozenRowChildWidth), makeChildMeasureSpec(frozenRowChildHeight));
        measureChild(gridView, makeChildMeasureSpec(gridChildWidth), makeChildMeasureSpec(gridChildHeight));

        setMeasuredDimension(showWidth, showHeight);
    }

    private int makeChildMeasureSpec(int width) {
        return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    }

    /**
     * Origins are scaled but sizes are unscaled, because setScaleX/Y enlarges each pane about its
     * top-left. requestLayout is suppressed while the children are laid out, and afterwards any
     * traversal the helper has queued is cancelled.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        eatRequestLayout();

        float scale = mRealScale;
        int showWidth = getMeasuredWidth();
        int showHeight = getMeasuredHeight();

        // On-screen frozen offsets; for example 200 × 1.5 = 300.
        int realFrozenWidth = (int) (frozenShowWidth * scale);
        int realFrozenHeight = (int) (frozenShowHeight * scale);

        // 显示客户端尺寸
        int frozenWidth = frozenShowWidth;
        int frozenHeight = frozenShowHeight;
        int frozenColWidth = frozenShowWidth;
        int frozenColHeight = (int) ((showHeight / scale) - frozenShowHeight);
        int frozenRowWidth = (int) ((showWidth / scale) - frozenShowWidth);
        int frozenRowHeight = frozenShowHeight;
        int gridWidth = (int) ((showWidth / scale) - frozenShowWidth);
        int gridHeight = (int) ((showHeight / scale) - frozenShowHeight);

        setChildFrame(frozenView, 0, 0, frozenWidth, frozenHeight);
        setChildFrame(frozenColView, 0, realFrozenHeight, frozenColWidth, frozenColHeight);
        setChildFrame(frozenRowView, realFrozenWidth, 0, frozenRowWidth, frozenRowHeight);
        setChildFrame(gridView, realFrozenWidth, realFrozenHeight, gridWidth, gridHeight);

        resumeRequestLayout();
        mNativeRootViewHelper.unscheduleTraversals();
    }

    private void setChildFrame(View view, int left, int top, int width, int height) {
        view.layout(left, top, left + width, top + height);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Public so the host can free adapter resources directly; also run on detach.
     */
    public void release() {
        releaseWebView(frozenView, frozenRowView, frozenColView, gridView);
    }

    private void releaseWebView(RecyclerView... views) {
        for (RecyclerView view : views) {
            final RecyclerView.Adapter adapter = view.getAdapter();
            if (adapter instanceof SimpleAdapter) {
                ((SimpleAdapter) adapter).release();
            }
        }
    }

    /**
     * eatRequestLayout会阻止 requestLayout，直到 resumeRequestLayout 被调用。
     */
    void eatRequestLayout() {
        // A plain flag, not a counter: a single resumeRequestLayout ends suppression however many
        // times eatRequestLayout was called.
        if (!mEatRequestLayout) {
            mEatRequestLayout = true;
        }
    }

    private boolean mEatRequestLayout = false;

    void resumeRequestLayout() {
        if (mEatRequestLayout) {
            mEatRequestLayout = false;
        }
    }

    @Override
    public void requestDisallowZoom(boolean disallow) {
        allowScale = !disallow;
    }

    /**
     * Offers the changed cell to each pane's adapter in the order given and stops at the first one
     * that returns true.
     */
    private void notifyCellChange(Cell changeFlag, RecyclerView... views) {
        for (RecyclerView rc : views) {
            if (rc != null) {
                final RecyclerView.Adapter adapter = rc.getAdapter();
                if (adapter instanceof SimpleAdapter) {
                    boolean report = ((SimpleAdapter) adapter).notifyCellChanged(changeFlag);
                    if (report) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void requestLayout() {
        // The null check covers calls made during the superclass constructor, before field
        // initializers have run.
        if (!mEatRequestLayout) {
            super.requestLayout();

            if (mNativeRootViewHelper != null) {
                mNativeRootViewHelper.scheduleTraversals();
            }
        }
    }

    @Override
    public void forceLayout() {
        super.forceLayout();

        if (mNativeRootViewHelper != null) {
            mNativeRootViewHelper.scheduleTraversals();
        }
    }

    /**
     * Although declared here, this is initialized before the constructor body runs.
     */
    private NativeRootViewHelper mNativeRootViewHelper = new NativeRootViewHelper(this);

    private class UpdateOptionsTask extends AsyncTask<ReadableMap, Void, Cell> {

        @Override
        protected Cell doInBackground(ReadableMap... params) {
            // Updates that arrive before any Grid has been parsed are dropped.
            return gridModel != null ?
                    CellModelParser.updateCell(gridModel, params[0]) : null;
        }


        @Override
        protected void onPostExecute(Cell changeFlag) {
            if (changeFlag != null) {
                notifyCellChange(changeFlag, gridView, frozenColView, frozenRowView, frozenView);
            }
        }
    }

    private class InitOptionsTask extends AsyncTask<String, Void, Grid> {

        @Override
        protected Grid doInBackground(String... params) {
            Grid grid;
            try {
                String options = params[0];
                // 关闭FastJson的UseBigDecimal特性
                JSON.DEFAULT_PARSER_FEATURE &= ~Feature.UseBigDecimal.mask;
                GridJsonReader reader = new GridJsonReader(options);
                gridModel = reader.readGrid();
                grid = gridModel;
            } catch (Exception e) {
                grid = null;
                IFLogger.w("解析错误，可能是由于强制中断任务引起的", e);
            }
            return grid;
        }

        @Override
        protected void onPostExecute(Grid grid) {
            // requestLayout makes onMeasure pick up the new frozen sizes.
            if (grid != null && ! isCancelled()) {
                updateView(grid);
                requestLayout();
            }
        }
    }
}
